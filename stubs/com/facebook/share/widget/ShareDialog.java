// Stand-in for the Facebook SDK's ShareDialog: no Facebook app to share with, so it reports the result a test set, else cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.i("Facebook", "share " + content.getContentUrl());
        CallbackManager.report(callback, Sharer.Result.class);
    }
}
