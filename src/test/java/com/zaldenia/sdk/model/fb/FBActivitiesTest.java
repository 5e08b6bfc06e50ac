/*
 * Exercises the Facebook activities after a guest login with role data, both through
 * valrovanInvokeMethod and through their list screen. CallbackManager.setNextResult chooses what
 * the next Facebook dialog returns; it is reset to null before each test, and the first test shows
 * that a null result makes a share report 0. Answers reach the game as onCompatCallback messages,
 * which compat finds by method name before returning their data object. row and text lay out the
 * RecyclerView and read one row's views. The list holds three activities, share, like and invite,
 * with ids 1, 2 and 3.
 */
package com.zaldenia.sdk.model.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.CallbackManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.unity3d.player.UnityPlayer;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import testsupport.Screens;
import testsupport.Servers;

/** The Facebook activities, from Unity's calls and from their screen, after a guest login. */
@RunWith(RobolectricTestRunner.class)
public class FBActivitiesTest {
    /**
     * Holds the SDK server that the list, award and invite calls reach.
     */
    @Rule
    public final Servers servers = new Servers();

    @Before
    public void freshClients() {
        // Clears any result left from an earlier test, so an unset dialog result reads as a
        // cancel.
        CallbackManager.setNextResult(null);
    }

    @Test
    public void listReachesUnityAndACancelledShareIsReported() throws Exception {
        loginWithRole();
        ValroVanSdkBridge.valrovanInvokeMethod("getAllActivityList", "");
        JSONObject list = compat("getAllActivityList");
        // The list arrives with the share not yet done and each activity id given as a string.
        assertEquals("0", list.getString("fbShareStatus"));
        assertEquals("1", list.getString("fbShareActivityId"));
        assertEquals("2", list.getString("fbLikeActivityId"));
        assertEquals("3", list.getString("fbInviteActivityId"));

        ValroVanSdkBridge.valrovanInvokeMethod("shareContent", "");
        assertEquals("0", compat("shareContent").getString("isFbShareSuc"));
    }

    @Test
    public void sharedActivityIsClaimedOnceThenRefused() throws Exception {
        loginWithRole();
        // A successful share result makes the award for activity 1 claimable; the second claim is
        // answered with 0.
        CallbackManager.setNextResult(new Sharer.Result());
        ValroVanSdkBridge.valrovanInvokeMethod("shareContent", "");
        assertEquals("1", compat("shareContent").getString("isFbShareSuc"));

        ValroVanSdkBridge.valrovanInvokeMethod("getAward", "{\"activityId\":\"1\"}");
        assertEquals("1", compat("getAward").getString("isFbGetAwardSuc"));
        // Cleared so that compat waits for the second claim's answer instead of finding the first
        // one at once.
        UnityPlayer.RECEIVED.clear();
        ValroVanSdkBridge.valrovanInvokeMethod("getAward", "{\"activityId\":\"1\"}");
        assertEquals("0", compat("getAward").getString("isFbGetAwardSuc"));
    }

    @Test
    public void screenShowsInviteProgressOfFriendsMergedPerRole() throws Exception {
        Activity game = loginWithRole();
        SPGameSdk.GAME_SDK.openFacebookActivity(game);
        Activity screen = Screens.follow(game);
        RecyclerView list = screen.findViewById(R.id.fb_list);
        // The screen loads its rows asynchronously, so the test waits until all three are there.
        assertTrue(Servers.await(() -> list.getAdapter().getItemCount() == 3));

        // Two friends are invited: row 2 shows 2/3 and still shows the go button.
        CallbackManager.setNextResult(new GameRequestDialog.Result(Arrays.asList("f1", "f2")));
        row(list, 2, R.id.shop_buy).performClick();
        assertTrue(Servers.await(() -> "2/3".equals(text(list, 2, R.id.item_time))));
        assertEquals(screen.getString(R.string.fb_go), text(list, 2, R.id.shop_buy));

        // A request sent to nobody keeps the friends already invited.
        CallbackManager.setNextResult(new GameRequestDialog.Result(Arrays.asList()));
        row(list, 2, R.id.shop_buy).performClick();
        // f2 is already counted, so only f3 is new. Three distinct friends give 3/3, the award
        // button, and isFbInviteSuc 1 to the game.
        CallbackManager.setNextResult(new GameRequestDialog.Result(Arrays.asList("f2", "f3")));
        row(list, 2, R.id.shop_buy).performClick();
        assertTrue(Servers.await(() -> "3/3".equals(text(list, 2, R.id.item_time))));
        assertEquals(screen.getString(R.string.fb_award), text(list, 2, R.id.shop_buy));
        assertEquals("1", compat("openInvitableFriends").getString("isFbInviteSuc"));
    }

    @Test
    public void likeWithoutFacebookAppOpensThePageAndCountsOnReturn() throws Exception {
        Activity game = loginWithRole();
        SPGameSdk.GAME_SDK.openFacebookActivity(game);
        Activity screen = Screens.follow(game);
        RecyclerView list = screen.findViewById(R.id.fb_list);
        assertTrue(Servers.await(() -> list.getAdapter().getItemCount() == 3));

        // Makes Robolectric check that started activities resolve. The like then opens
        // FBToolsWebActivity rather than the Facebook app.
        shadowOf(screen.getApplication()).checkActivities(true);
        row(list, 1, R.id.shop_buy).performClick();
        assertEquals(FBToolsWebActivity.class, Screens.follow(screen).getClass());
        // Coming back through onRestart counts the like, after which row 1 shows the award button.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        assertTrue(Servers.await(() -> screen.getString(R.string.fb_award).equals(text(list, 1, R.id.shop_buy))));
        assertEquals("1", compat("openLike").getString("isFbLikeSuc"));
    }

    private static android.view.View row(RecyclerView list, int position, int id) {
        // Measured with unspecified size and laid out at 1280 by 2000, so that the layout manager
        // has a view at the position.
        list.measure(0, 0);
        list.layout(0, 0, 1280, 2000);
        return list.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    /** The data of the game's latest compat callback for the method, waiting for it. */
    private static JSONObject compat(String method) throws Exception {
        // A one-element array lets the lambda keep the match. Each entry holds the method at index
        // 1 and the message at index 2. The list is read under its own lock, and later matches
        // overwrite earlier ones, so the newest callback wins.
        String[] found = new String[1];
        Servers.await(() -> {
            synchronized (UnityPlayer.RECEIVED) {
                for (String[] m : UnityPlayer.RECEIVED) {
                    if (m[1].equals("onCompatCallback") && m[2].contains("\"method\":\"" + method + "\"")) found[0] = m[2];
                }
            }
            return found[0] != null;
        });
        // Names the method in the failure if no callback came before await gave up.
        assertNotNull(method, found[0]);
        return new JSONObject(found[0]).getJSONObject("data");
    }

    private Activity loginWithRole() throws Exception {
        // Guest login, then role data for role 3. Idling the main looper lets work posted by the
        // role call finish first.
        Activity game = Screens.loginAsGuest();
        ValroVanSdkBridge.valrovanSetRoleData(Screens.role("3"));
        ShadowLooper.idleMainLooper();
        return game;
    }
}
