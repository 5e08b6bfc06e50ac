/*
 * Builds a Play Store link for the app's own package, with the invite code as its referrer
 * parameter, and shows it in a Facebook ShareDialog. The dialog's outcome comes back through a
 * CallbackManager that the FBUrl creates on its first share and then keeps. The host must
 * therefore hold one FBUrl and pass its onActivityResult calls to it. The registered callbacks
 * only log.
 */
package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.sdk.presenter.common.util.LogUtil;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares the player's invite code on Facebook, as a link to the game's store page that carries it.
 */
public class FBUrl {
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public CallbackManager callbackManager;

    /** The host activity must forward onActivityResult for the result to arrive. */
    public void shareContent(final String inviteCode, Activity activity, final int activityId) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.log("invite shared: " + inviteCode + " activity " + activityId);
            }

            @Override
            public void onCancel() {
                LogUtil.log("invite share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.logError("invite share failed: " + error.getMessage());
            }
        });
        // Example: package com.example.game and code AB12 give STORE_URL followed by
        // com.example.game&referrer=AB12; appendQueryParameter percent-encodes any special
        // characters in the code.
        Uri url = Uri.parse(STORE_URL + activity.getPackageName()).buildUpon()
                .appendQueryParameter("referrer", inviteCode).build();
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(url).build());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the first share there is no manager, and the result is dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
