/*
 * Reports game tracking events through the single enum instance SPEVENT. Each afXxx wrapper writes
 * a debug log when isLog() allows it, then calls one of the two commitEventData overloads.
 * afPurchase instead builds and sends its own map. Those paths add the role id and uuid, set the
 * AppsFlyer customer id, log the event to AppsFlyer, and pass it to commitFirebaseAnalytics, which
 * renames known events and turns the map into a Bundle. When isLog() is true, the same event and
 * role fields are also uploaded through a lazily created SpGameEventLogic, whose responses arrive
 * through the IView callbacks here. All of it reads SPGameSdk.GAME_SDK state.
 */
package com.zaldenia.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.sdk.presenter.SpGameEventLogic;
import app.sdk.presenter.common.util.LogUtil;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK自定义数据上传
 */
public enum SPGameEvent implements IView {

    SPEVENT;

    /**
     * Created on demand by getSpGameEventLogic(). Since the field is public, it can also be
     * replaced from outside.
     */
    public SpGameEventLogic spGameEventLogic;

    /**
     * 提交事件数据
     */
    public void commitEventData(String eventName, String key, String value) {
        // Wraps a single key/value pair. For example, afLevelAchieved("12") sends
        // "af_level_achieved" with af_level=12 plus af_role_id, af_userName and af_uuid.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(key, value);
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        // With no role set yet, an empty RoleInfo supplies the role fields, including those passed
        // to uploadEvent below, so the event is still sent.
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        if (roleInfo != null) {
            eventValues.put("af_role_id", roleInfo.getRole_id());
            // af_userName is added only here and in afPurchase; the map overload does not add it.
            eventValues.put("af_userName", SPGameSdk.GAME_SDK
                    .getTokenLogic()
                    .getUserName(SPGameSdk.GAME_SDK
                            .getApplication()
                            .getApplicationContext()));
            eventValues.put("af_uuid", SPGameSdk.GAME_SDK
                    .getTokenLogic()
                    .getUuid(SPGameSdk.GAME_SDK
                            .getApplication()
                            .getApplicationContext()));
            // The customer id is uuid + "_" + uuid, for example "ab12_ab12". The same string is
            // set as the Firebase user id.
            AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK
                    .getTokenLogic()
                    .getUuid(SPGameSdk.GAME_SDK
                            .getApplication()
                            .getApplicationContext()) + "_" + SPGameSdk.GAME_SDK
                    .getTokenLogic()
                    .getUuid(SPGameSdk.GAME_SDK
                            .getApplication()
                            .getApplicationContext()));
            AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), eventName, eventValues);
            // Firebase receives the same map that AppsFlyer just logged, including the role and
            // user fields added above.
            commitFirebaseAnalytics(eventName, eventValues);

        } else {
            LogUtil.log("commitEventData=请先初始化角色数据");
        }
        // The SDK upload is a separate, gated step. It sends the same map, with the server and
        // role details passed as their own arguments.
        if (isLog()) {
            getSpGameEventLogic().uploadEvent(eventName, eventValues,
                    roleInfo.getServer_id(),
                    roleInfo.getServer_name(),
                    roleInfo.getRole_name(),
                    roleInfo.getRole_level(),
                    roleInfo.getRole_id());
        }
    }

    /**
     * 用于记录用户达到的等级
     */
    public void afLevelAchieved(String value) {
        if (isLog()) {
            // The debug log and the later backend upload are controlled by the same isLog() gate.
            Log.e("trackEvent", "Event=用于记录用户达到的等级埋点");
        }
        commitEventData("af_level_achieved", "af_level", value);
    }

    /**
     * 注册
     */
    public void afCompleteRegistration(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用于记录用户注册方法");
        }
        commitEventData("af_complete_registration", "af_registration_method", value);
    }

    /**
     * 次留（领取登录奖励）
     */
    public void afDailycheck(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=次留（领取登录奖励）");
        }
        commitEventData("af_dailycheck", "af_content_id", value);
    }

    /**
     * 创角
     */
    public void afCreaterole(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=创角");
        }
        commitEventData("af_createrole", "af_content_id", value);
    }

    /**
     * 首充
     */
    public void afFirstpay(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=首充");
        }
        // Goes through the map overload, so the event gets af_role_id and af_uuid but not
        // af_userName.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_level", value);
        commitEventData("af_first", eventValues);
    }

    /**
     * 用于记录充值
     *
     * @param context
     * @param price               价格
     * @param order_id            订单id
     * @param content_type        商品内容
     * @param content_id          商品id
     * @param af_currency         货币类型
     */
    public void afPurchase(Context context, String price, String order_id, String content_type, String content_id, String af_currency) {
        if (isLog()) {
            Log.e("trackEvent", "Event=追踪收入");
        }

        // Unlike commitEventData, a purchase is dropped when there is no role, rather than sent
        // with an empty one.
        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
            LogUtil.log("commitEventData=请先初始化角色数据");
            return;
        }
        // The checks run in a fixed order: price, order id, currency, content id, then content
        // type. The first empty one shows a toast and returns, and nothing is sent to any service.
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(context, "追踪收入=价格不能为空,检查价格传值", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(order_id)) {
            Toast.makeText(context, "追踪收入=订单id不能为空，检查订单id传真", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(af_currency)) {
            Toast.makeText(context, "追踪收入=货币类型不能为空，检查货币类型传值", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(content_id)) {
            Toast.makeText(context, "追踪收入=商品id不能为空，检查商品id传值", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(content_type)) {
            Toast.makeText(context, "追踪收入=商品内容不能为空，检查商品内容传值", Toast.LENGTH_SHORT).show();
            return;
        }
//        本次充值使用的金额
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", price);
        eventValues.put("af_content_type", content_type);
//        传充值项目id
        eventValues.put("af_content_id", content_id);
        eventValues.put("af_currency", "USD");
//      订单ID参数
        eventValues.put("af_order_id", order_id);
        // Safe to dereference here because the role was checked for null at the start of this
        // method.
        eventValues.put("af_role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        eventValues.put("af_userName", SPGameSdk.GAME_SDK
                .getTokenLogic()
                .getUserName(SPGameSdk.GAME_SDK
                        .getApplication()
                        .getApplicationContext()));
        eventValues.put("af_uuid", SPGameSdk.GAME_SDK
                .getTokenLogic()
                .getUuid(SPGameSdk.GAME_SDK
                        .getApplication()
                        .getApplicationContext()));
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK
                .getTokenLogic()
                .getUuid(SPGameSdk.GAME_SDK
                        .getApplication()
                        .getApplicationContext()) + "_" + SPGameSdk.GAME_SDK
                .getTokenLogic()
                .getUuid(SPGameSdk.GAME_SDK
                        .getApplication()
                        .getApplicationContext()));
        // This call logs with the caller's context, whereas the other events use the application
        // context.
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValues);
        // commitFirebaseAnalytics adds "value" and "currency" entries to this same map. The
        // backend upload below therefore carries those keys as well.
        commitFirebaseAnalytics("af_purchase", eventValues);
        if (isLog()) {
            getSpGameEventLogic().uploadEvent("af_purchase", eventValues,
                    SPGameSdk.GAME_SDK.getRoleInfo().getServer_id(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getServer_name(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getRole_name(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getRole_level(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        }
    }

    /**
     * 月卡充值
     */
    public void afSubscribe(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=购买月卡");
        }
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_level", value);
        commitEventData("af_subscribe", eventValues);
    }

    /**
     * 提交事件数据
     */
    public void commitEventData(String eventName, Map<String, Object> eventValues) {
        // The caller's map is modified in place: role id and uuid are added to it.
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        if (roleInfo != null) {
            eventValues.put("af_role_id", roleInfo.getRole_id());
            eventValues.put("af_uuid", SPGameSdk.GAME_SDK
                    .getTokenLogic()
                    .getUuid(SPGameSdk.GAME_SDK
                            .getApplication()
                            .getApplicationContext()));
            AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK
                    .getTokenLogic()
                    .getUuid(SPGameSdk.GAME_SDK
                            .getApplication()
                            .getApplicationContext()) + "_" + SPGameSdk.GAME_SDK
                    .getTokenLogic()
                    .getUuid(SPGameSdk.GAME_SDK
                            .getApplication()
                            .getApplicationContext()));
            AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), eventName, eventValues);
            commitFirebaseAnalytics(eventName, eventValues);
        } else {
            LogUtil.log("commitEventData=请先初始化角色数据");
        }
        if (isLog()) {
            getSpGameEventLogic().uploadEvent(eventName, eventValues,
                    roleInfo.getServer_id(),
                    roleInfo.getServer_name(),
                    roleInfo.getRole_name(),
                    roleInfo.getRole_level(),
                    roleInfo.getRole_id());
        }
    }

    /**
     * 教程完成
     */
    public void afTurorialCompletion(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用于记录教程完成");
        }
        commitEventData("af_tutorial_completion", "af_content_id", value);
    }

    /**
     * 成就
     */
    public void afAchievementUnlocked(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用于记录成就解锁事件");
        }
        commitEventData("af_achievement_unlocked", "af_description", value);
    }

    /**
     * 登录
     */
    public void afLogin(String value) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用于记录用户登录事件");
        }
        commitEventData("af_login", "af_content", value);
    }

    /**
     * 提交fb事件数据
     */
    public void commitFirebaseAnalytics(String eventName, Map<String, Object> eventValues) {
        //转换为Firebase事件名
        if (TextUtils.equals(eventName, "af_purchase")) {
            // Purchase events are renamed to Firebase's "purchase". af_revenue is copied into
            // "value" and af_currency into "currency" so Firebase can read the revenue. For
            // example, af_revenue "4.99" becomes value 4.99.
            eventName = "purchase";
            eventValues.put(FirebaseAnalytics.Param.VALUE, eventValues.get("af_revenue"));
            eventValues.put(FirebaseAnalytics.Param.CURRENCY, eventValues.get("af_currency"));
        } else if (TextUtils.equals(eventName, "af_level_achieved")) {
            eventName = "level_up";
        } else if (TextUtils.equals(eventName, "af_complete_registration")) {
            eventName = "sign_up";
        } else if (TextUtils.equals(eventName, "af_tutorial_completion")) {
            eventName = "tutorial_complete";
        } else if (TextUtils.equals(eventName, "af_achievement_unlocked")) {
            eventName = "unlock_achievement";
        } else if (TextUtils.equals(eventName, "af_login")) {
            eventName = "login";
        } else if (TextUtils.equals(eventName, "af_subscribe")) {
            // Any event not listed here keeps its AppsFlyer name unchanged, for example
            // "af_dailycheck", "af_createrole" or "af_first".
            eventName = "earn_virtual_currency";
        }
        //upload FirebaseAnalytics
        Bundle params = new Bundle();
        for (String key : eventValues.keySet()) {
            // Concatenating with an empty string turns every value into text, and a null value
            // becomes "null". Only the "value" key is stored as a double. A price that cannot be
            // parsed as a number makes Double.parseDouble throw NumberFormatException here, after
            // AppsFlyer has already logged the event.
            String value = eventValues.get(key) + "";
            if (TextUtils.equals("value", key)) {
                params.putDouble(key, Double.parseDouble(value));
            } else {
                params.putString(key, value);
            }
        }
        // The Firebase user id uses the same uuid + "_" + uuid string as the AppsFlyer customer
        // id, so both services can be matched on it.
        FirebaseAnalytics.getInstance(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()).setUserId(SPGameSdk.GAME_SDK
                .getTokenLogic()
                .getUuid(SPGameSdk.GAME_SDK
                        .getApplication()
                        .getApplicationContext()) + "_" + SPGameSdk.GAME_SDK
                .getTokenLogic()
                .getUuid(SPGameSdk.GAME_SDK
                        .getApplication()
                        .getApplicationContext()));
        FirebaseAnalytics.getInstance(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()).logEvent(eventName, params);
    }

    /**
     * Lazy creation without synchronization. Passing this as the view routes the upload responses
     * to the callbacks below.
     */
    public SpGameEventLogic getSpGameEventLogic() {
        if (spGameEventLogic == null) {
            spGameEventLogic = new SpGameEventLogic(this);
        }
        return spGameEventLogic;
    }

    /**
     * Returns true only when the token logic exists, an init bean is stored, the log status equals
     * 1, and the init bean's event_status equals 1. Any other case returns false.
     */
    public boolean isLog() {
        if (SPGameSdk.GAME_SDK.getTokenLogic() == null) {
            return false;
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(SPGameSdk.GAME_SDK.getmContext()) == null) {
            return false;
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic().getLogStatus(SPGameSdk.GAME_SDK.getmContext()) != 1) {
            return false;
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(SPGameSdk.GAME_SDK.getmContext()).getEvent_status() == 1) {
            return true;
        }
        return false;
    }


    @Override
    public void onSuccueesData(int code, String msg, Object data, String tag) {
        // Code 200 is ignored. Any other code is translated through CodeType.COMMON_TYPE and
        // written to the log.
        if (code != 200) {
            LogUtil.log(CodeType.COMMON_TYPE.getCodeType(code));
        }
    }

    /**
     * Failures, completion, no-network and dialog callbacks from the upload are all ignored.
     */
    @Override
    public void failData(int code, String msg, String tag) {

    }

    @Override
    public void onCompleted(String tag) {

    }

    @Override
    public void noNetwork(String msg) {

    }

    @Override
    public void dismissDialog() {

    }
}
