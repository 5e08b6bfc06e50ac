/*
 * Delivers strings to a Unity game object named by Constant.UNITY_OBJECT. compatCallback wraps
 * platform, tag, method name and data in one JSON object and sends it to that object's
 * onCompatCallback method.
 */
package com.valrovan.sdk.agent;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackAgent {

    public static void sendMessage(String method, String message) {
        // UnitySendMessage calls the named method on the Unity object, passing the string as its
        // argument.
        UnityPlayer.UnitySendMessage(Constant.UNITY_OBJECT, method, message);
    }

    public static void compatCallback(String platform, String tag, String methodName, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put("platform", platform);
            message.put("tag", tag);
            message.put("method", methodName);
            // With org.json, a null data value removes the key, so the message then has no data
            // field.
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even after a failed put, carrying whatever fields were added before it.
        sendMessage("onCompatCallback", message.toString());
    }
}
