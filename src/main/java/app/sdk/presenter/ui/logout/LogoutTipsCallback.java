package app.sdk.presenter.ui.logout;

/** Choices of the logout tips dialog shown to a guest without a bound email. */
public interface LogoutTipsCallback {
    void onLogoutCancel();

    void onLogoutConfirm();

    void onBindEmail();
}
