/*
 * Feeds Firebase messages and tokens straight into a GameFirebaseMessagingService that Robolectric
 * builds after a guest login. It then checks the notifications posted, where a tap on them leads,
 * the message history, and where a new token goes. push attaches a notification only when a title
 * is given, and posted requires exactly one notification in the manager. Taps are simulated by
 * sending the notification's PendingIntent and following the activities it starts.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.valrovan.common.CommonActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.user.MessageHistory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import testsupport.Screens;
import testsupport.Servers;

/** The push service Android starts from the manifest (messages, new tokens) and the message history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PushTest {
    /**
     * Holds the SDK server; the token test reads the pushTokens map it records.
     */
    @Rule
    public final Servers servers = new Servers();
    Activity game;
    GameFirebaseMessagingService service;
    NotificationManager notifications;

    /**
     * Each test starts as a logged-in guest, with the service taken through create and the system
     * notification manager used to read what it posts.
     */
    @Before
    public void loggedInGuest() throws Exception {
        game = Screens.loginAsGuest();
        service = Robolectric.buildService(GameFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void push(String title, String channel, Map<String, String> data) {
        // A null title gives a data-only message. Otherwise the body is the title plus " body",
        // which the tests read back from the notification.
        service.onMessageReceived(new RemoteMessage(data,
                title == null ? null : new RemoteMessage.Notification(title, title + " body", channel)));
    }

    Notification posted() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size()); // one id: each push replaces the last
        return all.get(0);
    }

    /**
     * Reads the component of the intent saved in the notification's PendingIntent, which is the
     * activity a tap would open.
     */
    static String tapOpens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void messagesAreNotifiedStoredAndListedInTheMall() throws Exception {
        // A data-only message posts nothing, and it is not one of the two history rows checked
        // below.
        push(null, null, Collections.singletonMap("openType", "user"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // With no openType, a tap opens CommonActivity, and the channel named in the message is
        // used.
        push("News", "news", Collections.emptyMap());
        Notification news = posted();
        assertEquals("news", news.getChannelId());
        assertEquals(CommonActivity.class.getName(), tapOpens(news));

        // With no channel in the message, the notification goes to channel sdk, and that channel
        // must exist.
        push("Sale", null, Collections.singletonMap("openType", "commission"));
        Notification sale = posted();
        assertEquals("Sale", shadowOf(sale).getContentTitle());
        assertEquals("Sale body", shadowOf(sale).getContentText());
        assertEquals("sdk", sale.getChannelId());
        assertNotNull(notifications.getNotificationChannel("sdk"));

        // The player taps it: the points mall opens, and from there the message history.
        sale.contentIntent.send();
        Activity mall = Screens.follow(game);
        assertEquals(PointsMallActivity.class, mall.getClass());
        mall.findViewById(R.id.points_messages).performClick();
        Activity history = Screens.follow(mall);
        assertEquals(MessageHistory.class, history.getClass());
        RecyclerView list = history.findViewById(R.id.message_list);
        // Measured and laid out at an exact 800 by 2000, so that the view holders exist to be
        // looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        // Newest first: Sale is at position 0 and News at position 1. The time has the form
        // yyyy-MM-dd HH:mm:ss.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sale", ((TextView) newest.findViewById(R.id.item_title)).getText().toString());
        assertEquals("Sale body", ((TextView) newest.findViewById(R.id.item_value)).getText().toString());
        assertTrue(((TextView) newest.findViewById(R.id.item_time)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View older = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("News", ((TextView) older.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void newTokenGoesToAppsFlyerAndTheServerOnce() throws Exception {
        // The uuid is the key of both the server's pushTokens map and the locally synced token.
        String uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(game);
        service.onNewToken("token-1");
        // The new token is logged to AppsFlyer as an uninstall token and is also sent to the
        // server under this uuid.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.equals("uninstallToken token-1")));
        assertTrue(Servers.await(() -> "token-1".equals(servers.sdk.pushTokens.get(uuid))));
        // The server's answer records the token as synced for this player: the same token is not sent again.
        assertTrue(Servers.await(() -> "token-1".equals(
                SPGameSdk.GAME_SDK.getTokenLogic().getSyncedFirebaseToken(game, uuid))));
        // The map is cleared and the same token is delivered again. After a second of waiting and
        // idling the main looper, nothing has arrived at the server.
        servers.sdk.pushTokens.clear();
        service.onNewToken("token-1");
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(servers.sdk.pushTokens.get(uuid));
    }
}
