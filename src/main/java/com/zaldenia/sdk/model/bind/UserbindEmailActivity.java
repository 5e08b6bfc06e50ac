package com.zaldenia.sdk.model.bind;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.sdk.presenter.common.util.ActivityStack;
import app.sdk.presenter.common.util.CacheUtil;
import bindemail.ui.BindEmailFragment;
import bindemail.ui.SendCodeFragment;
import bindemail.ui.UnbindWarmFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IUnbindEmailListener;

/**
 * Hosts the email binding steps: the guest warning, the address input and the code and password
 * step. The extra "Y" (the user center's bind button) starts at the address input; otherwise the
 * guest is warned first, unless the warning was switched off. Without a game listener for the
 * result (SPGameSdk.openEmailBind), the warning path is the login flow, which ends in loginSuccess.
 */
public class UserbindEmailActivity extends CommonActivity<CommonPresenter> implements IUnbindEmailListener {

    public boolean warnFirst;
    public boolean loginFlow;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void subscribeEvent(Object object) {
    }

    @Override
    public void baseInit() {
        warnFirst = !TextUtils.equals("Y", getIntent().getStringExtra(IntentTool.strType))
                && !TextUtils.equals("Y", CacheUtil.getInstance().getString("setting_file", "unbindIgnore", this));
        loginFlow = warnFirst && SPGameSdk.GAME_SDK.getiEmailBindResult() == null;
        if (warnFirst) {
            showWarning();
        } else {
            open("openInputEmail", "");
        }
    }

    public void showWarning() {
        UnbindWarmFragment fragment = new UnbindWarmFragment();
        fragment.unbindListener = this;
        show(fragment);
    }

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_main_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void open(String tag, String email) {
        if (TextUtils.equals(tag, "openInputEmail")) {
            SendCodeFragment fragment = new SendCodeFragment();
            fragment.unbindListener = this;
            show(fragment);
        } else if (TextUtils.equals(tag, "openBindEmail")) {
            BindEmailFragment fragment = new BindEmailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            fragment.setArguments(bundle);
            fragment.iUnbindEmailListener = this;
            fragment.setLoginFlow(loginFlow);
            show(fragment);
        }
    }

    /**
     * Closing the code step goes back to the address input. Closing the address input goes back
     * to the warning, or, when there is none, leaves without binding.
     */
    @Override
    public void close(String tag) {
        if (TextUtils.equals(tag, "closeBindEmail")) {
            open("openInputEmail", "");
        } else if (warnFirst) {
            showWarning();
        } else {
            if (SPGameSdk.GAME_SDK.getiEmailBindResult() != null && !SPGameSdk.GAME_SDK.isEmailBind()) {
                SPGameSdk.GAME_SDK.getiEmailBindResult().resultBindEmailFail();
            }
            ActivityStack.getInstance().finishActivity(this);
        }
    }
}
