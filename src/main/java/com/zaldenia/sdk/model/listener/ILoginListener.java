package com.zaldenia.sdk.model.listener;

/** Login results for the game; also hears the email binding that the login flow may open. */
public interface ILoginListener extends IEmailBindResult {
    void loginSuccess(String uid, String token);

    void loginFail();

    void loginClose();

    void logOut();
}
