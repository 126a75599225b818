/*
 * Builds and posts one notification from the message bundle and the banner file path carried in
 * the intent. The bundle is parsed into NotificationData, which supplies the text, colour, icons
 * and type. The type picks which PendingIntent a tap sends. On Android 8 and later, a channel is
 * created before posting.
 */
package com.ixverio.maker.creators.tube.notificationcentre;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the notification of a push message once its banner is downloaded
 * (com.ixverio.maker.creators.tube.notificationtransmitter): title, text, colour and icons from
 * the message, the banner as its big picture, and a tap that opens the screen the message names.
 */
public class NotificationTransmitterReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("key_notification_data_bundle");
        // Without an id in the intent, the shared push id is used, so a later message posted under
        // it replaces an earlier one.
        int notificationId = intent.getIntExtra("key_notification_id", PushNotificationParser.PUSH_NOTIFICATION_ID);
        PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, bundle);
        PendingIntent content = PushNotificationParser.TYPE_OPEN_RECOMMENDED_VIDEO.equals(data.getNotificationType())
                ? PushNotificationParser.getOpenRecommendedVideoIntent(context, bundle)
                : PushNotificationParser.getOpenAppScreenIntent(context, bundle);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist only from API 26. The channel takes the message title as its name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, data.notificationTitle, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(data.whiteIcon != -1 ? data.whiteIcon : data.notificationIcon)
                .setContentTitle(data.notificationTitle)
                .setContentText(data.notificationContent)
                .setColor(data.color)
                .setAutoCancel(true)
                .setContentIntent(content);
        if (data.largeIcon != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), data.largeIcon));
        }
        // The banner is decoded from a file path. If the file is missing or unreadable, decodeFile
        // returns null and the notification posts without the big picture.
        Bitmap banner = BitmapFactory.decodeFile(intent.getStringExtra("key_notification_banner"));
        if (banner != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(banner).setSummaryText(data.notificationContent));
        }
        manager.notify(notificationId, builder.build());
    }
}
