/*
 * Posts the promotion notification in three steps: it creates the notification's channel, builds a
 * tap target that opens NotificationActivity in a new task, and shows a notification that cancels
 * itself on tap under the caller's id.
 */
package com.pelvatix.mips.services.mba_policy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * The com.cybemex.ecid promotion notification; a tap opens NotificationActivity.
 */
public final class NotificationHelper {
    public static final NotificationHelper instance = new NotificationHelper();
    static final String CHANNEL = "MBA_Policy";

    public void showNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not reset its importance, so this can
        // run on every call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Carrier apps", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(context, id,
                new Intent(context, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posting again with the same id replaces the shown notification instead of adding a
        // second one.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle("Get the new carrier app")
                .setContentText("Open it in the store")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
