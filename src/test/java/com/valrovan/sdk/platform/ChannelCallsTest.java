package com.valrovan.sdk.platform;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.SdkServer;
import testsupport.Screens;
import testsupport.Servers;

/** Job 6: the role report, the game's events and the invite code from the clipboard, after a guest login. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCallsTest {
    @Rule
    public final Servers servers = new Servers();

    @Before
    public void freshClients() {
        // The SDK's singletons outlive a test method; their clients would still call the last server.
        SPGameSdk.GAME_SDK.spGameSdkLogic = null;
        SPGameEvent.SPEVENT.spGameEventLogic = null;
        AppsFlyerLib.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
    }

    @Test
    public void roleReportReachesServerAndCallback() throws Exception {
        loginAsGuest();
        ValroVanSdkBridge.valrovanSetRoleData(role("2"));
        ValroVanSdkBridge.valrovanSetRoleData(role("1"));
        assertTrue(Servers.await(() -> logged("ZaldeNia-创角上报成功")));
        // Type "2" is kept but not reported; "1" is reported as the SDK's create-role type 2.
        assertEquals(1, servers.sdk.roleReports.size());
        JsonObject report = servers.sdk.roleReports.get(0);
        assertEquals("2", report.get("type").getAsString());
        assertEquals("r1", report.get("role_id").getAsString());
        assertEquals("5", report.get("role_level").getAsString());
        assertTrue(Servers.await(() -> serverEvent("af_createrole") != null));

        servers.sdk.appKey = "another-key";
        ValroVanSdkBridge.valrovanSetRoleData(role("3"));
        assertTrue(Servers.await(() -> logged("ZaldeNia-进服上报失败")));
    }

    @Test
    public void eventsReachTrackersAndServerButAnIncompletePurchaseIsRejected() throws Exception {
        loginAsGuest();
        // The login's own event, sent before any role is set.
        assertTrue(Servers.await(() -> serverEvent("af_login") != null));
        ValroVanSdkBridge.valrovanSetRoleData(role("3"));
        ValroVanSdkBridge.valrovanInvokeMethod("afPurchase",
                "{\"revenueValue\":\"4.99\",\"af_order_id\":\"o1\",\"contentType\":\"gems\",\"contentId\":\"g1\",\"currencyValue\":\"\"}");
        assertEquals("追踪收入=货币类型不能为空，检查货币类型传值", ShadowToast.getTextOfLatestToast());
        ValroVanSdkBridge.valrovanInvokeMethod("afLevelAchieved", "{\"level\":\"6\"}");

        assertTrue(Servers.await(() -> serverEvent("af_level_achieved") != null));
        JsonObject level = serverEvent("af_level_achieved");
        assertTrue(level.get("event_value").getAsString().contains("\"af_level\":\"6\""));
        assertEquals("r1", level.get("role_id").getAsString());
        assertTrue(FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.first.equals("level_up")));
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.first.equals("af_level_achieved")));
        assertFalse(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.first.equals("af_purchase")));
        assertEquals(null, serverEvent("af_purchase"));
    }

    @Test
    public void inviteCodeOnTheClipboardIsBoundAtANewPlayersLogin() throws Exception {
        Method create = SdkServer.class.getDeclaredMethod("create", int.class, String.class);
        create.setAccessible(true);
        create.invoke(servers.sdk, 1, "inviter");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "SP&100001&Game"));

        loginAsGuest();
        assertTrue(Servers.await(() -> servers.sdk.points("100001") == servers.sdk.inviteReward));
        assertTrue(Servers.await(() -> clipboard.getPrimaryClip().getItemAt(0).getText().length() == 0));
    }

    private void loginAsGuest() throws Exception {
        Activity game = Screens.launch();
        ValroVanSdkBridge.valrovanInit();
        assertNotNull(Servers.unity("onInitSuccess"));
        ValroVanSdkBridge.valrovanLogin();
        Servers.await(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null
                || shadowOf(game).peekNextStartedActivity() != null);
        Screens.follow(game).findViewById(R.id.tv_freePlay).performClick();
        // The login screen finishes once its answer is in and its one-second wait is over.
        assertTrue(Servers.await(() -> {
            ShadowLooper.idleMainLooper(200, MILLISECONDS);
            synchronized (UnityPlayer.RECEIVED) {
                return UnityPlayer.RECEIVED.stream().anyMatch(m -> m[1].equals("onLoginSuccess"));
            }
        }));
    }

    private static String role(String type) {
        return "{\"type\":\"" + type + "\",\"roleid\":\"r1\",\"rolename\":\"Hero\",\"level\":\"5\","
                + "\"server_id\":\"s1\",\"server_name\":\"One\"}";
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("ZaldeNiaPlatform").stream().anyMatch(l -> l.msg.equals(message));
    }

    private JsonObject serverEvent(String name) {
        synchronized (servers.sdk) {
            return servers.sdk.events.stream().filter(e -> e.get("event_name").getAsString().equals(name))
                    .findFirst().orElse(null);
        }
    }
}
