/*
 * Holds the game SDK as a single enum instance that the game calls for init, login, purchases,
 * role reporting and SDK screens. The same instance receives the presenter's network results
 * through onSuccueesData and failData, which branch on a flag string. init and login store the
 * context, activity and listeners in shared fields, then start a device-info upload tagged
 * "InitData" or "InitDataLogin". That result either saves the init data and reports successInit,
 * or continues into loginAuto, which opens AutoActivity or LoginActivity. Purchases first query
 * the pay state, and Google Billing receipts come back through the BillingCallback methods and are
 * uploaded.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.room.Room;

import app.sdk.presenter.PlayReviewsTools;
import app.sdk.presenter.SpGameSdkPresenter;
import app.sdk.core.logic.auto.AutoLoginLogic;
import app.sdk.core.logic.purchasing.PurchasingLogic;
import app.sdk.core.logic.token.TokenLogic;
import app.billing.BillingCallback;
import app.billing.GoogleBilling;
import app.network.HttpUploader;
import app.network.ParamsEncryptionUtils;
import app.sdk.presenter.common.util.ActivityHelper;
import app.sdk.presenter.common.util.CacheUtil;
import app.sdk.presenter.common.util.LogUtil;
import app.sdk.presenter.common.util.MapUtil;
import app.sdk.presenter.common.util.ToastUtil;
import app.sdk.presenter.common.util.store.ApkCacheStore;

import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.db.AppDatabase;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.fb.FBMainAcitivty;
import com.zaldenia.sdk.model.fb.FBPortActivity;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.IFBMainReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IFragmentListener;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IRequestPermissions;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.model.listener.ISPLife;
import com.zaldenia.sdk.model.listener.LifeCycle;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingDialogAct;
import com.zaldenia.sdk.model.user.UserActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏SDK
 */
public enum SPGameSdk implements IView, LifeCycle, BillingCallback {
    /**
     * The only constant, so every field below is shared by all callers of GAME_SDK.
     */
    GAME_SDK;
    /**
     * Cleared by initData and by both logout paths, and set only through setLogin. loginAuto
     * reports success at once only when this is true and a login token is stored.
     */
    public boolean isLogin = false;//是否登陆

    /**
     * Last context passed to init, login, onResume or openFacebookActivity. loadData,
     * loadBillingClient and registeredReward cast it to Activity, so it must be one when they run.
     */
    public Context mContext;
    public Activity activity;

    /**
     * Saved credentials from AutoLoginLogic. loginAuto reads the keys username, password,
     * username_key and login_type from it, and null means no saved account.
     */
    public Map<String, Object> mapLoginData;
    public ISPGameListener ispGameListener;
    public RoleInfo roleInfo;
    public RoleBean roleBean;
    public Application application;
    public Typeface font;

    public SpGameSdkPresenter spGameSdkLogic;
    public AutoLoginLogic autoLoginLogic;
    public AppDatabase db;
    /**
     * Number of failed init uploads. failData retries while it is below 3, and init and login
     * reset it to 0 before a fresh upload.
     */
    public int initLoad = 0;
    public String AppsFlyerKey = "YOUR_APPSFLYER_KEY";
    /**
     * Google Billing connection. loadBillingClient disconnects any previous one before replacing
     * it, and onUpdateCheckDone and onDestroy disconnect it and set it to null.
     */
    public GoogleBilling billingClientUtils;
    public int appIcon;
    public IRequestPermissions iRequestPermissions;//申请权限监听接口
    public FrameLayout rootView;//根视图

    /**
     * Four edge values that are only stored and returned by the accessors below; nothing else in
     * this class reads them.
     */
    public int rectBottom = 0;
    public int rectLeft = 0;
    public int rectRight = 0;
    public int rectTop = 0;

    public int getRectBottom() {
        return rectBottom;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectTop() {
        return rectTop;
    }

    public void setRectBottom(int rectBottom) {
        this.rectBottom = rectBottom;
    }

    public void setRectLeft(int rectLeft) {
        this.rectLeft = rectLeft;
    }

    public void setRectRight(int rectRight) {
        this.rectRight = rectRight;
    }

    public void setRectTop(int rectTop) {
        this.rectTop = rectTop;
    }

    public IFragmentListener iFragmentListener;
    public UnityPlayer mUnityPlayer;
    /**
     * 支付监听
     */
    public IPurchasingListener iPurchasingListener;

    public IEmailBindResult iEmailBindResult;

    /**
     * 获取角色更新信息的回调
     */
    public IRoleInfo iRoleInfo;

    /**
     * Google预注册奖励接口
     */
    public IReslutReward iReslutReward;
    /**
     * Set by login and used by the login, init-for-login and logout results to report back to the
     * game.
     */
    public ILoginListener iLoginListener;
    public HttpUploader httpUploadFileTool;

    /**
     * Schedules a pending-order restore only when a login token, an access token and role info all
     * exist. isDelayedPlay lets one message through until the handler runs. For example, two
     * onRestart calls within 3.5 seconds post a single message, and the restore runs 3500 ms after
     * the first.
     */
    private void getLoadPayData(Context context) {
        if (TextUtils.isEmpty(getTokenLogic().getLoginToken(context))) {
            return;
        }
        if (TextUtils.isEmpty(getTokenLogic().getAccessToken(context))) {
            return;
        }
        if (roleInfo == null) {
            return;
        }

        LogUtil.log("getLoadPayData");
        if (isDelayedPlay) {
            isDelayedPlay = false;
            handler.sendEmptyMessageDelayed(1023, 3500);
        }
    }

    /**
     * True while no delayed restore message is waiting; getLoadPayData clears it and the handler
     * sets it back.
     */
    public boolean isDelayedPlay = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this enum, so
     * that thread needs a Looper, normally the main thread. It handles only message 1023, which
     * getLoadPayData posts.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1023:
                    LogUtil.log("loadBillingClient=getLocalPayData");
                    // Reset first, so a later getLoadPayData can schedule another restore whatever
                    // the steps below do.
                    isDelayedPlay = true;
                    if (spGameSdkLogic != null) {
                        // Skipped if the presenter has not been created yet; the billing check
                        // below still runs.
                        spGameSdkLogic.restorePendingOrders();
                    }
                    loadBillingClient();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 是否在充值中
     */
    public boolean isPay = true;

    /**
     * Returns true only when it starts a new Google Billing connection. That needs locally stored
     * pay data and role info, and either a role level above 11 or the pre-registration flag. A
     * level of "12" parses to 12 and passes. "11" passes only with the flag. A non-numeric level
     * becomes 0.
     */
    private boolean loadBillingClient() {
        LogUtil.log("loadBillingClient=检测丢单bill");
        if (TextUtils.isEmpty(GAME_SDK.getPurchasingLogic().getLocalPayData(mContext))) {
            return false;
        }
        if (roleInfo == null) {
            return false;
        }
        int level;
        try {
            level = Integer.parseInt(roleInfo.getRole_level());
        } catch (Exception e) {
            level = 0;
        }

        // registeredReward writes "Y" under this file and key, so a player who has entered the
        // pre-registration flow reconnects at any level.
        String result = CacheUtil.getInstance().getString("registerRewardfile", "rewardfile_key", mContext);
        if (level > 11 || TextUtils.equals("Y", result)) {
            LogUtil.log("loadBillingClient=启动gp");
            if (billingClientUtils != null) billingClientUtils.disconnect();
            billingClientUtils = new GoogleBilling();
            // The cast means mContext must be an Activity here. This passes true for the last
            // argument, and registeredReward passes false.
            billingClientUtils.initWithVerify((Activity) mContext, this, true);
            return true;
        }
        return false;

    }

    public boolean isBillingInit = true;

    /**
     * Read through isOpenRegistered(), which can force it back to false.
     */
    public boolean isOpenRegistered = false;

    /**
     * 初始化游戏SDK
     */
    public void init(Context context, int appIcon, ISPGameListener ispGameListener) {
        // Uses whatever AppsFlyer key is currently stored, which setAppsFlyerKey may have changed.
        init(context, appIcon, getAppsFlyerKey(), ispGameListener);
    }

    /**
     * 工具类
     */
    public TokenLogic tokenLogic;
    public PurchasingLogic purchasingLogic;

    /**
     * 参数加密类
     */
    public ParamsEncryptionUtils paramsEncryptionUtils;

    public String getAppsFlyerKey() {
        return AppsFlyerKey;
    }

    /**
     * 开启用户中心
     *
     * @param activity
     */
    public void openUser(Activity activity) {
        // If the player is not logged in and has no access token, init has not succeeded, so a
        // toast is shown and nothing opens. With a token, it tries loginAuto instead of the user
        // center, so the caller must call again after login to reach UserActivity.
        LogUtil.log("openUser");
        if (!isLogin) {
            if (TextUtils.isEmpty(GAME_SDK.getTokenLogic().getAccessToken(activity))) {
                ToastUtil.show(activity, R.string.login_init_fail_tips);
                return;
            }
            loginAuto(activity);
            return;
        }
        IntentTool.setIntent(activity, UserActivity.class);
    }

    /**
     * Clears the stored flag whenever SPGameEvent reports logging off, so it stays false until
     * setOpenRegistered(true) runs again.
     */
    public boolean isOpenRegistered() {
        if (!SPGameEvent.SPEVENT.isLog())
            isOpenRegistered = false;
        return isOpenRegistered;
    }

    public void setOpenRegistered(boolean openRegistered) {
        isOpenRegistered = openRegistered;
    }

    public PlayReviewsTools playReviewsTools;//Google应用评论请求工具类

    /**
     * 进入应用评估界面
     */
    public void playReviews(Activity activity, IPlayReviews iPlayReviews) {
        // The review tool is created on the first call and reused afterwards.
        if (playReviewsTools == null) {
            playReviewsTools = new PlayReviewsTools();
        }
        playReviewsTools.launchReview(activity, iPlayReviews);
    }

    /**
     * 开启公告
     *
     * @param context
     */
    public void openNotice(Context context) {
        // Shows the notice dialog only when init data has a notice URL that differs from the one
        // cached under "notice"/"notice_url". This method compares against that cache but does not
        // write it.
        if (!TextUtils.isEmpty(getTokenLogic().getInitBean(context).getNotice_url())) {

            boolean is_main_check = (TextUtils.equals(CacheUtil.getInstance().getString("notice", "notice_url", context), getTokenLogic().getInitBean(mContext).getNotice_url()));
            if (is_main_check) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("notice", getTokenLogic().getInitBean(context).getNotice());
            bundle.putString("notice_content", getTokenLogic().getInitBean(context).getNotice_content());
            bundle.putString("notice_url", getTokenLogic().getInitBean(context).getNotice_url());
            bundle.putString("notice_activity_url", getTokenLogic().getInitBean(context).getNotice_sub_url());
            IntentTool.setBundleIntent(context, NoticeDialog.class, bundle);
        }
    }

    public boolean isCloseBar = true;

    public boolean isCloseBar() {
        return isCloseBar;
    }

    public void setCloseBar(boolean closeBar) {
        isCloseBar = closeBar;
    }

    /**
     * 开启邮箱设置界面
     *
     * @param iEmailBindResult
     */
    public void openEmailBind(Context context, IEmailBindResult iEmailBindResult) {
        // Kept in the shared field so it can be retrieved through getiEmailBindResult after the
        // bind screen opens.
        this.iEmailBindResult = iEmailBindResult;
        IntentTool.setIntent(context, UserbindEmailActivity.class);
    }

    /**
     * 开启Facebook界面
     */
    public void openFacebookActivity(Context context) {
        this.mContext = context;
        // A landscape configuration opens FBMainAcitivty, and any other orientation opens
        // FBPortActivity.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IntentTool.setIntent(context, FBMainAcitivty.class);
        } else {
            IntentTool.setIntent(context, FBPortActivity.class);
        }
    }

    public UnityPlayer getmUnityPlayer() {
        try {
            return mUnityPlayer;
        } catch (Exception e) {
            return null;
        }
    }

    public void setmUnityPlayer(UnityPlayer mUnityPlayer) {
        this.mUnityPlayer = mUnityPlayer;
    }

    public IFragmentListener getiFragmentListener() {
        return iFragmentListener;
    }

    public void setiFragmentListener(IFragmentListener iFragmentListener) {
        this.iFragmentListener = iFragmentListener;
    }


    public void setIspLife(ISPLife ispLife) {
        this.ispLife = ispLife;
    }

    public ISPLife getIspLife() {
        return ispLife;
    }

    public ISPLife ispLife;

    public Context getmContext() {
        return mContext;
    }

    /**
     * 游戏SDK登陆接口
     */
    public void login(Context context, ILoginListener iLoginListener) {
        // The listener and context are stored before the null check. The Activity cast throws
        // ClassCastException if the context is not an Activity.
        this.iLoginListener = iLoginListener;
        this.mContext = context;
        this.activity = (Activity) mContext;
        if (iLoginListener == null) {
            return;
        }
        LogUtil.log("login");

        // When the network check fails, the game gets loginFail at once and no upload starts.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            iLoginListener.loginFail();
            return;
        }

        // Refreshes the saved credentials on the UI thread. When login already runs on that
        // thread, runOnUiThread runs it immediately, before loginAuto reads mapLoginData.
        loadData();

        this.isPay = true;

        // With no access token, init has not completed, so a device-info upload tagged
        // "InitDataLogin" runs first. Its success result calls loginAuto, and its failures go
        // through failData's retry count.
        if (TextUtils.isEmpty(GAME_SDK.getTokenLogic().getAccessToken(context))) {
            this.initLoad = 0;
            this.isLogin = false;
            initData(context, "InitDataLogin");
            return;
        }
        loginAuto(context);
    }

    /**
     * Takes one of three exits. An already logged-in session with a login token reports
     * loginSuccess directly. Missing or incomplete saved credentials open LoginActivity. Otherwise
     * it opens AutoActivity with the saved username, password, key and login type.
     */
    public void loginAuto(Context context) {
        if (isLogin && !TextUtils.isEmpty(GAME_SDK.tokenLogic.getLoginToken(context))) {
            if (iLoginListener == null) return;
            iLoginListener.loginSuccess(tokenLogic.getUuid(context), GAME_SDK.tokenLogic.getLoginToken(context));
            return;
        }

        if (mapLoginData == null) {
            mapLoginData = getAutoLoginLogic().loadLoginData(context);
        }

        if (mapLoginData == null) {
            IntentTool.setIntent(context, LoginActivity.class);
            return;
        }

        // Cleared before the remaining checks, so the paths that fall back to LoginActivity also
        // leave no login token stored.
        GAME_SDK.getTokenLogic().clearLoginToken(context);

        Bundle bundle = new Bundle();

        // toString() throws NullPointerException if username, password or login_type is missing
        // from the map. username_key is only cast and may be null.
        bundle.putString("username", mapLoginData.get("username").toString());
        bundle.putString("password", mapLoginData.get("password").toString());
        bundle.putString("username_key", (String) mapLoginData.get("username_key"));
        bundle.putString("login_type", mapLoginData.get("login_type").toString());

        if (TextUtils.isEmpty(mapLoginData.get("password").toString())) {
            IntentTool.setIntent(context, LoginActivity.class);
            return;
        }

        // The login type at LOGIN_TYPES[1] also needs a current, unexpired Facebook AccessToken,
        // or the player is sent to the manual login screen.
        if (TextUtils.equals(mapLoginData.get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[1])) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired()) {
                IntentTool.setIntent(context, LoginActivity.class);
                return;
            }
            IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
        } else {
            IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
        }
    }

    public ILoginListener getiLoginListener() {
        return iLoginListener;
    }

    /**
     * 初始化数据
     */
    public void initData(Context context, String tip) {
        // Returns without any callback when the network check fails. In that case failData never
        // runs, so the init retry count does not advance.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            return;
        }

        LogUtil.log("initData");

        // The tip becomes the flag that onSuccueesData and failData use to route the upload's
        // result.
        if (spGameSdkLogic == null) {
            spGameSdkLogic = new SpGameSdkPresenter(this);
        }
        this.isLogin = false;
        spGameSdkLogic.uploadDeviceInfo(context, tip);

    }

    public void loadData() {
        LogUtil.log("loadData");
        // Without a context nothing is loaded. The cast requires an Activity.
        if (mContext == null) return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapLoginData = getAutoLoginLogic().loadLoginData(mContext);
            }
        });
    }

    /**
     * 判断是否需要进行初始化的状态
     * true 需要进行初始化
     * false 不需要
     */
    public boolean isInit(Context context) {
        // Returns false only when the init status is not 1 and the cached InitBean already has an
        // access token. In that case AppsFlyer starts with event status "0" and successInit is
        // reported here, so init skips the upload. For example, status 0 with a cached token gives
        // false, and status 1 always gives true.
        if (getTokenLogic().getInitStatus(context) != 1) {
            LogUtil.log("isInit不需要进行初始化的状态==" + getTokenLogic().getInitStatus(context));

            InitBean initBean = getInitBean();

            if (!TextUtils.isEmpty(initBean.getAccess_token())) {
                getSpGameSdkLogic().initAppsFlyer(getAppsFlyerKey(), initBean.getUid(), "0");
                if (ispGameListener != null)
                    ispGameListener.successInit();
                return false;
            }
            return true;
        } else {
            LogUtil.log("isInit需要进行初始化的状态==" + getTokenLogic().getInitStatus(context));
            return true;
        }
    }

    /**
     * Result handler for every presenter request, chosen by flag. The access-token error check
     * runs before the flag branches, so the token dialog opens and the matching branch still runs.
     */
    @Override
    public void onSuccueesData(int code, String result, Object data, String flag) {
        if (code == CodeType.ACCESS_TOKEN_ERROR.code) {
            IntentTool.setIntent(activity, LoginTokenDialog.class);
        }
        if (flag.equals("InitData")) {
            if (code == 200) {
                // A null InitBean with code 200 does nothing, so the game gets neither successInit
                // nor failInit.
                InitBean initBean = (InitBean) data;
                if (initBean != null) {
                    getTokenLogic().saveInitData(mContext, initBean.getAccess_token(), initBean);
                    if (!TextUtils.isEmpty(initBean.getUid()))
                        spGameSdkLogic.saveUid(mContext, initBean.getUid());
                    LogUtil.log("'initBean" + initBean.getUser_level_status());
                    // The server's event status is passed to AppsFlyer as text. successInit
                    // follows only when handleInitResult accepts the bean.
                    getSpGameSdkLogic().initAppsFlyer(AppsFlyerKey, initBean.getUid(), initBean.getEvent_status() + "");

                    if (spGameSdkLogic.handleInitResult(mContext, initBean)) {
                        if (ispGameListener != null) ispGameListener.successInit();
                    }
                }
            } else {
                // On a non-200 init, AppsFlyer still starts, with the stored uid and event status
                // "0", before failInit.
                getSpGameSdkLogic().initAppsFlyer(AppsFlyerKey, getSpGameSdkLogic().getUid(mContext), "0");
                LogUtil.logError(CodeType.COMMON_TYPE.getCodeType(code));
                if (ispGameListener != null) ispGameListener.failInit();
            }
        } else if (flag.equals("InitDataLogin")) {
            if (code == 200) {
                InitBean initBean = (InitBean) data;
                // Saves the init data, then continues into loginAuto, which finishes the login
                // that was waiting for it.
                getTokenLogic().saveInitData(mContext, initBean.getAccess_token(), initBean);
                if (!TextUtils.isEmpty(initBean.getUid()))
                    spGameSdkLogic.saveUid(mContext, initBean.getUid());
                loginAuto(mContext);
            } else {
                LogUtil.logError(CodeType.COMMON_TYPE.getCodeType(code));
                if (iLoginListener != null)
                    iLoginListener.loginFail();
            }
        } else if (flag.equals("bindCode")) {
            // Clears the clipboard for any result code, so the next bindCode call does not find
            // and upload the same text.
            ActivityHelper.setClipboardText("", mContext);
        } else if (flag.equals("googleRegister")) {
            // An already-received reward counts as success. The billing connection is disconnected
            // whatever the code.
            if (code == 200 || code == CodeType.REWARD_RECEIVED.code) {
                spGameSdkLogic.stopPush();
                if (iReslutReward != null) {
                    iReslutReward.reslutSuccess();
                }
            }
            if (billingClientUtils != null)
                billingClientUtils.disconnect();

        } else if (flag.equals("payState")) {
            if (code == 200) {
                JsonObject jsonObject = (JsonObject) data;
                // The returned state picks the purchase screen in openPurchasing.
                openPurchasing(activity, jsonObject.get("state").getAsInt());
            } else {
                LogUtil.logError(CodeType.COMMON_TYPE.getCodeType(code));
            }
        } else if (flag.equals("loginHistory")) {
            SPGameEvent.SPEVENT.afLogin("loginhistory");
        } else if (flag.equals("FCMToken")) {
            GAME_SDK.getTokenLogic().saveFcmToken(mContext, GAME_SDK.getTokenLogic().getFirebaseToken(mContext), GAME_SDK.getTokenLogic().getUuid(mContext));
        } else if (flag.equals("logOutResult")) {
            // Performs local logout only when a login listener exists. It drops saved credentials,
            // the token and role data, then reloads mapLoginData, which now has nothing to load.
            if (iLoginListener != null) {
                getAutoLoginLogic().clearLoginData(mContext);
                getTokenLogic().clearLoginToken(mContext);
                GAME_SDK.setRoleInfo(null);
                GAME_SDK.setRoleBean(null);
                this.setLogin(false);
                closeFloatView();
                loadData();
                iLoginListener.logOut();
            }
        } else if (flag.equals("reportRoleInfoResult")) {
            if (code == 200) {
                // iRoleInfo is set by reportRoleData just before the upload that produces this
                // result.
                this.iRoleInfo.roleInfoSuccessResult();
                LogUtil.log("上报用户角色成功");
            } else {
                LogUtil.logError(CodeType.COMMON_TYPE.getCodeType(code));
                LogUtil.log("上报用户角色失败");
                iRoleInfo.roleinfoFailResult();
            }
        } else {
            // Any unmatched flag is treated as a purchase-upload result, and data is cast to
            // JsonObject. A returned flow_order_id starts push for that order.
            JsonObject jsonObject = (JsonObject) data;
            if (jsonObject.has("flow_order_id")) {
                spGameSdkLogic.startPush(jsonObject.get("flow_order_id").getAsString());
            }
            // The accepted receipt is the purchase's result for the game.
            if (code == 200 && iPurchasingListener != null) {
                iPurchasingListener.success();
            }
            if (ispGameListener == null) return;
            if (code == 200) {
                ispGameListener.paySuccess();
            } else {
                LogUtil.logError(CodeType.COMMON_TYPE.getCodeType(code));
                ispGameListener.payFail();
            }
        }
    }

    @Override
    public void failData(int code, String result, String flag) {
        // For non-init flags, only a failed logout acts. It still signs the player out locally and
        // reports logOut.
        if (!TextUtils.equals(flag, "InitDataLogin") && !TextUtils.equals(flag, "InitData")) {
            if (TextUtils.equals(flag, "logOutResult") && iLoginListener != null) {
                getAutoLoginLogic().clearLoginData(mContext);
                getTokenLogic().clearLoginToken(mContext);
                setLogin(false);
                closeFloatView();
                loadData();
                iLoginListener.logOut();
            }
        } else {
            // 初始化失败时最多重试3次; a login's device init retries as itself and ends in loginFail.
            if (initLoad >= 3) {
                getSpGameSdkLogic().initAppsFlyer(AppsFlyerKey, getSpGameSdkLogic().getUid(mContext), "0");
                if (TextUtils.equals(flag, "InitDataLogin")) {
                    if (iLoginListener != null) iLoginListener.loginFail();
                } else if (ispGameListener != null) ispGameListener.failInit();
            } else {
                initData(mContext, flag);
            }
            // The count is incremented in both branches and keeps growing after failInit. Later
            // failures report the failure again without retrying, until init or login resets it to 0.
            initLoad++;
        }
    }

    @Override
    public void dismissDialog() {
        if (ispGameListener == null) return;
        ispGameListener.failInit();
    }

    @Override
    public void noNetwork(String msg) {

    }

    @Override
    public void onStart() {
        LogUtil.log("GameSdk=onStart");
    }

    @Override
    public void onResume(Context context) {
        // Points later calls at the resumed activity and clears the in-purchase flag.
        LogUtil.log("GameSdk=onResume");
        this.isPay = false;
        this.mContext = context;
    }

    public void showFloatView() {
    }

    public void closeFloatView() {
        LogUtil.log("closeFloatView");
    }

    @Override
    public void onPause() {
        LogUtil.log("GameSdk=onPause");
    }

    @Override
    public void onRestart(Context context) {
        LogUtil.log("GameSdk=onRestart");
        // Returning to the activity may schedule the delayed pending-order restore.
        getLoadPayData(context);
    }

    @Override
    public void onStop() {
        LogUtil.log("GameSdk=onStop");
    }


    @Override
    public void onConfigurationChanged(Activity activity) {
        LogUtil.log("GameSdk=onConfigurationChanged 屏幕旋转");
    }

    @Override
    public void onDestroy() {
        LogUtil.log("GameSdk=onDestroy");
        // Releases the billing connection so a new activity starts without it.
        if (billingClientUtils != null) {
            billingClientUtils.disconnect();
            billingClientUtils = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("GameSdk=onActivityResult");
    }

    /**
     * 登出
     */
    public void logOut(Context context) {
        LogUtil.log("logOut");
        // Without a presenter nothing happens and no callback fires. Otherwise the result arrives
        // under "logOutResult".
        if (spGameSdkLogic != null) {
            spGameSdkLogic.logOut(context);
        }
    }

    public PurchasingParam payParam;

    /**
     * 开启支付
     *
     * @param payParam
     */
    public void purchasing(Activity activity, PurchasingParam payParam, IPurchasingListener iPurchasingListener) {
        // Returns silently when the network check fails, without calling the purchase listener.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(activity)) {
            return;
        }
        this.isPay = true;
        LogUtil.log("purchasing");

        this.iPurchasingListener = iPurchasingListener;
        this.payParam = payParam;
        this.activity = activity;
        // The pay-state query's "payState" result opens the purchase screen, which can read
        // payParam through getPayParam.
        getSpGameSdkLogic().queryPayState();
    }

    private void openPurchasing(Context context, int state) {
        // State 0 opens PurchasingActivity with the value 2. Any other state opens
        // PurchasingDialogAct with the state itself.
        if (state == 0) {
            IntentTool.setStringIntent(context, PurchasingActivity.class, 2);
        } else {
            IntentTool.setStringIntent(context, PurchasingDialogAct.class, state);
        }
    }

    public SpGameSdkPresenter getSpGameSdkLogic() {
        // Several methods use spGameSdkLogic directly, so they rely on this getter, initData or
        // isInit having created it first.
        if (spGameSdkLogic == null) {
            spGameSdkLogic = new SpGameSdkPresenter(this);
        }
        return spGameSdkLogic;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public PurchasingParam getPayParam() {
        return payParam;
    }

    public void setPayParam(PurchasingParam payParam) {
        this.payParam = payParam;
    }

    public IPurchasingListener getiPurchasingListener() {
        return iPurchasingListener;
    }

    public AppDatabase getDb() {
        return db;
    }

    public AutoLoginLogic getAutoLoginLogic() {
        if (this.autoLoginLogic == null) {
            autoLoginLogic = new AutoLoginLogic();
        }
        return autoLoginLogic;
    }

    public PurchasingLogic getPurchasingLogic() {
        if (purchasingLogic == null) {
            purchasingLogic = new PurchasingLogic();
        }
        return purchasingLogic;
    }

    public TokenLogic getTokenLogic() {
        if (tokenLogic == null) {
            tokenLogic = new TokenLogic();
        }
        return tokenLogic;
    }

    public InitBean getInitBean() {
        // Needs setApplication to have run, since it reads the stored Application.
        return getTokenLogic().getInitBean(GAME_SDK.getApplication().getApplicationContext());
    }

    /**
     * 获取支付结果
     *
     * @param
     */
    @Override
    public void onResultSuccessData(Purchase purchase) {
        if (purchase != null) {
            // Purchases are ignored until the presenter exists. An empty order id goes to the
            // pre-registration submission, and any other order id goes to the normal upload.
            if (spGameSdkLogic == null) return;
            if (TextUtils.isEmpty(purchase.getOrderId())) {///如果订单ID 为空
                spGameSdkLogic.registerGooglePurchase(purchase);//请求预注册GP提交订单
            } else {
                spGameSdkLogic.uploadGooglePurchase(purchase, false);
            }
        }
    }

    @Override
    public void onResultPaySuccessData(Purchase purchase) {
        // Acts only after getPurchasingLogic has created purchasingLogic, and only for purchases
        // with both a token and an order id. Product and profile fields are added only when
        // non-empty.
        if (purchasingLogic == null) return;
        if (TextUtils.isEmpty(purchase.getPurchaseToken())) return;
        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            Map<String, Object> info = new HashMap<>();
            if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                info.put("sdk_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
            }
            if (!TextUtils.isEmpty(purchase.getSku())) {
                info.put("product_id", purchase.getSku());
            }
            info.put("flow_order_id", purchase.getOrderId());
            info.put("token", purchase.getPurchaseToken());
            info.put("mOriginalJson", purchase.getOriginalJson());
            info.put("mSignature", purchase.getSignature());
            purchasingLogic.uploadPurchase(info);
        }
    }

    @Override
    public void onUpdateCheckDone() {
        // Disconnects and forgets the billing connection once its check is done.
        if (billingClientUtils != null) {
            billingClientUtils.disconnect();
            billingClientUtils = null;
        }

    }

    @Override
    public void onInitBillingSuccess() {

    }

    @Override
    public void onSuccess(int code, String message) {

    }

    @Override
    public void onFail(int code, String message) {

    }

    @Override
    public void onCompleted(String tag) {

    }

    @Override
    public void onFinish() {

    }

    public void setApplication(Application application) {
        // Loads the font asset and opens the Room database "sdk-db", which allows main-thread
        // queries. getInitBean and isEmailBind depend on this having run.
        this.font = Typeface.createFromAsset(application.getAssets(), "fonts/ADOBEHEITISTD-REGULAR.OTF");
        this.application = application;
        db = Room.databaseBuilder(application.getApplicationContext(),
                AppDatabase.class, "sdk-db").allowMainThreadQueries().build();
    }

    public Typeface getFont() {
        return font;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * 设置角色信息
     *
     * @param roleBean
     */
    public void setRoleBean(RoleBean roleBean) {
        // Also hands the bean to FBTools as its previous role.
        this.roleBean = roleBean;
        FBTools.FB_TOOLS.setRoleOldBean(roleBean);
    }

    public RoleBean getRoleBean() {
        return roleBean;
    }

    public Application getApplication() {
        return application;
    }

    public void setAppsFlyerKey(String appsFlyerKey) {
        AppsFlyerKey = appsFlyerKey;
    }

    /**
     * 绑定推荐码
     */
    public void bindCode() {
        // Uploads a code only when a context and both tokens exist, the bind-code status is 1, and
        // the clipboard text contains both "SP" and "Game". The text is split on "&" and needs at
        // least three parts; the second is uploaded. For example, "SP&ABC123&Game" uploads
        // "ABC123", while "SP Game&X" has two parts and is ignored.
        if (mContext == null) return;
        LogUtil.log("bindCode");

        if (TextUtils.isEmpty(getTokenLogic().getLoginToken(mContext))) {
            return;
        }
        if (TextUtils.isEmpty(getTokenLogic().getAccessToken(mContext))) {
            return;
        }

        //进行访问系统获取外部保存的信息
        if (this.tokenLogic.getBindCodeStatus(mContext) != 1) return;
        String copyContent = ActivityHelper.getClipboardText(mContext);
        if (TextUtils.isEmpty(copyContent)) return;
        LogUtil.log("copyContent=" + copyContent);
        int indexSP = copyContent.indexOf("SP");
        int indexGame = copyContent.indexOf("Game");
        if (indexSP >= 0 && indexGame >= 0) {
            String[] copys = copyContent.split("&");
            if (copys.length > 2) {
                getSpGameSdkLogic().uploadBindCode(mContext, copys[1]);
            }
        }
    }

    /**
     * 角色信息上报
     *
     * @param roleInfo    角色信息
     * @param iRoleInfo   返回回调接口
     */
    public void reportRoleData(RoleInfo roleInfo, IRoleInfo iRoleInfo) {
        // Stores the listener and role, may schedule the pending-order restore, and sends the role
        // fields as a map. The result comes back under "reportRoleInfoResult".
        this.iRoleInfo = iRoleInfo;
        setRoleInfo(roleInfo);
        LogUtil.log("reportRoleData");
        getLoadPayData(mContext);
        spGameSdkLogic.prepareParams(mContext, MapUtil.toMap(roleInfo));
        uploadFile();
    }

    public void reportRoleData(IRoleInfo iRoleInfo) {
        // Re-reports the role already stored in roleInfo, using a new listener.
        this.iRoleInfo = iRoleInfo;
        setRoleInfo(roleInfo);
        LogUtil.log("reportRoleData");

        getLoadPayData(mContext);
        spGameSdkLogic.prepareParams(mContext, MapUtil.toMap(roleInfo));
        uploadFile();
    }

    /**
     * 开启积分商城
     *
     * @param activity
     */
    public void openMall(Activity activity) {
        // A landscape configuration opens PointsMallActivity, and any other orientation opens
        // PointsMallProtActivity.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IntentTool.setIntent(activity, PointsMallActivity.class);
        } else {
            IntentTool.setIntent(activity, PointsMallProtActivity.class);
        }
    }

    private void uploadFile() {
        // The uploader is created and released only on the first call; later calls do nothing.
        if (httpUploadFileTool == null) {
            httpUploadFileTool = new HttpUploader();
            httpUploadFileTool.release();
        }
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        // A null role only logs and keeps the previous roleBean. A non-null role builds a fresh
        // RoleBean from its role and server ids for FBTools.
        this.roleInfo = roleInfo;
        if (this.roleInfo == null) {
            LogUtil.log("角色信息未设置");
        }

        //进行Facebook上报信息
        if (roleInfo != null) {
            this.roleBean = new RoleBean();
            roleBean.setRole_id(roleInfo.getRole_id());
            roleBean.setServer_id(roleInfo.getServer_id());
            FBTools.FB_TOOLS.setRoleOldBean(roleBean);
        }
    }

    public boolean isEmailBind() {
        // Login type 1 always counts as bound. Types 2 and 3 count only with a non-empty bound
        // email, and any other type is false. This reads the tokenLogic field and application
        // directly, so both must already be set.
        if (GAME_SDK.tokenLogic.getLoginType(application.getApplicationContext()) == 1) {
            return true;
        }

        if (GAME_SDK.tokenLogic.getLoginType(application.getApplicationContext()) == 2) {
            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getBindEmail(application.getApplicationContext()))) {
                return true;
            }
        } else if (GAME_SDK.tokenLogic.getLoginType(application.getApplicationContext()) == 3) {
            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getBindEmail(application.getApplicationContext()))) {
                return true;
            }
        }
        return false;
    }

    public ParamsEncryptionUtils getParamsEncryptionUtils() {
        if (this.paramsEncryptionUtils == null) {
            paramsEncryptionUtils = new ParamsEncryptionUtils();
        }
        return paramsEncryptionUtils;
    }

    public void setIfbMainReslut(IFBMainReslut ifbMainReslut) {
        this.ifbMainReslut = ifbMainReslut;
    }

    public IFBMainReslut getIfbMainReslut() {
        return ifbMainReslut;
    }

    //提供Facebook事件调用
    public IFBMainReslut ifbMainReslut;

    public void init(Context context, int appIcon, String appsFlyerKey, ISPGameListener ispGameListener) {
        // When the network check fails, failInit is reported at once and no state is stored.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            ispGameListener.failInit();
            return;
        }
        AppsFlyerKey = appsFlyerKey;
        this.appIcon = appIcon;
        // The context is cast to Activity, which throws for a non-Activity context.
        new ApkCacheStore(context);
        LogUtil.log("init");
        this.mContext = context;
        this.activity = (Activity) mContext;
        this.ispGameListener = ispGameListener;
        // When isInit returns false it has already reported successInit from cached data.
        // Otherwise cached init data is dropped and a fresh "InitData" upload starts with the
        // retry count at 0.
        if (isInit(context)) {
            getTokenLogic().clearInitData(context);
            this.initLoad = 0;
            initData(context, "InitData");
        }
    }

    /**
     * 点击预注册流程
     *
     * @param iReslutReward
     */
    public void registeredReward(IReslutReward iReslutReward) {
        LogUtil.log("预注册奖励接入成功");
        this.iReslutReward = iReslutReward;
        // Persists the flag that lets loadBillingClient connect at any role level.
        CacheUtil.getInstance().putString("registerRewardfile", "rewardfile_key", "Y", mContext);

        // Reports success at once when isOpenRegistered holds. The billing connection still
        // starts, and its "googleRegister" result can call the listener again.
        if (isOpenRegistered()) {
            LogUtil.log("预注册奖励直接返回cp成功");
            this.iReslutReward.reslutSuccess();
        }
        billingClientUtils = new GoogleBilling();
        billingClientUtils.initWithVerify((Activity) mContext, this, false);
    }

    public void setIspGameListener(ISPGameListener ispGameListener) {
        this.ispGameListener = ispGameListener;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public IEmailBindResult getiEmailBindResult() {
        return iEmailBindResult;
    }

    public void setiEmailBindResult(IEmailBindResult iEmailBindResult) {
        this.iEmailBindResult = iEmailBindResult;
    }

    public void loginHistroy() {
        // Its "loginHistory" result logs a login event through SPGameEvent.
        getSpGameSdkLogic().queryLoginHistory();
    }
}
