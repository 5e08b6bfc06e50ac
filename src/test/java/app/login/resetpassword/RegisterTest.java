/*
 * Robolectric tests of the login screen's register and forgotten-password fragments, run against
 * the test servers of the Servers rule. Each test starts the game through Screens, asks for login
 * as Unity would, follows a link to a fragment, then types and taps like a player. open reaches a
 * fragment, and rejected checks a refused sign-up by its toast. loggedIn checks what a successful
 * login leaves behind: the Unity message, the server session, the saved username, the AppsFlyer
 * event and the closed screen.
 */
package app.login.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Servers.register;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import app.sdk.core.logic.token.TokenLogic;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.login.AgreementActivity;
import com.zaldenia.sdk.model.user.SettingDataAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import testsupport.Screens;
import testsupport.Servers;

/** Register (with the agreement screen) and reset password by emailed code, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own Servers. servers.sdk is
     * both the state the tests read and the lock that tap holds.
     */
    @Rule
    public final Servers servers = new Servers();

    /** The game starts, Unity inits and asks for login; the login screen opens, then the one its link opens. */
    static Activity open(int link, int field) throws Exception {
        Activity game = Screens.initGame();
        // Login is asked for through the Unity bridge, so the flow under test is the one a Unity
        // game triggers.
        ValroVanSdkBridge.valrovanLogin();
        Activity login = Screens.next(game);
        login.findViewById(link).performClick();
        // The fragment is swapped in asynchronously, hence the wait for its field. The returned
        // activity is still the login screen, which hosts every fragment.
        assertTrue(Servers.await(() -> login.findViewById(field) != null));
        return login;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A player's tap; the server (locked while held) answers after the loading dialog has drawn, as over a network. */
    void tap(View view) {
        synchronized (servers.sdk) {
            view.performClick();
            // Runs the main looper's queued work for 100 ms of looper time while the lock is still
            // held, so the click's own UI work happens before the answer.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static void toast(Activity screen, int message) {
        // Only the newest toast is compared, so a matching toast left from an earlier step would
        // pass at once; rejected resets the shadow first for that reason.
        assertTrue(Servers.await(() -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** After the one-second loading dialog, the game hears success, the session is live and saved, the screen closes. */
    void loggedIn(Activity login, String email, String afLogin) {
        // Lets the one-second loading dialog run out in looper time before the outcome is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String success = Servers.unity("onLoginSuccess");
        assertNotNull(success);
        TokenLogic tokens = SPGameSdk.GAME_SDK.getTokenLogic();
        // The Unity message is the assertion's text, so a failure shows what Unity received.
        assertTrue(success, success.contains(tokens.getUuid(login)));
        assertTrue(servers.sdk.isLoggedIn(tokens.getUuid(login), tokens.getLoginToken(login)));
        assertEquals(email, SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(login).get("username"));
        boolean tracked = false;
        for (Pair<String, Map<String, Object>> event : AppsFlyerLib.EVENTS) {
            // Any af_login event whose af_content names the flow counts, such as "register" for
            // sign-up and "forget" for the reset.
            tracked |= event.first.equals("af_login") && afLogin.equals(event.second.get("af_content"));
        }
        assertTrue(tracked);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerAfterReadingTheAgreementLogsIn() throws Exception {
        Activity login = open(R.id.tv_register, R.id.tv_signUp);

        login.findViewById(R.id.tv_user_agreement).performClick();
        Activity agreement = Screens.follow(login);
        assertTrue(agreement instanceof AgreementActivity);
        WebView page = agreement.findViewById(R.id.tv_content);
        // The agreement page loads asynchronously, so the test waits until the WebView's last URL
        // ends in files/policy.html.
        assertTrue(Servers.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("files/policy.html")));
        View title = agreement.findViewById(R.id.tv_title);
        // Three taps on the title start the settings-data screen; the shadow records the start
        // without opening that screen.
        title.performClick();
        title.performClick();
        title.performClick();
        assertEquals(SettingDataAct.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        agreement.findViewById(R.id.fl_back).performClick();
        assertTrue(agreement.isFinishing());

        // Back on the register fragment of the same login screen, a valid email and a
        // seven-character password pass every check.
        type(login, R.id.et_email, "new@example.com");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.tv_signUp).performClick();
        loggedIn(login, "new@example.com", "register");
        // A successful registration raises the device's register count from 0 to 1.
        assertEquals(1, SPGameSdk.GAME_SDK.getTokenLogic().getRegisterCount(login));
    }

    void rejected(Activity login, String email, String password, int message) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        ShadowToast.reset();
        login.findViewById(R.id.tv_signUp).performClick();
        toast(login, message);
        // The sign-up button must be enabled again after each refusal, so the next attempt can be
        // tapped.
        assertTrue(login.findViewById(R.id.tv_signUp).isEnabled());
    }

    @Test
    public void eachRegisterRuleStopsTheRequest() throws Exception {
        Activity login = open(R.id.tv_register, R.id.tv_signUp);
        rejected(login, "", "secret1", R.string.sp_error_email_empty);
        rejected(login, "new@", "secret1", R.string.sp_error_email_invalid);
        rejected(login, "new@example.com", "", R.string.sp_error_password_empty);
        // Five characters are refused, while the seven of secret1 are accepted elsewhere.
        rejected(login, "new@example.com", "12345", R.string.error_password_l);
        // The box starts drawn as accepted; one tap draws it refused, and sign-up is refused.
        View box = login.findViewById(R.id.cb_agree);
        assertEquals(R.drawable.sp_checked, shadowOf(box.getBackground()).getCreatedFromResId());
        box.performClick();
        assertEquals(R.drawable.sp_checkbox, shadowOf(box.getBackground()).getCreatedFromResId());
        rejected(login, "new@example.com", "secret1", R.string.sp_register_agree_error);
        // A second tap draws the box as accepted again for the cases below.
        box.performClick();

        // One registration a day, and no more after the most this device may make.
        TokenLogic tokens = SPGameSdk.GAME_SDK.getTokenLogic();
        // A registration saved as now blocks another one on the same day.
        tokens.saveRegisterTime(login, System.currentTimeMillis());
        rejected(login, "new@example.com", "secret1", R.string.register_error);
        // Two days back clears the daily rule, so only the count above the maximum refuses this
        // attempt.
        tokens.saveRegisterTime(login, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        tokens.saveRegisterCount(login, tokens.getMaxRegisterCount(login) + 1);
        rejected(login, "new@example.com", "secret1", R.string.register_error);

        // A taken email: the server's answer.
        tokens.saveRegisterCount(login, 0);
        register(login, "ann@example.com", "secret1");
        rejected(login, "ann@example.com", "secret1", R.string.sp_code_20003);
        // A refused registration is not counted.
        assertEquals(0, tokens.getRegisterCount(login));
    }

    @Test
    public void resetByEmailedCodeLogsInWithTheNewPassword() throws Exception {
        Activity login = open(R.id.iv_forget_psw, R.id.tv_submit);
        register(login, "ann@example.com", "secret1");
        type(login, R.id.et_email, "ann@example.com");
        login.findViewById(R.id.tv_submit).performClick();
        // The loading dialog runs out first; then the test waits for the code fragment.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Servers.await(() -> login.findViewById(R.id.tv_code_resend) != null));
        // The code the test server recorded as mailed for this address.
        String first = servers.sdk.emailedCode("ann@example.com");
        assertNotNull(first);

        // Resend after the 60 s timer: a new code is mailed.
        View resend = login.findViewById(R.id.tv_code_resend);
        // The resend view stays disabled for 60 seconds of looper time.
        assertFalse(resend.isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        ShadowToast.reset();
        // Tapped under the lock, so the server answers only after the click's UI work is done.
        tap(resend);
        assertTrue(Servers.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(first.equals(servers.sdk.emailedCode("ann@example.com")));
        // A successful resend restarts the countdown.
        assertFalse(resend.isEnabled()); // counting down again

        type(login, R.id.et_password, "newpass1");
        login.findViewById(R.id.tv_submit).performClick();
        // With no code typed, the screen refuses with its own empty-code toast.
        toast(login, R.string.sp_error_code_empty);
        type(login, R.id.et_code, "wrong");
        tap(login.findViewById(R.id.tv_submit));
        // A wrong code gets the server's refusal, shown as sp_code_20004, and the running
        // countdown is not cut short.
        toast(login, R.string.sp_code_20004);
        assertFalse(resend.isEnabled());

        // The latest mailed code logs in with the new password.
        type(login, R.id.et_code, servers.sdk.emailedCode("ann@example.com"));
        tap(login.findViewById(R.id.tv_submit));
        loggedIn(login, "ann@example.com", "forget");
    }
}
