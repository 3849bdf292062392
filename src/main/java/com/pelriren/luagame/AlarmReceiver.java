/*
 * Turns an alarm broadcast into a notification. The text comes from the intent's "content" extra
 * and the id from its "id" extra. The app's label is the title and the app's icon is the small
 * icon. On Android O and later a channel is created first.
 */
package com.pelriren.luagame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ApplicationInfo app = context.getApplicationInfo();
        CharSequence appName = context.getPackageManager().getApplicationLabel(app);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on, and creating an existing channel again does
            // not fail, so this runs on every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(app.icon)
                .setContentTitle(appName)
                .setContentText(intent.getStringExtra("content"));
        // A missing id extra falls back to 0, and posting again with an id already shown replaces
        // that notification.
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }
}
