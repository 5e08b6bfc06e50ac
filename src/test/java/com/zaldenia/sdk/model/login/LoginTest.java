package com.zaldenia.sdk.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.login.resetpassword.LoginFragment;
import app.sdk.presenter.common.util.Md5Util;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.auto.AutoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.Screens;
import testsupport.Servers;

/** The game's login call, the login screens, the SDK server, the fusion login, the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final Servers servers = new Servers();
    Activity game;

    @Before
    public void freshProcess() throws Exception {
        game = Screens.initGame();
    }

    /** The game's login call; returns the screen it opens. */
    Activity gameLogin() throws Exception {
        UnityPlayer.RECEIVED.clear();
        ValroVanSdkBridge.valrovanLogin();
        return Screens.follow(game);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static LoginFragment form(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return (LoginFragment) ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.sp_main_content);
    }

    /** Logs in on the login screen; returns the game's onLoginSuccess message. */
    static String emailLogin(Activity login, String email, String password) {
        LoginFragment fragment = form(login, email, password);
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(Servers.await(() -> fragment.getLoginBean() != null));
        // The server has answered, but the loading dialog stays for a second.
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("loadDialog"));
        assertNull(Servers.unity("onLoginSuccess"));
        idle(1000);
        String success = Servers.unity("onLoginSuccess");
        assertTrue(login.isFinishing());
        return success;
    }

    /** The game starts again (the SDK's memory is fresh): its login opens the saved login's waiting screen. */
    Activity restartLogin() throws Exception {
        SPGameSdk.GAME_SDK.setLogin(false);
        return gameLogin();
    }

    /** The game starts again: the saved login runs on the waiting screen, which closes once the game has heard it. */
    Activity resumed() throws Exception {
        Activity auto = restartLogin();
        AutoActivity waiting = (AutoActivity) auto;
        idle(2000);
        assertTrue(Servers.await(() -> waiting.loginBean != null));
        idle(1000);
        assertTrue(auto.isFinishing());
        return auto;
    }

    /** Cancel on the waiting screen: the saved login is cleared and the login screen opens. */
    static Activity cancel(Activity auto) throws Exception {
        auto.findViewById(R.id.sp_btn_login_calcel_auto).performClick();
        return Screens.follow(auto);
    }

    @Test
    public void emailLoginReachesTheGameAndIsRemembered() throws Exception {
        Servers.register(game, "ann@example.com", "secret1");
        Servers.register(game, "bob@example.com", "secret2");
        emailLogin(gameLogin(), "bob@example.com", "secret2");
        Activity login = cancel(restartLogin());
        String success = emailLogin(login, "ann@example.com", "secret1");
        assertTrue(success, success.contains("\"account\":\"100001\""));
        assertTrue(servers.fusion.logins.containsKey("U2"));
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.first.equals("af_login")));
        assertTrue(SPGameSdk.GAME_SDK.isLogin);

        // Logged in: the game's next login call answers at once, with no screen.
        assertEquals(game, gameLogin());
        assertNotNull(Servers.unity("onLoginSuccess"));

        // The history: the last account first; the arrow lists both; delete one, pick the other.
        login = cancel(restartLogin());
        EditText email = login.findViewById(R.id.et_email);
        assertEquals("ann@example.com", email.getText().toString());
        login.findViewById(R.id.fl_email_more).performClick();
        LinearLayout list = login.findViewById(R.id.history_list);
        assertEquals(2, list.getChildCount());
        ((LinearLayout) list.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals(1, SPGameSdk.GAME_SDK.getAutoLoginLogic().getLoginData(game).getAsJsonArray("loginData").size());
        list.getChildAt(0).performClick();
        assertEquals("bob@example.com", email.getText().toString());
    }

    @Test
    public void rejectedInputAndServerRejection() throws Exception {
        Servers.register(game, "ann@example.com", "secret1");
        Activity login = gameLogin();
        form(login, "ann@example", "secret1");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.sp_error_email_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());

        LoginFragment fragment = form(login, "ann@example.com", "wrong");
        login.findViewById(R.id.tv_login).performClick();
        assertNotNull(Servers.unity("onLoginFailure"));
        assertEquals(login.getString(R.string.sp_code_20002), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
        assertFalse(login.isFinishing());
        assertNull(fragment.getLoginBean());
    }

    @Test
    public void facebookWithoutUserThenGuestLogin() throws Exception {
        Activity login = gameLogin();
        // The Facebook stand-in has no signed-in user: the login is called off and the button comes back.
        login.findViewById(R.id.iv_fb_login_new).performClick();
        Servers.await(() -> true);
        assertTrue(login.findViewById(R.id.iv_fb_login_new).isEnabled());
        assertNull(Servers.unity("onLoginSuccess"));

        login.findViewById(R.id.tv_freePlay).performClick();
        idle(1000);
        assertNotNull(Servers.unity("onLoginSuccess"));
        assertTrue(login.isFinishing());
        assertTrue(SPGameSdk.GAME_SDK.isLogin);
        assertEquals("tourist", SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(game).get("login_type"));
        assertEquals(Md5Util.getMD5Str("tourist"), SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(game).get("password"));

        // The guest's saved login is resumed at every start.
        for (int start = 0; start < 3; start++) {
            resumed();
            assertNotNull(Servers.unity("onLoginSuccess"));
        }
    }

    @Test
    public void autoLoginFromTheSavedSession() throws Exception {
        Servers.register(game, "ann@example.com", "secret1");
        String first = emailLogin(gameLogin(), "ann@example.com", "secret1");

        // The game starts again: the saved login runs on the waiting screen.
        Activity auto = resumed();
        assertEquals("ann@example.com", ((TextView) auto.findViewById(R.id.sp_txt_auto_account)).getText().toString());
        String again = Servers.unity("onLoginSuccess");
        assertNotNull(again);
        assertFalse(again.equals(first));

        // Cancel on the waiting screen: the login screen, and the saved login is gone.
        assertTrue(cancel(restartLogin()) instanceof LoginActivity);
        assertTrue(restartLogin() instanceof LoginActivity);

        // A saved login the server now rejects: back to the login screen with the message.
        SPGameSdk.GAME_SDK.getAutoLoginLogic().startAutoLogin(game, "ann@example.com", Md5Util.getMD5Str("old"), "login", "ann@example.com");
        SPGameSdk.GAME_SDK.mapLoginData = null;
        auto = gameLogin();
        idle(2000);
        Activity back = auto;
        assertTrue(Servers.await(() -> back.isFinishing()));
        assertTrue(Screens.follow(auto) instanceof LoginActivity);
        assertEquals("error 20002", ShadowToast.getTextOfLatestToast());

        // Opened with no saved login at all: the plain login is refused and the login screen opens.
        Activity empty = Robolectric.buildActivity(AutoActivity.class).setup().get();
        idle(2000);
        assertTrue(Servers.await(empty::isFinishing));
        assertTrue(Screens.follow(empty) instanceof LoginActivity);
    }
}
