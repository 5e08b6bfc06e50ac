package app.sdk.core.logic.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.sdk.presenter.common.billing.OrderInfo;
import app.sdk.presenter.common.util.CacheUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.RoleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Paid orders kept until the server confirms them, each with the account and the time it was
 * paid, and the pre-registration reward report kept until the server grants it.
 */
public class PurchasingLogic {
    private static final String ORDERS = "orders";
    private static final String REWARD_DONE = "reward_done";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sp_purchasing", Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        return prefs(SPGameSdk.GAME_SDK.getApplication());
    }

    public void saveOrder(Map<String, Object> order) {
        JsonObject entry = new Gson().toJsonTree(order).getAsJsonObject();
        entry.addProperty("uid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication()));
        entry.addProperty("orderTime", System.currentTimeMillis());
        JsonArray orders = without(entry.get("flow_order_id").getAsString());
        orders.add(entry);
        prefs().edit().putString(ORDERS, orders.toString()).apply();
    }

    public void saveOrderWithReceipt(Map<String, Object> order, String originalJson, String signature) {
        Map<String, Object> entry = new HashMap<>(order);
        entry.put("mOriginalJson", originalJson);
        entry.put("mSignature", signature);
        saveOrder(entry);
    }

    /** The stored orders, or null when there are none. */
    public JsonArray getPendingOrders() {
        JsonArray orders = without(null);
        return orders.size() == 0 ? null : orders;
    }

    public void removeOrder(String flowOrderId) {
        prefs().edit().putString(ORDERS, without(flowOrderId).toString()).apply();
    }

    private JsonArray without(String flowOrderId) {
        String stored = prefs().getString(ORDERS, "");
        JsonArray orders = new JsonArray();
        if (TextUtils.isEmpty(stored)) {
            return orders;
        }
        for (JsonElement order : JsonParser.parseString(stored).getAsJsonArray()) {
            if (!TextUtils.equals(order.getAsJsonObject().get("flow_order_id").getAsString(), flowOrderId)) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** The stored orders as JSON, or "" when there are none. */
    public String getLocalPayData(Context context) {
        JsonArray orders = getPendingOrders();
        return orders == null ? "" : orders.toString();
    }

    /** The store's public key that signs purchases, from the init answer. */
    public String getPublicKey(Context context) {
        return SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getDefray_key();
    }

    /** Hands the paid order to the presenter, which keeps it and sends it; the answer removes it. */
    public void uploadPurchase(Map<String, Object> info) {
        OrderInfo order = new OrderInfo();
        order.flowOrderId = (String) info.get("flow_order_id");
        order.sdkOrderId = (String) info.get("sdk_order_id");
        order.token = (String) info.get("token");
        order.productId = (String) info.get("product_id");
        order.originalJson = (String) info.get("mOriginalJson");
        order.signature = (String) info.get("mSignature");
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().uploadPurchase(order, false);
    }

    /** The role to report for the pre-registration reward, or null when none is due. */
    public Map<String, Object> getPendingRoleInfo() {
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        String reward = CacheUtil.getInstance().getString("registerRewardfile", "rewardfile_key", SPGameSdk.GAME_SDK.getApplication());
        if (roleInfo == null || !TextUtils.equals("Y", reward) || prefs().getBoolean(REWARD_DONE, false)) {
            return null;
        }
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", roleInfo.getRole_id());
        role.put("role_name", roleInfo.getRole_name());
        role.put("server_id", roleInfo.getServer_id());
        role.put("server_name", roleInfo.getServer_name());
        return role;
    }

    /** The reward was granted: its report is no longer sent. */
    public void stop() {
        prefs().edit().putBoolean(REWARD_DONE, true).apply();
    }
}
