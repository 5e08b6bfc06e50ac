/*
 * Exercises the user center, reached through the Unity bridge after a guest login;
 * guestInUserCenter opens it and checks the guest label. settle polls a condition while idling the
 * main looper in 100 ms steps, so screens that wait a second before moving on get there. shown
 * reads the top fragment, text and type read and fill views by id, back pauses and resumes a
 * screen, and heard finds the game's last message for a method. The tests cover email binding,
 * password change, logout from the user center and from the game, and exit.
 */
package com.zaldenia.sdk.model.user;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.dialog.logout.LogoutDialogFragment;
import app.sdk.presenter.common.util.Md5Util;
import bindemail.ui.BindEmailFragment;
import bindemail.ui.SendCodeFragment;
import bindemail.ui.UnbindWarmFragment;
import sdk.account.bind.BindEmailActivity;

import com.unity3d.player.UnityPlayer;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import testsupport.Screens;
import testsupport.Servers;

/** The user center, email binding, password change, logout and exit. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The rule's sdk server issues the emailed codes and tracks the logins that the tests read
     * back.
     */
    @Rule
    public final Servers servers = new Servers();

    Activity game;

    /** The game starts and logs in as a guest on the login screen; then it opens the user center. */
    Activity guestInUserCenter() throws Exception {
        game = Screens.loginAsGuest();
        ValroVanSdkBridge.valrovanInvokeMethod("openUser", "");
        // follow builds the started user center screen; a guest's account label reads "Guest".
        Activity user = Screens.follow(game);
        assertEquals("Guest", text(user, R.id.tv_amountCenter));
        return user;
    }

    /** Lets the screens' one-second waits pass while the server answers. */
    static boolean settle(BooleanSupplier done) {
        // Each poll advances the main looper by 100 ms before asking again. The result is whatever
        // Servers.await reports, so callers assert it.
        return Servers.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    static Fragment shown(Activity activity) {
        // Idles the main looper first so pending fragment transactions are committed. The last
        // fragment in the manager's list is taken as the one on top, and an empty list throws
        // IndexOutOfBoundsException.
        ShadowLooper.idleMainLooper();
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The player comes back to the screen. */
    static void back(Activity activity) {
        // Pause then resume imitates the player returning. onPostResume is protected, hence the
        // reflective call.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume"); // resumes its fragments too
    }

    /** The last message the game received for the method (or the compat callback's method), or null. */
    static String heard(String method) {
        String found = null;
        synchronized (UnityPlayer.RECEIVED) {
            for (String[] m : UnityPlayer.RECEIVED) {
                // Keeps overwriting found, so the last matching message wins. A message matches by
                // its method field or by a payload that names the method, as compat callbacks do.
                if (m[1].equals(method) || m[2].contains("\"method\":\"" + method + "\"")) found = m[2];
            }
        }
        return found;
    }

    @Test
    public void userCenterThenEmailBindingTellsTheGame() throws Exception {
        Activity user = guestInUserCenter();
        String uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(user);
        // Three taps on the copy button put the uuid on the clipboard and start another activity.
        // follow builds it as the settings list, which has more than ten rows.
        for (int i = 0; i < 3; i++) user.findViewById(R.id.fb_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) user.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uuid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Activity settings = Screens.follow(user);
        assertTrue(((RecyclerView) settings.findViewById(R.id.settinglist_data)).getAdapter().getItemCount() > 10);

        // Binding an email as a guest begins with the unbind warning, then the send-code step,
        // then the code-and-password step once the server has answered.
        ValroVanSdkBridge.valrovanInvokeMethod("openEmailBind", "");
        Activity bind = Screens.follow(game);
        assertTrue(shown(bind) instanceof UnbindWarmFragment);
        bind.findViewById(R.id.tv_register).performClick();
        assertTrue(shown(bind) instanceof SendCodeFragment);
        type(bind, R.id.et_email, "ann@example.com");
        bind.findViewById(R.id.tv_submit).performClick();
        assertTrue(settle(() -> shown(bind) instanceof BindEmailFragment));
        // Types the code the server emailed for that address.
        type(bind, R.id.et_code, servers.sdk.emailedCode("ann@example.com"));
        type(bind, R.id.et_password, "secret1");
        bind.findViewById(R.id.tv_submit).performClick();
        back(bind); // away and back within the second the screen waits
        // While the screen waits out its second, the resend button stays disabled. Afterwards the
        // game hears isBindSuc "1" and the screen closes.
        assertFalse(bind.findViewById(R.id.tv_code_resend).isEnabled());
        assertTrue(settle(() -> heard("openEmailBind") != null));
        assertTrue(heard("openEmailBind").contains("\"isBindSuc\":\"1\""));
        assertTrue(bind.isFinishing());

        // isEmailBind answers isBind "1", and the resumed user center shows the bound address as
        // its label and in brackets.
        ValroVanSdkBridge.valrovanInvokeMethod("isEmailBind", "");
        assertTrue(heard("isEmailBind").contains("\"isBind\":\"1\""));
        back(user);
        assertEquals("ann@example.com", text(user, R.id.tv_amountCenter));
        assertEquals("(ann@example.com)", text(user, R.id.tv_email_accout));
    }

    @Test
    public void guestBindsFromLogoutTipsThenChangesPasswordAndLogsOut() throws Exception {
        Activity user = guestInUserCenter();
        String uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(user);
        String token = SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(user);
        // Logging out an unbound account shows the tips dialog, whose update-now button opens
        // BindEmailActivity.
        user.findViewById(R.id.tv_logoutAccount).performClick();
        LogoutDialogFragment tips = (LogoutDialogFragment) shown(user);
        tips.rootView.findViewById(R.id.sp_btn_update_now).performClick();
        Activity bind = Screens.follow(user);
        assertTrue(bind instanceof BindEmailActivity);
        type(bind, R.id.et_email, "bo@example.com");
        type(bind, R.id.et_password, "first1");
        EditText password = bind.findViewById(R.id.et_password);
        // Each tap on the eye toggles the password field between visible text and hidden password
        // input.
        bind.findViewById(R.id.iv_password_eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        bind.findViewById(R.id.iv_password_eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        // A code from no request of this screen: the server refuses it.
        type(bind, R.id.et_code, "123456");
        bind.findViewById(R.id.tv_submit).performClick();
        assertTrue(settle(() -> "error 20004".equals(ShadowToast.getTextOfLatestToast())));
        // Resending asks the server for a real code for the address. With that code the bind
        // succeeds and the screen closes.
        bind.findViewById(R.id.tv_code_resend).performClick();
        assertTrue(settle(() -> servers.sdk.emailedCode("bo@example.com") != null));
        type(bind, R.id.et_code, servers.sdk.emailedCode("bo@example.com"));
        type(bind, R.id.et_password, "first1");
        bind.findViewById(R.id.tv_submit).performClick();
        assertTrue(settle(bind::isFinishing));
        back(user);
        assertEquals("bo@example.com", text(user, R.id.tv_amountCenter));

        // The same row now opens password change. A wrong old password gives the sp_code_20002
        // toast and keeps the screen open.
        user.findViewById(R.id.tv_email_bind).performClick();
        Activity change = Screens.follow(user);
        type(change, R.id.et_old_pw, "wrong1");
        type(change, R.id.et_new_pw, "second2");
        change.findViewById(R.id.bt_submit).performClick();
        assertTrue(settle(() -> change.getString(R.string.sp_code_20002).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());
        type(change, R.id.et_old_pw, "first1");
        change.findViewById(R.id.bt_submit).performClick();
        assertTrue(settle(change::isFinishing));
        // The stored login data holds the MD5 of the new password, not the plain text.
        assertEquals(Md5Util.getMD5Str("second2"), SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(user).get("password"));

        // Bound now: logging out asks nothing, the server and the game hear of it.
        user.findViewById(R.id.tv_logoutAccount).performClick();
        // The game hears onLogoutSuccess, the server no longer accepts the guest's uuid and token,
        // and the user center closes.
        assertTrue(settle(() -> heard("onLogoutSuccess") != null));
        assertFalse(servers.sdk.isLoggedIn(uuid, token));
        assertTrue(user.isFinishing());
    }

    @Test
    public void gameLogsOutAndExits() throws Exception {
        Activity user = guestInUserCenter();
        String uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(user);
        String token = SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(user);
        // A logout started by the game ends the server session the same way. Afterwards openUser
        // leads to LoginActivity, and exit answers with onGameExit.
        ValroVanSdkBridge.valrovanLogout();
        assertTrue(settle(() -> heard("onLogoutSuccess") != null));
        assertFalse(servers.sdk.isLoggedIn(uuid, token));
        // Logged out: the user center now leads to the login screen.
        ValroVanSdkBridge.valrovanInvokeMethod("openUser", "");
        assertEquals("LoginActivity", Screens.follow(game).getClass().getSimpleName());
        ValroVanSdkBridge.valrovanExit();
        assertNotNull(Servers.unity("onGameExit"));
    }
}
