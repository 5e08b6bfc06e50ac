/*
 * Serves as the base class for channel adapters: subclasses implement init, login, exit, payment
 * and lifecycle forwarding, and supply the login parameters. The base class runs the shared login:
 * getLoginRequest builds a LoginRequest from FusionSdkContext and the subclass's JSON,
 * OkHttpAsyncTask sends it, and on success the user id and token are stored in FusionSdkContext
 * before CallbackHandler is notified. orderAndPay wraps payment parsing and reports any exception
 * as failure -203. Login needs init done first, since the request reads
 * FusionSdkContext.initResult.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.dto.LoginRequest;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.ValroVanPayParams;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThridPartyPlatform {

    public static final String TOKEN = "token";
    public static final String UID = "uid";
    public static final String ORDER_ID = "order_id";
    public static final String NOTIFY_URL = "notify_url";

    public static final String ORDER_NAME = "order_name";
    public static final String EXT = "ext";
    public static final String RATIO = "ratio";
    public static final String UNIT = "unit";
    public static final String PAY_NOTICE = "pay_notice";
    public static final String CONFIG = "config";


    /**
     * Keys named with the cp_ prefix sit alongside the channel keys above for subclasses to read
     * from or write into payment data.
     */
    public static final String CP_ORDER_ID = "cp_orderId";
    public static final String CP_NOTIFY_URL = "cp_notify_url";
    public static final String ACCOUNT = "account";
    public static final String CP_GOOD_NAME = "cp_goodName";
    public static final String CP_SERVER_NO = "cp_serverNo";
    public static final String CP_ROLE_NAME = "cp_roleName";
    public static final String CP_ROLE_LEVEL = "cp_rolelevel";
    public static final String CP_IS_FIXED = "cp_isFixed";
    public static final String CP_EXT = "cp_extension";
    public static final String CP_AMOUNT = "cp_amount";
    
    public static final String GOLD = "gold";

    /**
     * Replaced only when orderAndPay gets a non-null payload; a null payload leaves the previous
     * order's values in place.
     */
    public ValroVanPayParams valroVanPayParams;

    /**
     * The shorter overloads fill in a null response and, where missing, isShowError true.
     */
    @Deprecated
    protected void doFusionSdkLogin(Activity activity, boolean isShowError, String... extraInfos) {
        doFusionSdkLogin(activity, isShowError, null, extraInfos);
    }

    protected void doFusionSdkLogin(Activity activity, String... extraInfos) {
        doFusionSdkLogin(activity, true, null, extraInfos);
    }

    protected void doFusionSdkLogin(Activity activity, boolean isShowError, IResponse<LoginResponse> response, String... extraInfos) {
        // Each event goes to the optional response first, then to the SDK's own handling.
        OkHttpAsyncTask<LoginRequest,LoginResponse> task = new OkHttpAsyncTask<LoginRequest,LoginResponse>(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
                if (response != null) {
                    response.onStart();
                }
            }

            @Override
            public void onComplete(LoginResponse result) {
                if (response != null) {
                    response.onComplete(result);
                }
                // The id and token are stored before CallbackHandler.onLoginSuccess runs, so its
                // listeners can already read them.
                FusionSdkContext.curUserId= result.data.getUnion_uid();
                FusionSdkContext.curToken= result.data.getLogin_token();
                CallbackHandler.onLoginSuccess(result.data.getAccount(), result.data.getUnion_uid(),
                        result.data.getLogin_token());
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (response != null) {
                    response.onError(e);
                }
                CallbackHandler.onLoginFailure(e.getErrorCode(), e.getMessage());
            }
        }, LoginResponse.class, activity, isShowError);
        // isShowError also decides whether the user can cancel the request.
        task.setCancelAble(isShowError);
        // The request is built here synchronously; getLoginRequest reads
        // FusionSdkContext.initResult, so init must have completed.
        task.execute(getLoginRequest(activity, extraInfos));
    }

    @Deprecated
    protected void doFusionSdkLogin(Activity activity, IResponse<LoginResponse> response, String... extraInfos) {
        doFusionSdkLogin(activity, true, response, extraInfos);
    }

    /**
     * When the subclass's getLoginParam throws JSONException, an empty object "{}" is sent as info
     * instead.
     */
    protected LoginRequest getLoginRequest(Context activity, String... extraInfos) {
        JSONObject jsonObject=null;
        try {
            jsonObject = getLoginParam(extraInfos);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }

        LoginRequest request=new LoginRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/user/login");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setInfo(jsonObject.toString());
        request.setLogin_channel(getLoginChannal());
        request.setNetwork(AndroidUtil.getNetWorkType(activity));
        // The time is sent in milliseconds since the epoch.
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVersion(Constant.SDK_VERSION);
        request.setVer(FusionSdkContext.fusionVer);
        request.setOther(NetMsgHandler.getDeviceOtherInfo(activity));
        return request;
    }

    protected abstract JSONObject getLoginParam(String... extraInfos) throws JSONException;

    /**
     * Subclasses override this to name their login channel; the default is an empty string.
     */
    protected String getLoginChannal() {
        return "";
    }

    /**
     * Any exception from building the pay params or from parseOrderAndPay becomes onFailure(-203,
     * ORDER_FAIL); without a listener, the exception is dropped without being printed.
     */
    public void orderAndPay(Context activity, JsonObject jsonObject, CallbackHandler.OnChargeListener onChargeListener) {
        try {
            if(jsonObject!=null){
                valroVanPayParams = new ValroVanPayParams(jsonObject);
            }
            parseOrderAndPay(activity, jsonObject, onChargeListener);
        }catch (Exception e){
            if(onChargeListener != null) {
                onChargeListener.onFailure(-203,Constant.Message.ORDER_FAIL);
                e.printStackTrace();
            }
        }
    }

    protected abstract void parseOrderAndPay(Context activity, JsonObject jsonObject, CallbackHandler.OnChargeListener onChargeListener);

    public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener listener);

    public abstract void login(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener exitListener);

    public abstract void onCreate(Activity context);

    public abstract void onStart(Activity context);

    public abstract void onResume(Activity context);

    public abstract void onPause(Activity context);

    public abstract void onStop(Activity context);

    public abstract void onDestroy(Activity context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void logout(Activity activity);

    public abstract void setRoleData(Context activity, GameRoleBean gameRoleBean);

    /**
     * This and the later empty hooks are no-ops by default, so subclasses override only those they
     * need.
     */
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Only "hasUserCenter" is recognised here; every other name returns null unless a subclass
     * overrides this.
     */
    public Object invokeMethod(Activity activity, String methodName, String extension) {
        if ("hasUserCenter".equals(methodName)) {
            return hasUserCenter(methodName);
        }
        return null;
    }

    /**
     * Uses UTF-8 form encoding, so "a b&c" becomes "a+b%26c"; on any failure the input is returned
     * unchanged.
     */
    protected String urlencode(String text) {
        String result;
        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = text;
        }
        return result;
    }

    /**
     * Returns defaultValue on any failure, for example when a malformed escape such as "%zz" makes
     * decode throw.
     */
    protected String urldecode(String text, String defaultValue) {
        String result;
        try {
            result = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * Returns the application label, cast from CharSequence, or DEFAULT_APPNAME when the package
     * cannot be found.
     */
    protected String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0 );

        } catch (PackageManager.NameNotFoundException e) {
            return Constant.Message.DEFAULT_APPNAME;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    //Fusion是否有个人中心
    public String hasUserCenter (String methodName) {
        // Reports "0" both through compatCallback as {"isHasUserCenter":"0"} under the given
        // method name and as the return value; adapters that have a user center override this.
        JSONObject jo = new JSONObject();
        try {
            jo.put("isHasUserCenter", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackAgent.compatCallback("valrovan", "SdkAgent", methodName, jo);
        return "0";
    }

    public String getChannelAdver(){
        return "";
    }

    public void onSaveInstanceState(Bundle savedInstanceState){

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

    }

    public void verifiMobile(Context activity,CallbackHandler.OnVerifiMobileListener listener){

    }

}
