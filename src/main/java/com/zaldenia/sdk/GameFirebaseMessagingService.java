/*
 * Handles Firebase Cloud Messaging pushes and token refreshes for the SDK. When a message has a
 * notification payload, the "openType" data key picks the activity to open. The title, body,
 * current time and app id are stored as a MessageInfo row in the SDK database, then a local
 * notification is posted on the message's channel, or on "sdk" when it has none. A refreshed token
 * goes to AppsFlyer for uninstall tracking, is saved through the token logic, and is then synced.
 * Both paths read state from SPGameSdk.GAME_SDK: its activity, database, icon and logic objects.
 */
package com.zaldenia.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.sdk.presenter.support.db.entity.MessageInfo;
import app.sdk.presenter.common.util.TimeUtil;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.user.UserActivity;

import java.util.Map;

public class GameFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-only messages have no notification payload, so they are neither stored nor shown.
        if (message.getNotification() != null) {
            showMessageNotification(message);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        // The token is saved before syncFirebaseToken runs, and that sync call gets only a
        // context, not the token itself.
        SPGameSdk.GAME_SDK.getTokenLogic().saveFirebaseToken(getApplicationContext(), token);
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().syncFirebaseToken(getApplicationContext());
    }

    /**
     * 显示消息通知
     */
    private void showMessageNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String openType = data.get("openType");
        String channelId;
        Intent messageIntent = null;
        PendingIntent pendingIntent = null;
        // Maps openType to a screen: "user" opens UserActivity, "commissionport" opens
        // PointsMallProtActivity, and "commission" opens PointsMallActivity. A missing or unknown
        // value opens the class of the activity the SDK currently holds.
        if (TextUtils.equals("user", openType)) {
            messageIntent = new Intent(this, UserActivity.class);
        } else if (TextUtils.equals("commissionport", openType)) {
            messageIntent = new Intent(this, PointsMallProtActivity.class);
        } else if (TextUtils.equals("commission", openType)) {
            messageIntent = new Intent(this, PointsMallActivity.class);
        } else {
            messageIntent = new Intent(this, SPGameSdk.GAME_SDK.activity.getClass());
        }

        // Every notification uses request code 0. FLAG_ONE_SHOT lets the intent fire once, and
        // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        pendingIntent =
                PendingIntent.getActivity(this, 0, messageIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        //写入数据库
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(message.getNotification().getTitle());
        messageInfo.setContent(message.getNotification().getBody());
        messageInfo.setTime(TimeUtil.getCurrentTime());
        messageInfo.setAppId(ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID());
        // The message is recorded before the notification is built, so a stored entry exists even
        // if the user never taps it.
        SPGameSdk.GAME_SDK.getDb().messageDao().insert(messageInfo);

        // An empty or null channel id from the payload falls back to "sdk". The same id is used
        // for both the builder and the channel created below.
        if (TextUtils.isEmpty(message.getNotification().getChannelId())) {
            channelId = "sdk";
        } else {
            channelId = message.getNotification().getChannelId();
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(SPGameSdk.GAME_SDK.getAppIcon())
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //与channelId对应的。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getApplicationContext().getPackageName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is fixed at 1000, so each new push replaces the notification already shown
        // instead of adding another one.
        notificationManager.notify(1000, notificationBuilder.build());
    }

}
