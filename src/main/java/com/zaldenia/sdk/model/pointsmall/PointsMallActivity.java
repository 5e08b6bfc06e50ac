/*
 * Points mall home screen. baseInit fills in the invite code from the token logic, wires seven
 * views to onClick and asks the presenter for the player's info. That answer arrives in
 * onSuccueesData, which writes its score into pointsView. Each other view opens a further screen,
 * except share. Share goes through an FBUrl kept in a field, so that onActivityResult can pass
 * Facebook's result back to the same callback manager.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.sdk.presenter.common.util.ActivityStack;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.dialog.InviteDialogActivity;
import com.zaldenia.sdk.model.fb.FBUrl;
import com.zaldenia.sdk.model.user.MessageHistory;

import java.util.HashMap;

/**
 * Points mall home (landscape): the player's points from the server, the invite code, and the
 * ways to the history, the shop, the invited friends, binding a code, the messages and sharing.
 */
public class PointsMallActivity extends CommonActivity<CommonPresenter> {

    /**
     * Request code of the invite-code dialog; its result, like every result here, is also handed
     * to the share object.
     */
    public static final int REQUEST_BIND_CODE = 1;

    public TextView pointsView;
    public FBUrl shareUrl;

    @Override
    public Object getLayoutViewId() {
        return R.layout.pointsmall_activity;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        pointsView = findViewById(R.id.tv_points);
        ((TextView) findViewById(R.id.tv_invite_code)).setText(SPGameSdk.GAME_SDK.getTokenLogic().getInviteCode(this));
        // Every id listed here reaches onClick; a view added to the layout needs its id added here
        // too.
        int[] buttons = {R.id.fl_back, R.id.points_detail, R.id.points_exchange, R.id.points_friends,
                R.id.points_bind_code, R.id.points_messages, R.id.points_share};
        for (int id : buttons) {
            setListener(findViewById(id));
        }
        // The map is empty, so the request carries nothing chosen by this screen.
        presenter.getInfo(new HashMap<String, Object>());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Exchanges and bound codes change the points, so they are read again on return.
        presenter.getInfo(new HashMap<String, Object>());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.fl_back) {
            ActivityStack.getInstance().finishActivity(this);
        } else if (id == R.id.points_detail) {
            IntentTool.setIntent(this, PointsDetailActivity.class);
        } else if (id == R.id.points_exchange) {
            IntentTool.setIntent(this, PointsExchageActivity.class);
        } else if (id == R.id.points_friends) {
            IntentTool.setStringIntent(this, PointsInviterDetailActivity.class, 1);
        } else if (id == R.id.points_bind_code) {
            startActivityForResult(new Intent(this, InviteDialogActivity.class), REQUEST_BIND_CODE);
        } else if (id == R.id.points_messages) {
            IntentTool.setIntent(this, MessageHistory.class);
        } else if (id == R.id.points_share) {
            // Created on the first share and then reused, so later shares and their results go
            // through one callback manager.
            if (shareUrl == null) {
                shareUrl = new FBUrl();
            }
            // Activity id 0 only appears in the success log of FBUrl.
            shareUrl.shareContent(SPGameSdk.GAME_SDK.getTokenLogic().getInviteCode(this), this, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until the first share; results that arrive earlier go only to super.
        if (shareUrl != null) {
            shareUrl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object obj, String methodTag) {
        super.onSuccueesData(code, msg, obj, methodTag);
        // Any other code leaves the shown points as they were. The data must be a JsonObject with
        // a score field; a number such as 1500 is shown as "1500".
        if (code == 200) {
            pointsView.setText(((JsonObject) obj).get("score").getAsString());
        }
    }

    @Override
    public void subscribeEvent(Object object) {
    }
}
