/*
 * Builds signed form requests and parses replies for OkHttpAsyncTask. buildRequest turns a request
 * object into a POST to the host plus its apiUrl. parse checks the reply's code, then maps the
 * whole reply onto a response class, so a wrapper such as InitResponse takes its data field from
 * it. getDeviceOtherInfo builds the device JSON that is sent as the other field.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class NetMsgHandler {

    private static final Gson GSON = new Gson();

    /**
     * Builds a JSON string with the brand, model, OS release and package, plus the battery level
     * and charging state held in FusionSdkContext. On a JSONException the trace is printed and
     * whatever was put so far is returned.
     */
    public static String getDeviceOtherInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("package", context.getPackageName());
            info.put("battery", FusionSdkContext.batteryPercent);
            info.put("charging", FusionSdkContext.isCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Posts every field but apiUrl and appsecret as a form, signed with
     * sign = md5("k1=v1&k2=v2..." in key order + appsecret).
     */
    static Request buildRequest(Object request) throws Exception {
        // By default Gson leaves out null fields, so unset fields are neither posted nor signed.
        // apiUrl and appsecret must be set, because remove returns null for a missing key and the
        // next getAsString call then throws. A Map request works the same way, since Gson writes
        // its entries as fields.
        JsonObject json = GSON.toJsonTree(request).getAsJsonObject();
        String apiUrl = json.remove("apiUrl").getAsString();
        String secret = json.remove("appsecret").getAsString();
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : json.entrySet()) {
            // getAsString needs a primitive value, so a nested object or array in the request
            // throws here.
            params.put(entry.getKey(), entry.getValue().getAsString());
        }
        StringBuilder query = new StringBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Example: params {appid=7, time=100} with secret s give the signed text
            // "appid=7&time=100s".
            query.append(entry.getKey()).append('=').append(entry.getValue());
            form.add(entry.getKey(), entry.getValue());
        }
        form.add("sign", md5(query + secret));
        // The URL is the host and apiUrl joined as plain text, for example host + "/sdk/init".
        return new Request.Builder().url(FusionSdkContext.host + apiUrl).post(form.build()).build();
    }

    /**
     * When code is not 200, throws ValroVanFusionException with the reply's code and message.
     * Otherwise maps the whole top-level reply onto clazz. Malformed JSON throws a Gson runtime
     * exception instead, which OkHttpAsyncTask reports as a network failure.
     */
    static <R> R parse(String body, Class<R> clazz) throws ValroVanFusionException {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if (code != Constant.SUCCESS_CODE) {
            throw new ValroVanFusionException(code, json.get("message").getAsString());
        }
        return GSON.fromJson(json, clazz);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x pads the result to 32 hex digits, because BigInteger drops leading zeros. A digest
        // starting with byte 0x0a would otherwise lose a digit.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
