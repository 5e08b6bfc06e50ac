// Stand-in for the Facebook SDK's LoginManager: login reports the result a test set (and signs that user in), else cancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Opens no login screen and ignores the permissions, reporting at once; the real SDK starts a
     * login activity and reports later.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        CallbackManager.report(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken.setCurrentAccessToken(result.getAccessToken());
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(com.facebook.FacebookException error) {
                callback.onError(error);
            }
        }, LoginResult.class);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
