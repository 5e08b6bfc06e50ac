/*
 * Runs a saved login without user input. It shows a waiting fragment, then a Handler drives each
 * step by message code. Message 2 builds request parameters from the login type in the intent's
 * "bundle" extra and calls presenter.login as "LoginResult" or "FacebookResult". On a 200 reply,
 * onSuccueesData caches the token, starts the auto-login record and queues message 3, which
 * notifies the SDK login listener and closes the activity. A rejected or unusable login logs out
 * of Facebook and opens LoginActivity instead. The stopped flag makes the handler drop messages,
 * and disableCancelButton removes the pending ones.
 */
package com.zaldenia.sdk.model.auto;

import static app.sdk.core.logic.auto.AutoLoginLogic.LOGIN_TYPES;
import static app.sdk.core.logic.auto.AutoLoginLogic.LOGIN_TYPE_KEY;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.presenter.common.util.ToastUtil;
import app.sdk.presenter.common.util.ActivityStack;
import app.sdk.presenter.logic.login.AutoWaitingListener;
import sdk.login.fragment.AutoWaitingFragment;
import sdk.login.fragment.LoginSuccessFragment;
import app.sdk.core.logic.token.TokenLogic;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class AutoActivity extends CommonActivity<CommonPresenter> implements AutoWaitingListener {

    /**
     * Intent extras for the stored login: the login type under LOGIN_TYPE_KEY plus username and
     * password keys. It is null when the activity starts without the "bundle" extra.
     */
    public Bundle bundle;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    public LoginSuccessFragment successFragment;
    public AutoWaitingFragment waitingFragment;
    /**
     * Response of the last successful login, set in onSuccueesData before message 3 is queued.
     */
    public LoginBean loginBean;
    public Handler handler;
    /**
     * True between onStop and onRestart and after onDestroy. While it is true the handler ignores
     * every message, so a step that fires in that window is lost, not delayed.
     */
    public boolean stopped=false;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this,this);
    }

    @Override
    public void baseInit() {
        // The handler is built first because the end of this method already schedules message 2 on
        // it.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(stopped){
                    return;
                }
                // Message 1 fills the success fragment's arguments from the intent extras and
                // schedules message 2 one second later.
                switch (msg.what){
                    case 1:
                        transaction=fragmentManager.beginTransaction();
                        Bundle fragmentBundle=new Bundle();
                        fragmentBundle.putString("userName",bundle.getString("username_key"));
                        fragmentBundle.putString("login_type",bundle.getString("login_type"));
                        successFragment.setArguments(fragmentBundle);
                        handler.sendEmptyMessageDelayed(2, 1000);
                        break;
                    case 2:

                        // The waiting fragment's cancel control is switched off just before the
                        // request is sent.
                        if(waitingFragment!=null){
                            waitingFragment.disableCancelButton();
                        }

                        Map paramers=new HashMap();
                        String type="FacebookResult";
                        // With no extras the request goes out as "LoginResult" with empty
                        // parameters. An unrecognised login type does the same in the final else.
                        if (bundle==null||bundle.isEmpty()){
                            type = "LoginResult";
                        }else if(TextUtils.equals(bundle.get(LOGIN_TYPE_KEY).toString(),LOGIN_TYPES[0])){
                            paramers.put("username",bundle.get("username"));
                            paramers.put("password",bundle.get("password"));
                            paramers.put("login_type",LOGIN_TYPES[0]);
                            type = "LoginResult";
                        }else if(TextUtils.equals(bundle.get(LOGIN_TYPE_KEY).toString(),LOGIN_TYPES[1])){
                            InitBean initBean = SPGameSdk.GAME_SDK.getInitBean();
                            // When fb_open is 0, the Facebook id and token come from values
                            // TokenLogic cached after an earlier Facebook login (see
                            // onSuccueesData), not from the SDK's current AccessToken. This branch
                            // sends its own "FacebookResult" request and returns, so the shared
                            // login call below is skipped.
                            if (initBean!=null&&initBean.getFb_open()==0){
                                Map map = SPGameSdk.GAME_SDK.getTokenLogic().getFacebookMap(AutoActivity.this);
                                // With no cached Facebook values the login cannot be replayed: log
                                // out, open the manual login screen and close.
                                if (map==null){
                                    LoginManager.getInstance().logOut();
                                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                    return;
                                }
                                paramers.put("facebook_token", map.get(TokenLogic.FACEBOOK_TOKEN_KEY));
                                paramers.put("facebook_id", map.get(TokenLogic.FACEBOOK_ID_KEY));
                                paramers.put("login_type", LOGIN_TYPES[1]);
                                presenter.login(paramers, "FacebookResult");
                                return;
                            }

                            // A missing token and an expired token are handled the same way. Only
                            // a live token reaches the "FacebookResult" request at the end of this
                            // case.
                            AccessToken accessToken=AccessToken.getCurrentAccessToken();
                            if(accessToken==null){
                                LoginManager.getInstance().logOut();
                                IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                return;
                            }
                            if(accessToken.isExpired()){
                                LoginManager.getInstance().logOut();
                                IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                return;
                            }
                            paramers.put("facebook_token",accessToken.getToken());
                            paramers.put("facebook_id",accessToken.getUserId());
                            paramers.put("login_type", LOGIN_TYPES[1]);
                        }else if(TextUtils.equals(bundle.get(LOGIN_TYPE_KEY).toString(),LOGIN_TYPES[2])){
                            // A tourist login sends an empty "tourist" value along with its type.
                            paramers.put("tourist","");
                            paramers.put("login_type", LOGIN_TYPES[2]);
                            type = "LoginResult";
                        }else{
                            type = "LoginResult";
                        }
                        presenter.login(paramers,type);
                        break;
                    case 3:
                        // The float view and notice are shown only when a login listener is
                        // registered; the activity closes either way.
                        if(SPGameSdk.GAME_SDK.getiLoginListener()!=null){
                            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(SPGameSdk.GAME_SDK.getTokenLogic().getUuid(AutoActivity.this), SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(AutoActivity.this));
                            SPGameSdk.GAME_SDK.showFloatView();
                            SPGameSdk.GAME_SDK.openNotice(AutoActivity.this);
                        }
                        ActivityStack.getInstance().finishActivity(AutoActivity.this);
                        break;
                }
            }
        };

        // Field assignment. The local Bundle declared below shadows this field, so the field is
        // reached as this.bundle from there on.
        bundle=getIntent().getBundleExtra("bundle");
        waitingFragment=new AutoWaitingFragment();
        waitingFragment.setWaitingListener(this);
        successFragment=new LoginSuccessFragment();
        Bundle bundle=new Bundle();
        if (this.bundle!=null) {
            bundle.putString("userName",this.bundle.getString("username_key"));
            bundle.putString("login_type",this.bundle.getString("login_type"));
        }
        // The waiting fragment gets the user name and login type, or an empty Bundle when no
        // extras came in.
        waitingFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sp_main_content, waitingFragment).commit();
        // First login attempt, 2000 ms after the waiting fragment is committed.
        handler.sendEmptyMessageDelayed(2,2000);
    }

    @Override
    public void subscribeEvent(Object event) {

    }

    @Override
    public void onSuccueesData(int code, String msg, Object value, String type) {
        super.onSuccueesData(code, msg, value, type);
        switch (type){
            case "FacebookResult":
                if(code == 200) {
                    loginBean = (LoginBean) value;
                    //登录成功后需要缓存
                    SPGameSdk.GAME_SDK.getTokenLogic().saveToken(AutoActivity.this, loginBean.getLogin_token(),loginBean);
                    // The current SDK token is saved under the same TokenLogic keys that the
                    // fb_open == 0 path reads back, so a later auto login can reuse it.
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (token!=null){
                        SPGameSdk.GAME_SDK.getTokenLogic().saveValue(AutoActivity.this, TokenLogic.FACEBOOK_TOKEN_KEY, token.getToken());
                        SPGameSdk.GAME_SDK.getTokenLogic().saveValue(AutoActivity.this, TokenLogic.FACEBOOK_ID_KEY, token.getUserId());
                    }
                    // "facebook" is passed both as the password argument and as the login type
                    // argument.
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().startAutoLogin(AutoActivity.this,loginBean.getUsername(),"facebook","facebook", loginBean.getUsername());
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if(handler==null){
                        return;
                    }
                    // Message 3 fires one second later to report success and close.
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    // Any non-200 code ends the auto login: the Facebook session is cleared, the
                    // server message is shown and manual login is opened.
                    LoginManager.getInstance().logOut();
                    ToastUtil.show(AutoActivity.this, msg);
                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                }
                break;
            case "LoginResult":
                if(code == 200) {
                    loginBean = (LoginBean) value;
                    //登录成功后需要缓存
                    SPGameSdk.GAME_SDK.getTokenLogic().saveToken(AutoActivity.this, loginBean.getLogin_token(),loginBean);
                    // Each type saves the password taken from the intent bundle. Type 2 saves
                    // a tourist login. Any other type saves a Facebook login keyed by uuid.
                    if(loginBean.getAccount_type() == 1){
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().startAutoLogin(AutoActivity.this,loginBean.getUsername(),bundle.get("password").toString(),"login", loginBean.getUsername());
                    }else if(loginBean.getAccount_type()==2){
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().startAutoLogin(AutoActivity.this,loginBean.getUsername(),bundle.get("password").toString(),"tourist", loginBean.getUsername());
                    }else{
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().startAutoLogin(AutoActivity.this,loginBean.getUuid(),bundle.get("password").toString(),"facebook", loginBean.getUsername());
                    }
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if(handler==null){
                        return;
                    }
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    LoginManager.getInstance().logOut();
                    ToastUtil.show(AutoActivity.this, msg);
                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                }
                break;
        }
    }

    @Override
    public void failData(int code, String msg, String type) {
        // A transport failure reports loginFail and closes without opening LoginActivity, unlike a
        // non-200 reply.
        super.failData(code, msg, type);
        if(SPGameSdk.GAME_SDK.getiLoginListener()!=null){
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail();
        }
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void disableCancelButton() {
        // The handler is null until baseInit has run.
        if(handler==null){
            return;
        }
        // Removing messages 1 to 3 stops every pending step, so no request is sent and no success
        // is reported. The activity itself stays open.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Messages dropped while stopped are not queued again, so the flow restarts here. Message
        // 2 is sent after 3 seconds unless the success fragment is showing, in which case message
        // 4 is queued after 2 seconds.
        stopped=false;
        if(successFragment.isVisible()){
            handler.sendEmptyMessageDelayed(4, 2000);
        }else{
            handler.sendEmptyMessageDelayed(2,3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle callbacks already run on the main thread, where runOnUiThread runs the
        // Runnable at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().pauseUnity(AutoActivity.this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().resumeUnity(AutoActivity.this);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped=true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().onWindowFocusChanged(hasFocus);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any message still queued after destruction now returns before it can run its step.
        stopped=true;
    }
}
