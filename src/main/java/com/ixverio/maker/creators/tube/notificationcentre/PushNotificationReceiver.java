package com.ixverio.maker.creators.tube.notificationcentre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the push service's message (com.google.android.c2dm.intent.RECEIVE) and downloads its
 * banner; the downloader then hands the message on to NotificationTransmitterReceiver.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, extras);
        new NotificationResourceDownloader(PushNotificationParser.PUSH_NOTIFICATION_ID, context.getApplicationContext(), extras)
                .execute(data.getBannerImageUrl());
    }
}
