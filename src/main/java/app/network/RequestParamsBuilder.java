/*
 * Builds the JSON request body for SDK calls. The caller's params are joined with many device, app
 * and account fields, which are packed as a JSON string under "extra_params". The whole set is
 * signed with an MD5 over the sorted entries plus the app key, then encrypted into a single "v"
 * property. buildParams and buildTimestampedParams are shortcuts that start with no extra fields;
 * the latter adds the current time first.
 */
package app.network;

import android.os.Build;

import app.sdk.presenter.common.util.AdIdHelper;
import app.sdk.presenter.common.util.Md5Util;
import app.sdk.presenter.common.util.MapUtil;
import app.sdk.presenter.common.util.store.ApkCacheStore;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.util.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParamsBuilder {

    public static JsonObject buildParams(Map<String, Object> params) {
        return buildEncryptedParams(params, null);
    }

    /**
     * The time in milliseconds is added before signing, so the signature covers it. A map passed
     * in by the caller is changed in place.
     */
    public static JsonObject buildTimestampedParams(Map<String, Object> params) {

        JsonObject tmp = new JsonObject();
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("time", System.currentTimeMillis());

            tmp = buildParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * Each entry in the order MapUtil.sortEntries returns is appended as key=value&, then the app
     * key is appended with no separator. For example, a=1 then b=2 with key K hashes "a=1&b=2&K".
     * Values use their string form, so extra_params is hashed as its JSON text.
     */
    public static String signParams(Map<String, Object> params) {

        List<Map.Entry<String, Object>> sortedEntries = MapUtil.sortEntries(params);

        StringBuffer stringBuffer = new StringBuffer();

        for (Map.Entry<String, Object> entry : sortedEntries) {
            stringBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        stringBuffer.append(ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey());

        String signature = Md5Util.getMD5Str(stringBuffer.toString());

        return signature;

    }

    /**
     * Maps passed in are changed in place; null maps are replaced with new empty ones. Fields
     * added below overwrite any caller values with the same keys.
     */
    public static JsonObject buildEncryptedParams(Map<String, Object> params, Map<String, Object> extraParams) {

        JsonObject tmp = new JsonObject();

        try {
            if (params == null) {
                params = new HashMap<>();
            }

            if (extraParams == null) {
                extraParams = new HashMap<>();
            }

            extraParams.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());

            try {
                // If the advertising id cannot be read, the key is left out instead of aborting
                // the build.
                extraParams.put("advertising_id", AdIdHelper.getAdvertisingId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            } catch (Exception e) {
                // 获取不到广告id时忽略
            }

            extraParams.put("uid", SPGameSdk.GAME_SDK.getSpGameSdkLogic().getUid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            extraParams.put("android_id", ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId());
            extraParams.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_" + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
            extraParams.put("language", SystemUtil.getLocaleLanguage(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            extraParams.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            extraParams.put("channeName", ConfigManager.CONFIG_MANAGER.getSdkParam().getmChanneName());
            extraParams.put("sdkVersion", ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName());
            extraParams.put("afuid", AppsFlyerLib.getInstance().getAppsFlyerUID(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            extraParams.put("referrer", AppsFlyerProperties.getInstance().getReferrer(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            extraParams.put("fcmtoken", SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            // When the cache store has no value, uuidFactory is sent as an empty string.
            extraParams.put("uuidFactory", ApkCacheStore.get() == null ? "" : ApkCacheStore.get().toString());
            extraParams.put("serialNum", SystemUtil.getSerialnum());
            extraParams.put("isDebug", ConfigManager.CONFIG_MANAGER.isDebug());
            extraParams.put("isRoot", ConfigManager.CONFIG_MANAGER.isRoot());
            extraParams.put("isXposed", ConfigManager.CONFIG_MANAGER.isXposedExists());
            extraParams.put("md5",ConfigManager.CONFIG_MANAGER.getAppSignatureMD5());
            extraParams.put("sha1",ConfigManager.CONFIG_MANAGER.getAppSignatureSHA1());
            extraParams.put("sha256",ConfigManager.CONFIG_MANAGER.getAppSignatureSHA256());

            extraParams.put("sv", SPGameSdk.GAME_SDK.getParamsEncryptionUtils().getSignVersion());
            extraParams.put("business_token", SPGameSdk.GAME_SDK.getTokenLogic().getBusinessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            // Ten Build fields joined in a fixed order by "|", with no trailing separator, for
            // example board|brand|...|model|product.
            StringBuilder factoryInfo = new StringBuilder();
                factoryInfo.append(Build.BOARD).append("|");
                factoryInfo.append(Build.BRAND).append("|");
                factoryInfo.append(Build.CPU_ABI).append("|");
                factoryInfo.append(Build.DEVICE).append("|");
                factoryInfo.append(Build.DISPLAY).append("|");
                factoryInfo.append(Build.HOST).append("|");
                factoryInfo.append(Build.ID).append("|");
                factoryInfo.append(Build.MANUFACTURER).append("|");
                factoryInfo.append(Build.MODEL).append("|");
                factoryInfo.append(Build.PRODUCT);
            extraParams.put("deviceInfo", factoryInfo.toString());

            // Serializing the extra fields to one string means they are signed as a single value.
            params.put("extra_params", HttpConfig.HttpConfig.getGson().toJson(extraParams));

            // The signature is computed after extra_params is added. A "sign" entry already in
            // params would itself be hashed and then overwritten.
            params.put("sign", signParams(params));

            // A round trip through Gson turns the map into the JsonObject that the encryption step
            // takes.
            String json = HttpConfig.HttpConfig.getGson().toJson(params);

            tmp = HttpConfig.HttpConfig.getGson().fromJson(json, JsonObject.class);

        } catch (Exception e) {
            // If any lookup above throws, tmp stays an empty object and the encryption below still
            // runs on it.
            e.printStackTrace();
        }

        try {

            //加密参数
            String ds = ParamsEncryptionUtils.encrypt(tmp);

            // The output becomes just {"v": ciphertext}. If encryption throws, the unencrypted
            // object from above is returned instead.
            tmp = new JsonObject();
            tmp.addProperty("v", ds);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmp;
    }


}
