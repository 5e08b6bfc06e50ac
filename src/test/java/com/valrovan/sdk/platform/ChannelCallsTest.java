/*
 * Tests the bridge calls Unity makes after a guest login: role reports, tracked events and the
 * invite code. Each test logs in through Screens.loginAsGuest, calls ValroVanSdkBridge, and then
 * polls with Servers.await. It checks the fake SDK server's records, the platform's log lines, or
 * the AppsFlyer and Firebase event lists. Those lists are static and are emptied before each test.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.loginAsGuest;
import static testsupport.Screens.role;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.unityplugins.ValroVanSdkBridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Servers;

/** The role report, the game's events and the invite code from the clipboard, after a guest login. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCallsTest {
    @Rule
    public final Servers servers = new Servers();

    @Before
    public void freshClients() {
        AppsFlyerLib.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
    }

    @Test
    public void roleReportReachesServerAndCallback() throws Exception {
        loginAsGuest();
        ValroVanSdkBridge.valrovanSetRoleData(role("2"));
        ValroVanSdkBridge.valrovanSetRoleData(role("1"));
        // The create-role report has finished once the platform logs this exact line under its
        // tag.
        assertTrue(Servers.await(() -> logged("ZaldeNia-创角上报成功")));
        // Type "2" is kept but not reported; "1" is reported as the SDK's create-role type 2.
        assertEquals(1, servers.sdk.roleReports.size());
        JsonObject report = servers.sdk.roleReports.get(0);
        assertEquals("2", report.get("type").getAsString());
        assertEquals("r1", report.get("role_id").getAsString());
        assertEquals("5", report.get("role_level").getAsString());
        // extra_params is itself a JSON string, so it is parsed again to reach deviceInfo.
        String device = JsonParser.parseString(report.get("extra_params").getAsString()).getAsJsonObject().get("deviceInfo").getAsString();
        // deviceInfo is split on "|", and its ninth field (index 8) must be the device model.
        assertEquals(Build.MODEL, device.split("\\|")[8]);
        assertTrue(Servers.await(() -> serverEvent("af_createrole") != null));

        // After the server's app key is changed, the next report, of type "3", must be logged as a
        // failure.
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
        // currencyValue is empty, so the purchase is refused with a toast; no af_purchase reaches
        // AppsFlyer or the server, as checked at the end.
        ValroVanSdkBridge.valrovanInvokeMethod("afPurchase",
                "{\"revenueValue\":\"4.99\",\"af_order_id\":\"o1\",\"contentType\":\"gems\",\"contentId\":\"g1\",\"currencyValue\":\"\"}");
        assertEquals("追踪收入=货币类型不能为空，检查货币类型传值", ShadowToast.getTextOfLatestToast());
        ValroVanSdkBridge.valrovanInvokeMethod("afLevelAchieved", "{\"level\":\"6\"}");

        assertTrue(Servers.await(() -> serverEvent("af_level_achieved") != null));
        JsonObject level = serverEvent("af_level_achieved");
        assertTrue(level.get("event_value").getAsString().contains("\"af_level\":\"6\""));
        // The event carries the id of the role set above.
        assertEquals("r1", level.get("role_id").getAsString());
        // The same level event reaches Firebase under the name level_up.
        assertTrue(FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.first.equals("level_up")));
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.first.equals("af_level_achieved")));
        assertFalse(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.first.equals("af_purchase")));
        assertEquals(null, serverEvent("af_purchase"));
    }

    @Test
    public void inviteCodeOnTheClipboardIsBoundAtANewPlayersLogin() throws Exception {
        servers.sdk.create(1, "inviter");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The invite code sits on the clipboard between "&" separators; the player it names,
        // 100001, is the one whose points are checked below.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "SP&100001&Game"));

        loginAsGuest();
        // Binding is done once the inviter's points equal the server's invite reward; the
        // clipboard must then be emptied.
        assertTrue(Servers.await(() -> servers.sdk.points("100001") == servers.sdk.inviteReward));
        assertTrue(Servers.await(() -> clipboard.getPrimaryClip().getItemAt(0).getText().length() == 0));
    }

    /**
     * True only if the ZaldeNiaPlatform tag has a log line equal to the whole message.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("ZaldeNiaPlatform").stream().anyMatch(l -> l.msg.equals(message));
    }

    /**
     * Returns the first server event with this name, or null; it locks servers.sdk because the
     * server thread adds to the list.
     */
    private JsonObject serverEvent(String name) {
        synchronized (servers.sdk) {
            return servers.sdk.events.stream().filter(e -> e.get("event_name").getAsString().equals(name))
                    .findFirst().orElse(null);
        }
    }
}
