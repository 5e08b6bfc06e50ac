/*
 * Hosts the login flow's screens, swapping login, register, send-code and reset fragments in the
 * single R.id.sp_main_content container. baseInit registers the activity with the SDK as its
 * fragment listener, so the fragments move between screens by calling openFragment and
 * closeFragment with string tags. The fragment fields double as state: a non-null field marks a
 * screen that was opened and not yet closed, and onConfigurationChanged reads them to decide which
 * screen to rebuild. baseInit must run before any open or close, because that is where
 * fragmentManager is set.
 */
package com.zaldenia.sdk.model.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.presenter.common.util.ActivityStack;
import app.login.resetpassword.LoginFragment;
import app.login.resetpassword.RegisterFragment;
import app.login.resetpassword.ResetPasswordFragment;
import app.login.resetpassword.ResetPasswordSendCodeFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IFragmentListener;

public class LoginActivity extends CommonActivity<CommonPresenter> implements IFragmentListener {

    /**
     * Shown first by baseInit and recreated on each configuration change; register and send-code
     * screens close back to it, and it alone receives forwarded activity results.
     */
    public LoginFragment loginFragment;
    /**
     * Non-null from openRegister until closeRegister nulls it; onConfigurationChanged checks it
     * before the reset and send-code fields.
     */
    public RegisterFragment registerFragment;
    public ResetPasswordSendCodeFragment forgetFragment;
    /**
     * Non-null from openReset until closeReseet nulls it; closing it returns to forgetFragment,
     * which stays set meanwhile.
     */
    public ResetPasswordFragment resetFragment;
    public FragmentManager fragmentManager;
    /**
     * Reassigned before every change, since a FragmentTransaction can be committed only once.
     */
    public FragmentTransaction transaction;

    private void initLoginFragment() {
        loginFragment = new LoginFragment();
    }

    @Override
    public void baseInit() {
        SPGameSdk.GAME_SDK.setIspGameListener(null);
        // From here on, fragments route their navigation requests through openFragment and
        // closeFragment on this activity.
        SPGameSdk.GAME_SDK.setiFragmentListener(this);
        SPGameSdk.GAME_SDK.getAutoLoginLogic().init(this);
        SPGameSdk.GAME_SDK.getTokenLogic().init(this);
        initLoginFragment();
        fragmentManager = getSupportFragmentManager();
        // The first screen is not added to the back stack, so there is nothing below the login
        // fragment for Back to pop.
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sp_main_content, loginFragment);
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        runOnUiThread(() -> SPGameSdk.GAME_SDK.getSpGameSdkLogic().resumeUnity(LoginActivity.this));
    }

    @Override
    public void onPause() {
        super.onPause();
        runOnUiThread(() -> SPGameSdk.GAME_SDK.getSpGameSdkLogic().pauseUnity(LoginActivity.this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the login screen closes the activity (telling the login listener) instead of
            // the default handling
            if (null != loginFragment && loginFragment.isVisible()) {
                closeFragment("closeLogin");
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Email handed over by the last openFragment call; it becomes the reset fragment's "emailKey"
     * argument, both when opening it and when rebuilding it.
     */
    public String email;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        runOnUiThread(()->{
            SPGameSdk.GAME_SDK.getSpGameSdkLogic().onWindowFocusChanged(true);
        });
    }

    @Override
    public void openFragment(String tag, String email) {
        this.email = email;
        transaction = fragmentManager.beginTransaction();
        switch (tag) {
            case "openRegister":
                registerFragment = new RegisterFragment();
                // Added to the back stack so that system Back pops to the previous screen;
                // commitAllowingStateLoss lets this run even after the activity state was saved.
                transaction.replace(R.id.sp_main_content, registerFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commitAllowingStateLoss();
                break;
            case "openForget":
                forgetFragment = new ResetPasswordSendCodeFragment();
                transaction.replace(R.id.sp_main_content, forgetFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commitAllowingStateLoss();
                break;
            case "openAgreement":
                // The agreement is a separate activity rather than a fragment, so the transaction
                // begun above is left uncommitted.
                IntentTool.setIntent(this, AgreementActivity.class);
                break;
            case "openReset":
                resetFragment = new ResetPasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putString("emailKey", email);
                resetFragment.setArguments(bundle);
                transaction.replace(R.id.sp_main_content, resetFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void closeFragment(String tag) {
        transaction = fragmentManager.beginTransaction();
        switch (tag) {
            case "closeRegister":
                transaction.remove(registerFragment).replace(R.id.sp_main_content, loginFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                registerFragment = null;
                break;
            case "closeLogin":
                if (SPGameSdk.GAME_SDK.getiLoginListener() != null){
                    SPGameSdk.GAME_SDK.getiLoginListener().loginClose();
                }
                // The closeLogin case ends the activity through ActivityStack and leaves the
                // transaction uncommitted; the login listener is told only when one is set.
                ActivityStack.getInstance().finishActivity(LoginActivity.this);
                break;
            case "closeForget":
                transaction.remove(forgetFragment).replace(R.id.sp_main_content, loginFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                forgetFragment = null;
                break;
            case "closeAgreement":
                // Shows the register fragment again and leaves its field unchanged.
                transaction.replace(R.id.sp_main_content, registerFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                break;
            case "closeReseet":
                transaction.remove(resetFragment).replace(R.id.sp_main_content, forgetFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                resetFragment = null;
                break;
        }
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreate the fragment that was showing before the configuration change
        CommonFragment fragment;
        // Precedence is register, then reset, then send-code, with login as the fallback. For
        // example, after openForget then openReset both fields are set, and the reset branch wins.
        // Each screen is a new instance, so only the email carries over.
        loginFragment = new LoginFragment();
        fragment = loginFragment;
        if (registerFragment != null) {
            registerFragment = new RegisterFragment();
            fragment = registerFragment;
        } else if (resetFragment != null) {
            resetFragment = new ResetPasswordFragment();
            fragment = resetFragment;
            Bundle bundle = new Bundle();
            bundle.putString("emailKey", email);
            fragment.setArguments(bundle);
        } else if (forgetFragment != null) {
            forgetFragment = new ResetPasswordSendCodeFragment();
            fragment = forgetFragment;
        }
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sp_main_content, fragment);
        transaction.commit();
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void subscribeEvent(Object object) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whichever screen is showing, results go only to the login fragment.
        if (loginFragment == null){
            return;
        }
        loginFragment.onActivityResult(requestCode, resultCode, data);
    }
}
