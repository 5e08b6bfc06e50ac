package com.zaldenia.sdk.model.dialog;

import android.view.View;

import app.sdk.presenter.common.util.ActivityStack;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

/**
 * Shown when the server answers 10008 (the login token is no longer valid). Confirming drops the
 * session and tells the game it is logged out, so it can log in again.
 */
public class LoginTokenDialog extends CommonActivity<CommonPresenter> {

    @Override
    public Object getLayoutViewId() {
        return R.layout.dialog_login_token;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.tv_submit));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_submit) {
            SPGameSdk.GAME_SDK.getTokenLogic().clearLoginToken(this);
            SPGameSdk.GAME_SDK.setLogin(false);
            if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                SPGameSdk.GAME_SDK.getiLoginListener().logOut();
            }
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    public void subscribeEvent(Object object) {
    }
}
