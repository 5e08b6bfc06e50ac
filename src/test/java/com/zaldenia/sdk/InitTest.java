/*
 * Drives the game's init call through ValroVanSdkBridge against local test servers, then checks
 * three things: what the game hears through Servers.unity, which screen opens next, and what the
 * SDK stores. Each test starts from the game activity that start launches. Before the bridge call,
 * a test sets fields on the SDK server held by the Servers rule (status, forceUpdate, notice, apk)
 * to choose the case. The cases are a plain success with a repeat init while still logged out, a
 * ban, a forced update through download and install, network and server failures with their
 * request counts, and a notice after login followed by a session the server no longer knows.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import app.dialog.update.UpdateTipsFragment;

import com.appsflyer.AppsFlyerLib;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;
import com.zaldenia.sdk.model.update.UpdateDownloadActivity;
import com.zaldenia.sdk.model.user.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.Screens;
import testsupport.Servers;

/** The game's init call, through the fusion layer and the channel to the SDK's init and its answers. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Holds the SDK server. Tests change its fields before the bridge call, so the request made by
     * that call meets the chosen case.
     */
    @Rule
    public final Servers servers = new Servers();
    Activity game;

    @Before
    public void start() throws Exception {
        // Each test gets a fresh game activity. It serves as the context for token lookups and as
        // the screen from which Screens.next finds the activity the SDK opens.
        game = Screens.launch();
    }

    /**
     * Sends a whole back press (down, then up) and reports whether the activity began finishing.
     * The tests expect false on the forbid, update and notice screens.
     */
    static boolean pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    @Test
    public void initReachesTheServerAndTheGameHearsSuccess() {
        // With no saved session, the first init has to reach the server before onInitSuccess is
        // sent.
        ValroVanSdkBridge.valrovanInit();
        assertNotNull(Servers.unity("onInitSuccess"));
        // Kept so the token from the second init can be compared against it.
        String accessToken = SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(game);
        String uid = SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(game).getUid();
        assertFalse(uid.isEmpty());
        // The AppsFlyer events are recorded as pairs whose first element is the event name.
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.first.equals("sdk_install")));

        // Not logged in yet: the next init asks the server again, sending the device uid it saved.
        ValroVanSdkBridge.valrovanInit();
        // Servers.await polls until the condition holds, which waits out the second init's
        // asynchronous answer. A non-empty token that differs from the first shows the server
        // issued a new one.
        assertTrue(Servers.await(() -> !SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(game).isEmpty()
                && !accessToken.equals(SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(game))));
        // The device uid is the same after both inits.
        assertEquals(uid, SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(game).getUid());
    }

    @Test
    public void banShowsTheForbidScreenAndNoSuccess() throws Exception {
        // The server answers init with status 2, and the next screen the SDK opens is expected to
        // be ForbidDialog.
        servers.sdk.status = 2;
        ValroVanSdkBridge.valrovanInit();
        Activity banned = Screens.next(game);
        assertTrue(banned instanceof ForbidDialog);
        // Back leaves the ban screen open, and the game never hears init success.
        assertFalse(pressBack(banned));
        assertNull(Servers.unity("onInitSuccess"));
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndStartsItsInstall() throws Exception {
        // With forceUpdate at 1, init leads to the update screen instead of a success callback.
        servers.sdk.forceUpdate = 1;
        ValroVanSdkBridge.valrovanInit();
        Activity update = Screens.next(game);
        assertTrue(update instanceof UpdateActivity);
        // The update screen first shows UpdateTipsFragment in its main content container.
        assertTrue(((FragmentActivity) update).getSupportFragmentManager().findFragmentById(R.id.sp_main_content) instanceof UpdateTipsFragment);
        assertFalse(pressBack(update));

        // Update now finishes the tips screen and starts UpdateDownloadActivity. Robolectric only
        // records that intent, so the test builds the download activity from it by hand.
        update.findViewById(R.id.sp_btn_update_now).performClick();
        assertTrue(update.isFinishing());
        Intent download = shadowOf(update).getNextStartedActivity();
        assertEquals(UpdateDownloadActivity.class.getName(), download.getComponent().getClassName());
        Activity downloading = Robolectric.buildActivity(UpdateDownloadActivity.class, download).setup().get();
        // The download completes asynchronously, so the test waits until the download screen
        // starts its next activity, which is the install.
        assertTrue(Servers.await(() -> shadowOf(downloading).peekNextStartedActivity() != null));

        // Progress reads 100 once the whole file has arrived.
        assertEquals(100, ((ProgressBar) downloading.findViewById(R.id.sp_prog_download)).getProgress());
        Intent install = shadowOf(downloading).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI's authority is the app's package name, and the read-grant flag lets the
        // installer open it. Reading it through the content resolver returns exactly the bytes
        // served as servers.sdk.apk.
        assertEquals(game.getPackageName(), install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream apk = game.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(servers.sdk.apk, apk.readAllBytes());
        }
        // A forced update never reports init success to the game.
        assertNull(Servers.unity("onInitSuccess"));
    }

    @Test
    public void noNetworkFailsAtOnceAndServerErrorsFailAfterThreeRetries() throws Exception {
        // Counts every request the failing server receives, so the test can check how many tries
        // each call made.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 takes any free port. Every request gets a 500 with no body, and apiServer is
        // pointed at this server so the SDK's calls fail.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        ConfigManager.CONFIG_MANAGER.getSdkParam().apiServer = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        // The exact message the game must hear on init failure: code -201 with the localized
        // init-failure text.
        String failure = "{\"code\":-201,\"msg\":\"" + game.getString(R.string.lnfusion_platform_init_fail) + "\"}";
        try {
            ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // With no active network, init fails at once with the network toast, and the server
            // sees 0 requests.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            ValroVanSdkBridge.valrovanInit();
            assertEquals(failure, Servers.unity("onInitFailure"));
            assertEquals(game.getString(R.string.sp_network_dialog_message), ShadowToast.getTextOfLatestToast());
            assertEquals(0, requests.get());

            // With the network restored, the first try plus three retries make 4 requests before
            // the failure is reported.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Cleared so the next lookup cannot match the earlier failure message.
            UnityPlayer.RECEIVED.clear();
            ValroVanSdkBridge.valrovanInit();
            assertEquals(failure, Servers.unity("onInitFailure"));
            assertEquals(4, requests.get());

            // A login's own device init retries as itself, and the game hears a login failure.
            UnityPlayer.RECEIVED.clear();
            ValroVanSdkBridge.valrovanLogin();
            assertEquals("{\"code\":-202,\"msg\":\"" + game.getString(R.string.lnfusion_platform_login_fail) + "\"}",
                    Servers.unity("onLoginFailure"));
            // The login adds another 4 requests, 8 in all, and reports code -202 rather than the
            // init code.
            assertEquals(8, requests.get());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            failing.stop(0);
        }
    }

    @Test
    public void noticeAfterLoginOpensItsPageOnceAndA10008AsksForANewLogin() throws Exception {
        // With notice set on the server, a notice follows the login.
        servers.sdk.notice = true;
        ValroVanSdkBridge.valrovanInit();
        assertNotNull(Servers.unity("onInitSuccess"));
        ValroVanSdkBridge.valrovanLogin();
        Activity login = Screens.next(game);
        // Guest login. One second of main-looper time passes before onLoginSuccess is expected.
        login.findViewById(R.id.tv_freePlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotNull(Servers.unity("onLoginSuccess"));

        Activity notice = Screens.follow(login);
        assertTrue(notice instanceof NoticeDialog);
        // The dialog's WebView loads the notice page. Back leaves it open, and open_web closes it
        // and opens WebActivity on the activity page.
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.dialog_content)).getLastLoadedUrl().endsWith("/files/notice.html"));
        assertFalse(pressBack(notice));
        notice.findViewById(R.id.open_web).performClick();
        assertTrue(notice.isFinishing());
        Activity web = Screens.follow(notice);
        assertTrue(web instanceof WebActivity);
        assertTrue(((WebActivity) web).url.endsWith("/files/notice-activity.html"));
        // Opening the notice again starts no activity, so the notice is shown only once.
        SPGameSdk.GAME_SDK.openNotice(login);
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Logged in: the game's next init is answered at once from the stored session.
        String accessToken = SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(game);
        // Cleared so the assertions below see only this init's callback.
        UnityPlayer.RECEIVED.clear();
        ValroVanSdkBridge.valrovanInit();
        assertNotNull(Servers.unity("onInitSuccess"));
        // An unchanged token shows that no new server session was made.
        assertEquals(accessToken, SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(game));

        // After the game's logout the server knows no session: a request then gets 10008.
        ValroVanSdkBridge.valrovanLogout();
        assertNotNull(Servers.unity("onLogoutSuccess"));
        // Cleared so onLogoutSuccess below can only come from the expired-session dialog.
        UnityPlayer.RECEIVED.clear();
        // Sending role data makes a request with the dropped session, which opens
        // LoginTokenDialog. Submitting it finishes the dialog and sends onLogoutSuccess to the
        // game.
        ValroVanSdkBridge.valrovanSetRoleData(Screens.role("3"));
        Activity expired = Screens.next(game);
        assertTrue(expired instanceof LoginTokenDialog);
        expired.findViewById(R.id.tv_submit).performClick();
        assertTrue(expired.isFinishing());
        assertNotNull(Servers.unity("onLogoutSuccess"));
    }
}
