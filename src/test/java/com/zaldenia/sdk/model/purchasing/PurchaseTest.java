/*
 * Drives the payment path end to end through the Unity bridge against the test servers. play logs
 * in as a guest and reports a role. buy starts a pay call, steps the main looper until the
 * purchasing screen has its billing object, then posts a store purchase tied to the new order by
 * its sdk_order_id. The tests read the server's stored orders through order(), the game's messages
 * through heard() and the store's remaining purchases through owned(). requestsInline swaps
 * RxJava's IO scheduler for the immediate one, and resetRequests undoes that after every test so
 * no test inherits it.
 */
package com.zaldenia.sdk.model.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import sdk.login.fragment.WaitingFragment;
import testsupport.Screens;
import testsupport.Servers;

/** Unity's pay call, the purchasing screen, the order, billing, the receipt upload, the result; lost orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The rule's sdk server holds the orders, role reports and signing key that these tests read.
     */
    @Rule
    public final Servers servers = new Servers();

    Activity game;

    /** The game starts, the player logs in as a guest, the game enters the server with a level-5 role and plays on. */
    void play() throws Exception {
        game = Screens.loginAsGuest();
        ValroVanSdkBridge.valrovanSetRoleData(Screens.role("3"));
        // Waits until the role report reaches the server, then idles the main looper four seconds
        // so the steps left pending after login and the role report run.
        assertTrue(Servers.await(() -> !servers.sdk.roleReports.isEmpty()));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    /**
     * Unity pays for the sku; the purchasing screen opens and creates the order; the player then buys it in the
     * store, which hands over the purchase for that order, signed with the server's key or not.
     */
    PurchasingActivity buy(String sku, boolean signed) throws Exception {
        ValroVanSdkBridge.valrovanPay("{\"order_id\":\"g1\",\"cp_goodName\":\"Gems\",\"gold\":\"99\",\"ext\":\"x\",\"config\":{\"sku\":\"" + sku + "\"}}");
        assertTrue(Servers.await(() -> shadowOf(game).peekNextStartedActivity() != null));
        PurchasingActivity screen;
        synchronized (servers.sdk) { // the server answers the order once the screen is up
            screen = (PurchasingActivity) Screens.follow(game);
        }
        // Until the order's answer arrives, the main content shows a WaitingFragment.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.sp_main_content) instanceof WaitingFragment);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time and sleeps 5 ms when none are queued. It stops as
        // soon as billing is set, so the purchase posted below is not handled ahead of it; after
        // 10 000 ms the assertion fails.
        for (long end = System.currentTimeMillis() + 10_000; screen.billing == null; ) { // step to the order's answer
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        String json = new JSONObject().put("orderId", "GPA." + servers.sdk.orders.size()).put("productId", sku).put("purchaseToken", "tok-" + sku)
                .put("obfuscatedProfileId", order().get("sdk_order_id").getAsString()).put("acknowledged", false).toString();
        // An unsigned purchase is signed over the JSON plus a trailing space, so the signature
        // does not match the JSON the purchase carries.
        Purchase purchase = new Purchase(json, servers.sdk.signReceipt(signed ? json : json + " "));
        // bought in the store's flow, after billing's start looked for purchases already owned
        new Handler(Looper.getMainLooper()).post(() -> BillingClient.queuePurchase(purchase));
        return screen;
    }

    /** The newest order the server holds. */
    JsonObject order() {
        synchronized (servers.sdk) {
            Map.Entry<String, JsonObject> newest = null;
            // Keeps the last entry in the map's iteration order as the newest. With no orders,
            // newest stays null and the next line throws NullPointerException.
            for (Map.Entry<String, JsonObject> entry : servers.sdk.orders.entrySet()) newest = entry;
            // Copies the order before adding sdk_order_id, so the server's stored order is left
            // unchanged.
            JsonObject order = newest.getValue().deepCopy();
            order.addProperty("sdk_order_id", newest.getKey());
            return order;
        }
    }

    /**
     * Counts the messages Unity received whose method field, at index 1, equals the name, locking
     * the list as every reader of it here does.
     */
    long heard(String method) {
        synchronized (UnityPlayer.RECEIVED) {
            return UnityPlayer.RECEIVED.stream().filter(m -> m[1].equals(method)).count();
        }
    }

    /** From here on the SDK's requests run to their end before the call that sends them returns. */
    static void requestsInline() {
        // Every request scheduled on RxJava's IO scheduler then runs on the calling thread. A
        // failed upload or a consumed purchase is therefore settled before the test checks it.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void resetRequests() {
        // Removes the immediate-scheduler hook, so a later test gets the normal IO scheduler
        // again.
        RxJavaHooks.reset();
    }

    static boolean owned(String token) {
        // Asks a fresh billing client for the in-app purchases still held; a token missing from
        // the list has been consumed.
        for (Purchase p : BillingClient.newBuilder(null).build().queryPurchases("inapp").getPurchasesList()) {
            if (p.getPurchaseToken().equals(token)) return true;
        }
        return false;
    }

    @Test
    public void paidPurchaseReachesTheServerAndTheGame() throws Exception {
        play();
        PurchasingActivity screen = buy("gems_99", true);
        assertEquals("{\"amount\":0,\"payIdentify\":\"zaldenia\"}", Servers.unity("onPaySuccess"));
        // The server's copy of the order must become paid and record the store order GPA.1, the
        // game's order g1, the sku, the role r1 and pay type "2".
        assertTrue(Servers.await(() -> order().get("paid").getAsBoolean()));
        JsonObject order = order();
        assertEquals("GPA.1", order.get("flow_order_id").getAsString());
        assertEquals("g1", order.get("game_order_id").getAsString());
        assertEquals("gems_99", order.get("goods_id").getAsString());
        assertEquals("r1", order.get("game_role_id").getAsString());
        assertEquals("2", order.get("pay_type").getAsString());
        // After success, the screen is closing and the purchase has been consumed.
        assertTrue(screen.isFinishing());
        assertFalse(owned("tok-gems_99"));

        // A second purchase: each receipt goes up as itself, not as a lost-order resend, and none stays stored.
        buy("gems_199", true);
        // Waits both for the second order to be paid and for a second onPaySuccess, so the checks
        // below see both purchases.
        assertTrue(Servers.await(() -> order().get("paid").getAsBoolean() && heard("onPaySuccess") == 2));
        assertEquals("GPA.2", order().get("flow_order_id").getAsString());
        for (JsonObject paid : servers.sdk.orders.values()) assertFalse(paid.get("resent").getAsBoolean());
        // Pending orders must go back to null once both receipts are through.
        assertTrue(Servers.await(() -> SPGameSdk.GAME_SDK.getPurchasingLogic().getPendingOrders() == null));
        assertEquals(0, heard("onPayFailure"));
    }

    @Test
    public void unpaidPurchaseClosesTheScreenAndFails() throws Exception {
        play();
        // Pay data with no order id and no sku fails at once: the game hears onPayFailure with
        // code -203.
        ValroVanSdkBridge.valrovanPay("{\"gold\":\"99\"}");
        assertEquals("{\"code\":-203,\"msg\":\"Order failed\"}", Servers.unity("onPayFailure"));

        // A complete pay call whose purchase never arrives: the purchasing screen closes on its
        // own with a "User canceled" toast.
        ValroVanSdkBridge.valrovanPay("{\"order_id\":\"g2\",\"cp_goodName\":\"Gems\",\"gold\":\"99\",\"ext\":\"\",\"config\":{\"sku\":\"gems_99\"}}");
        assertTrue(Servers.await(() -> shadowOf(game).peekNextStartedActivity() != null));
        Activity screen = Screens.follow(game);
        assertTrue(Servers.await(screen::isFinishing));
        assertEquals("User canceled", ShadowToast.getTextOfLatestToast());
        // After the screen is destroyed, the log must hold the tagged message. Two onPayFailure
        // messages arrive in all, one per pay call, and the order stays unpaid.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        assertTrue(ShadowLog.getLogsForTag("ZaldeNiaPlatform").stream().anyMatch(l -> l.msg.equals("ZaldeNia-支付失败")));
        assertEquals(2, heard("onPayFailure"));
        assertFalse(order().get("paid").getAsBoolean());
        assertTrue(UnityPlayer.RECEIVED.stream().noneMatch(m -> m[1].equals("onPaySuccess")));
    }

    @Test
    public void badSignatureIsNotUploaded() throws Exception {
        play();
        // With payState 3, the purchasing screen comes up as a PurchasingDialogAct and the order
        // records pay type "3".
        servers.sdk.payState = 3;
        PurchasingActivity screen = buy("gems_bad", false);
        assertTrue(screen instanceof PurchasingDialogAct);
        assertEquals("3", order().get("pay_type").getAsString());
        // Inline requests plus one main-looper idle let the posted purchase, and anything it
        // sends, run to their end. The mismatched signature then leaves the order unpaid and the
        // purchase unconsumed.
        requestsInline();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(order().get("paid").getAsBoolean());
        assertTrue(owned("tok-gems_bad"));
    }

    @Test
    public void lostOrderIsResentWhenTheGameComesBack() throws Exception {
        play();
        // The API server's port is read before the server stops, so start reopens the same address
        // the SDK is configured with.
        int port = URI.create(ConfigManager.CONFIG_MANAGER.getSdkParam().apiServer).getPort();
        buy("gems_99", true);
        servers.sdk.stop(); // the connection drops before the receipt is uploaded
        requestsInline();
        // With the server down the purchase is still consumed, yet the order stays unpaid and the
        // game hears no success.
        assertTrue(Servers.await(() -> !owned("tok-gems_99")));
        RxJavaHooks.reset();
        servers.sdk.start(port);
        assertFalse(order().get("paid").getAsBoolean());
        assertTrue(UnityPlayer.RECEIVED.stream().noneMatch(m -> m[1].equals("onPaySuccess")));

        // Restarting the game's activity sends the lost receipt again. The same order becomes paid
        // with store id GPA.1 and is flagged as resent, and the game hears success.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(game);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(Servers.await(() -> order().get("paid").getAsBoolean()));
        assertEquals("GPA.1", order().get("flow_order_id").getAsString());
        assertTrue(order().get("resent").getAsBoolean());
        assertNotNull(Servers.unity("onPaySuccess"));
    }

    @Test
    public void preRegistrationRewardReachesTheGame() throws Exception {
        play();
        // A pre-registration reward is an owned purchase with product prereg and an empty
        // signature, queued before the game asks for it.
        String json = new JSONObject().put("productId", "prereg").put("purchaseToken", "reg-1").toString();
        BillingClient.queuePurchase(new Purchase(json, ""));
        ValroVanSdkBridge.valrovanInvokeMethod("registeredReward", "");
        // The answer comes through the compat callback with isRegRewardSuc "1", and the reward's
        // purchase is then consumed.
        assertEquals("{\"platform\":\"zaldenia\",\"tag\":\"ZaldeNiaPlatform\",\"method\":\"registeredReward\","
                + "\"data\":{\"isRegRewardSuc\":\"1\"}}", Servers.unity("onCompatCallback"));
        assertFalse(owned("reg-1"));
    }
}
