package app.sdk.presenter.logic.login;

/** Host of the auto-login waiting screen: the login is under way and can no longer be cancelled. */
public interface AutoWaitingListener {
    void disableCancelButton();
}
