/*
 * Connects the Unity game to one channel implementation. onCreate, called from the activity,
 * stores the activity, loads the config and channel the first time, and forwards creation to the
 * channel. The public methods switch to the UI thread and delegate to the channel, turning its
 * listener results into CallbackAgent messages for the game. Init first posts a signed /sdk/init
 * request and starts the channel's init only when that succeeds. Every other method reads activity
 * and platform, so onCreate must run before any of them.
 */
package com.valrovan.unityplugins;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Static entry points the Unity game calls. The fusion config (asset valrovan_fusion.properties)
 * names the app id, key, version, host and the channel class; a host set before the first
 * activity starts is kept.
 */
public class ValroVanSdkBridge {

    private static final String CONFIG = "valrovan_fusion.properties";
    private static final Gson GSON = new Gson();

    /**
     * The latest activity from onCreate; each entry point runs on it and passes it to the channel.
     */
    static Activity activity;
    static ThridPartyPlatform platform;
    /**
     * Kept after loading so that the channel's init receives the same settings.
     */
    private static Properties config;

    static void onCreate(Activity act) {
        activity = act;
        ResourcesUtil.init(act);
        FusionSdkContext.onCreate(act);
        // Config and channel load only while platform is null. A recreated activity reuses them,
        // while ResourcesUtil, FusionSdkContext and the channel still receive the new activity.
        if (platform == null) {
            config = new Properties();
            try (InputStream in = act.getAssets().open(CONFIG)) {
                config.load(in);
                // The platform property must name a class with a public no-argument constructor
                // that implements ThridPartyPlatform. Any failure here, including a missing asset
                // or a wrong class, stops startup with IllegalStateException.
                platform = (ThridPartyPlatform) Class.forName(config.getProperty("platform")).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load " + CONFIG, e);
            }
            FusionSdkContext.fusionAppId = config.getProperty("fusion_app_id");
            FusionSdkContext.fusionAppKey = config.getProperty("fusion_app_key");
            FusionSdkContext.fusionVer = config.getProperty("fusion_ver");
            if (FusionSdkContext.host == null) {
                FusionSdkContext.host = config.getProperty("host");
            }
        }
        platform.onCreate(act);
    }

    public static void valrovanInit() {
        // Runs on the UI thread because the task's progress dialog and its callbacks belong there.
        activity.runOnUiThread(() -> {
            FusionSdkContext.initContext = activity;
            Map<String, String> request = new HashMap<>();
            // buildRequest removes apiUrl and appsecret: the first becomes the path and the second
            // only signs. The remaining entries are posted.
            request.put("apiUrl", "/sdk/init");
            request.put("appsecret", FusionSdkContext.fusionAppKey);
            request.put("appid", FusionSdkContext.fusionAppId);
            request.put("network", AndroidUtil.getNetWorkType(activity));
            // Milliseconds since the epoch, sent as text and included in the signature.
            request.put("time", String.valueOf(System.currentTimeMillis()));
            request.put("version", Constant.SDK_VERSION);
            request.put("ver", FusionSdkContext.fusionVer);
            request.put("other", NetMsgHandler.getDeviceOtherInfo(activity));
            new OkHttpAsyncTask<Map<String, String>, InitResponse>(new IResponse<InitResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(InitResponse result) {
                    // Stored before the channel's init runs. The channel's own listener result
                    // then decides whether the game gets onInitSuccess or onInitFailure.
                    FusionSdkContext.initResult = result.data;
                    platform.init(activity, config, new CallbackHandler.OnInitListener() {
                        @Override
                        public void onSuccess() {
                            CallbackAgent.sendMessage("onInitSuccess", "");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            CallbackAgent.sendMessage("onInitFailure", CallbackHandler.failure(code, msg));
                        }
                    });
                }

                @Override
                public void onError(ValroVanFusionException e) {
                    // A server or network failure skips the channel init completely. Because
                    // isShowError is true, the message is also shown in a toast.
                    CallbackAgent.sendMessage("onInitFailure", CallbackHandler.failure(e.getErrorCode(), e.getMessage()));
                }
            }, InitResponse.class, activity, true).execute(request);
        });
    }

    public static void valrovanLogin() {
        activity.runOnUiThread(() -> platform.login(activity));
    }

    public static void valrovanLogout() {
        activity.runOnUiThread(() -> platform.logout(activity));
    }

    public static void valrovanExit() {
        // When the channel invokes the callback, the game receives onGameExit.
        activity.runOnUiThread(() -> platform.exit(activity, () -> CallbackAgent.sendMessage("onGameExit", "")));
    }

    public static void valrovanSetRoleData(String roleJson) {
        // Parsing happens inside the UI runnable, so bad JSON throws there rather than back to the
        // caller.
        activity.runOnUiThread(() -> platform.setRoleData(activity, GSON.fromJson(roleJson, GameRoleBean.class)));
    }

    public static void valrovanPay(String payJson) {
        // The pay JSON must be an object and is handed to the channel as it is. Success sends the
        // PayResult as JSON, and failure sends the shared code and msg payload.
        activity.runOnUiThread(() -> platform.orderAndPay(activity, JsonParser.parseString(payJson).getAsJsonObject(),
                new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onSuccess(PayResult payResult) {
                        CallbackAgent.sendMessage("onPaySuccess", GSON.toJson(payResult));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        CallbackAgent.sendMessage("onPayFailure", CallbackHandler.failure(code, msg));
                    }
                }));
    }

    /**
     * Unlike the other entry points, this runs on the caller's thread. It returns the channel's
     * result as text, or null when the channel returns null.
     */
    public static String valrovanInvokeMethod(String methodName, String params) {
        Object result = platform.invokeMethod(activity, methodName, params);
        return result == null ? null : result.toString();
    }
}
