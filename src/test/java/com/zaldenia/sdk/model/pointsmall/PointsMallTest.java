/*
 * Checks the points mall after a guest login: the points shown, exchanging goods, the paged points
 * history with pull-to-refresh and code sharing, and binding an invite code. The mall is opened
 * through SPGameSdk.openMall or through a push notification. Setup first creates an inviter
 * account, which makes the guest the second account. openMall adds points on the server and then
 * waits until the mall shows the server's total. row waits for the adapter to hold enough rows and
 * lays the list out so a view holder exists; toast waits for an expected toast and otherwise fails
 * with the text that did appear.
 */
package com.zaldenia.sdk.model.pointsmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.GameFirebaseMessagingService;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.dialog.InviteDialogActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import testsupport.Screens;
import testsupport.Servers;

/** The points mall SPGameSdk.openMall or a push opens: points, history, exchange, invite code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PointsMallTest {
    /**
     * The tests read and change this server's goods, points and inviteReward directly.
     */
    @Rule
    public final Servers servers = new Servers();
    Activity game;
    String uuid;

    @Before
    public void loggedInGuest() throws Exception {
        servers.sdk.create(1, "inviter"); // account 100001; the guest is 100002
        game = Screens.loginAsGuest();
        // The guest's uuid is also their invite code, as openMall asserts, and keys their points
        // on the server.
        uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(game);
    }

    /**
     * Adds the points under the reason Gift before opening, so Gift becomes the newest history
     * entry.
     */
    Activity openMall(int points) throws Exception {
        servers.sdk.addPoints(uuid, points, "Gift");
        SPGameSdk.GAME_SDK.openMall(game);
        Activity mall = Screens.follow(game);
        assertEquals(PointsMallActivity.class, mall.getClass());
        TextView shown = mall.findViewById(R.id.tv_points);
        // The total is read from the server after the addition, and await polls until the mall
        // shows it.
        String total = String.valueOf(servers.sdk.points(uuid));
        assertTrue(Servers.await(() -> shown.getText().toString().equals(total)));
        assertEquals(uuid, ((TextView) mall.findViewById(R.id.tv_invite_code)).getText().toString());
        return mall;
    }

    /**
     * Clicks a mall button and returns the activity it started.
     */
    static Activity open(Activity mall, int button) throws Exception {
        mall.findViewById(button).performClick();
        return Screens.follow(mall);
    }

    /** The row the list shows at this position, once the list holds that many rows. */
    static View row(RecyclerView list, int position) {
        // Waits for the asynchronous load, then measures and lays out at a fixed exact size so
        // holders are bound for lookup.
        assertTrue(Servers.await(() -> list.getAdapter().getItemCount() > position));
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void toast(String expected) {
        // The latest toast text is the failure message, so a failure shows which toast did appear.
        assertTrue(ShadowToast.getTextOfLatestToast(), Servers.await(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void exchangeForTheRoleLowersTheStock() throws Exception {
        // The second good gets stock 0 for the sold-out case at the end.
        servers.sdk.goods.get(1).addProperty("gift_num", 0);
        // The mall opens with 60 points; a single exchange leaves 10, so the gold pack costs 50.
        PointsExchageActivity shop = (PointsExchageActivity) open(openMall(60), R.id.points_exchange);
        View gold = row(shop.recyclerView, 0);
        assertEquals("Gold pack", text(gold, R.id.item_title));
        assertEquals("Stock: 10", text(gold, R.id.item_time));

        // With no role data set, the exchange is refused with the tip. After role 3 is set, the
        // same button succeeds.
        gold.findViewById(R.id.shop_buy).performClick();
        toast(shop.getString(R.string.showtip_exchangegoods_tip));

        ValroVanSdkBridge.valrovanSetRoleData(Screens.role("3"));
        gold.findViewById(R.id.shop_buy).performClick();
        toast(shop.getString(R.string.exchange_success));
        // The stock falls to 9 both in the row and in the server's first good.
        assertEquals("Stock: 9", text(row(shop.recyclerView, 0), R.id.item_time));
        assertEquals(9, servers.sdk.goods.get(0).get("gift_num").getAsInt());
        assertEquals(10, servers.sdk.points(uuid));

        // 10 points left: the server refuses, and its message is shown; the stock stays.
        row(shop.recyclerView, 0).findViewById(R.id.shop_buy).performClick();
        toast(shop.getString(R.string.sp_code_70011));
        assertEquals("Stock: 9", text(row(shop.recyclerView, 0), R.id.item_time));

        // Sold out (stock 0, show_num 1): the sold-out message.
        row(shop.recyclerView, 1).findViewById(R.id.shop_buy).performClick();
        toast(shop.getString(R.string.sp_code_70012));
    }

    @Test
    public void historyPagesRefreshesAndSharesTheCode() throws Exception {
        // 24 entries worth 1 to 24 are added, then openMall adds Gift worth 25 as the newest,
        // making 25 entries in all.
        for (int i = 1; i <= 24; i++) {
            servers.sdk.addPoints(uuid, i, "Reward " + i);
        }
        PointsDetailActivity history = (PointsDetailActivity) open(openMall(25), R.id.points_detail);
        RecyclerView list = history.recyclerView;
        // The first row shares the code; then the newest twenty entries.
        assertEquals("Gift", text(row(list, 1), R.id.item_title));
        // 21 rows means 1 share row plus the first page of 20 entries.
        assertEquals("24", text(row(list, 2), R.id.item_value));
        assertEquals(21, list.getAdapter().getItemCount());

        // Page 2 brings the remaining 5 entries, for 26 rows, with Reward 1 last at position 25.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // the player reached the end
        assertEquals("Reward 1", text(row(list, 25), R.id.item_title));
        assertEquals(26, list.getAdapter().getItemCount());
        // Fewer than 19 entries came: no more pages are asked for.
        servers.sdk.addPoints(uuid, 5, "Late");
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, history.page);

        // Pull down at the top: page 1 again, replacing the rows.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(Servers.await(() -> list.getAdapter().getItemCount() == 21));
        assertEquals("Late", text(row(list, 1), R.id.item_title));
        // Load-more is on again: the older entries can still be reached.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("Reward 1", text(row(list, 26), R.id.item_title));

        // The share row's button logs a Facebook share whose link ends with referrer set to the
        // guest's uuid.
        row(list, 0).findViewById(R.id.detail_inviter).performClick();
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(l -> l.msg.endsWith("referrer=" + uuid)));
    }

    @Test
    public void inviteCodeRefusedThenBound() throws Exception {
        // Opened from a push of openType "commission", as the player taps the notification.
        Robolectric.setupService(GameFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                Collections.singletonMap("openType", "commission"), new RemoteMessage.Notification("Mall", "Invite", null)));
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The commission push posts notification 1000, and sending its intent opens the mall.
        shadowOf(notifications).getNotification(1000).contentIntent.send();
        Activity mall = Screens.follow(game);
        assertEquals(PointsMallActivity.class, mall.getClass());
        // Bind code opens InviteDialogActivity, and a submit with the field empty is expected to
        // toast the text null.
        InviteDialogActivity dialog = (InviteDialogActivity) open(mall, R.id.points_bind_code);
        EditText code = dialog.findViewById(R.id.dialog_invitecode);
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("null", ShadowToast.getTextOfLatestToast());

        code.setText(uuid); // one's own code is refused; the dialog stays for another try
        dialog.findViewById(R.id.tv_submit).performClick();
        toast(dialog.getString(R.string.invite_fail));
        assertFalse(dialog.isFinishing());

        // The inviter's account is accepted. The dialog finishes with result code 5000, and the
        // inviter's points equal inviteReward.
        code.setText("100001");
        dialog.findViewById(R.id.tv_submit).performClick();
        toast(dialog.getString(R.string.invite_success));
        assertTrue(dialog.isFinishing());
        assertEquals(5000, shadowOf(dialog).getResultCode());
        assertEquals(servers.sdk.inviteReward, servers.sdk.points("100001"));
    }
}
