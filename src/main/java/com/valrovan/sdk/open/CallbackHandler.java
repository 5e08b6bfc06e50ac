/*
 * Listener interfaces that the channel layer reports through, plus static helpers that forward
 * login and logout results to the game. Each result goes through CallbackAgent.sendMessage as a
 * method name and a JSON string. failure builds the shared code and msg payload, which
 * ValroVanSdkBridge also uses for init and pay failures.
 */
package com.valrovan.sdk.open;

import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHandler {

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String msg);
    }

    public interface OnVerifiMobileListener {
    }

    /**
     * Sends {account, uid, token} to onLoginSuccess. On a JSONException the trace is printed and
     * the partial object is still sent.
     */
    public static void onLoginSuccess(String account, String uid, String token) {
        JSONObject message = new JSONObject();
        try {
            message.put("account", account);
            message.put("uid", uid);
            message.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackAgent.sendMessage("onLoginSuccess", message.toString());
    }

    public static void onLoginFailure(int code, String msg) {
        CallbackAgent.sendMessage("onLoginFailure", failure(code, msg));
    }

    public static void onLogoutSuccess() {
        CallbackAgent.sendMessage("onLogoutSuccess", "");
    }

    /**
     * Passes straight through to CallbackAgent with no change.
     */
    public static void compatCallback(String platform, String tag, String methodName, JSONObject data) {
        CallbackAgent.compatCallback(platform, tag, methodName, data);
    }

    /**
     * Example: failure(-1, "Network error") returns {"code":-1,"msg":"Network error"}.
     */
    public static String failure(int code, String msg) {
        JSONObject message = new JSONObject();
        try {
            message.put("code", code);
            message.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }
}
