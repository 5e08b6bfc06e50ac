/*
 * Runs Facebook sign-in for the login screen and builds the drop-down list of email accounts used
 * before. loginFacebook registers a callback on this helper's callbackManager and then starts a
 * read-permission login. The host activity must pass its onActivityResult to handleActivityResult,
 * which feeds callbackManager so that the callback can fire. On success, the token and user id are
 * saved and then sent to the presenter as a Facebook login. showHistory rebuilds the list from a
 * {"loginData": [...]} object, the shape that AutoLoginLogic.getLoginData returns.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.sdk.core.logic.auto.AutoLoginLogic;
import app.sdk.core.logic.token.TokenLogic;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.view.PingFangTextView;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The login screen's Facebook sign-in and its list of accounts used before.
 */
public class LoginHelper {
    /**
     * The callback that loginFacebook registers hears about results only through this same
     * instance.
     */
    public CallbackManager callbackManager = CallbackManager.Factory.create();

    /** Signs in with Facebook, then logs in to the SDK server with its token ("facebookResult"). */
    public void loginFacebook(final Activity activity, final CommonPresenter presenter, final IView view) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                // The token and id are stored before the server login, which lets
                // TokenLogic.getFacebookMap offer them later without going through the Facebook
                // SDK.
                SPGameSdk.GAME_SDK.getTokenLogic().saveValue(activity, TokenLogic.FACEBOOK_TOKEN_KEY, token.getToken());
                SPGameSdk.GAME_SDK.getTokenLogic().saveValue(activity, TokenLogic.FACEBOOK_ID_KEY, token.getUserId());
                Map<String, Object> params = new HashMap<>();
                params.put("facebook_token", token.getToken());
                params.put("facebook_id", token.getUserId());
                // LOGIN_TYPES[1] is "facebook". The tag "facebookResult" marks this answer for the
                // view, and onError reports under the same tag.
                params.put("login_type", AutoLoginLogic.LOGIN_TYPES[1]);
                presenter.login(params, "facebookResult");
            }

            @Override
            public void onCancel() {
                // Cancelling only closes the waiting dialog and reports no failure.
                view.dismissDialog();
            }

            @Override
            public void onError(FacebookException error) {
                // The Facebook error goes back with code 0 and the error's message.
                view.failData(0, error.getMessage(), "facebookResult");
            }
        });
        // Only public_profile is requested, and the outcome arrives through handleActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * This must be called from the activity's onActivityResult, or the Facebook callback never
     * runs.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lists the saved accounts under the email box. Picking one fills the email box; its delete
     * icon (R.id.sp_img_login_info_delete, tagged with the account) goes to onDelete.
     */
    public void showHistory(Context context, final EditText emailView, final EditText passwordView, LinearLayout emailLayout,
                            JsonObject loginMap, View.OnClickListener onDelete, final LinearLayout historyList) {
        // The list is cleared first, so calling this again does not duplicate rows.
        historyList.removeAllViews();
        // loginMap must hold a "loginData" array whose entries each have an "email" string. An
        // empty array still shows the list, with no rows.
        for (JsonElement element : loginMap.getAsJsonArray("loginData")) {
            final JsonObject account = element.getAsJsonObject();
            LinearLayout row = new LinearLayout(context);
            // Rows are at least as tall as the email box is at call time, so that box should
            // already be laid out.
            row.setMinimumHeight(emailLayout.getHeight());
            PingFangTextView email = new PingFangTextView(context, null);
            email.setText(account.get("email").getAsString());
            email.setTextColor(context.getResources().getColor(R.color.sp_text));
            // Zero width with weight 1 gives the email all the room the delete icon leaves.
            row.addView(email, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            ImageView delete = new ImageView(context);
            delete.setId(R.id.sp_img_login_info_delete);
            delete.setImageResource(R.drawable.sp_ic_clear);
            // The tag carries the account object, so the shared onDelete listener can tell which
            // entry was tapped.
            delete.setTag(account);
            delete.setOnClickListener(onDelete);
            row.addView(delete);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailView.setText(account.get("email").getAsString());
                    // Picking an account fills only the email and clears the password, then closes
                    // the list.
                    passwordView.setText(null);
                    historyList.removeAllViews();
                    historyList.setVisibility(View.GONE);
                }
            });
            historyList.addView(row);
        }
        // The list is made visible even when it has no rows.
        historyList.setVisibility(View.VISIBLE);
    }
}
