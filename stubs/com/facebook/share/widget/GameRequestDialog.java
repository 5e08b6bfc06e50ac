// Stand-in for the Facebook SDK's GameRequestDialog: no Facebook app to ask friends with, so it reports the result a test set, else cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        Log.i("Facebook", "game request " + content.getMessage());
        CallbackManager.report(callback, Result.class);
    }

    public static class Result {
        private final List<String> requestRecipients;

        public Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
