/*
 * Builds one notification per alarm broadcast, titled with the app's label and carrying the text
 * extra the alarm was scheduled with; no state is kept between broadcasts.
 */
package com.belvirex.JewelMerge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarms that JewelMerge.scheduleLocalNotification sets and posts their text as a
 * notification.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    static final String EXTRA_TEXT = "notification_text";
    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Notification.Builder builder;
        // From Android O a notification needs a channel; creating the same channel ID again is
        // harmless, so it is done on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setAutoCancel(true);
        // The ID comes from the clock, so each notification gets its own ID and does not replace
        // an earlier one, unless two fall in the same millisecond.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }
}
