/*
 * Builds one local notification carrying the app name and the given text. Tapping it opens
 * ReminderListActivity. On Android O and later it first registers the channel that the builder
 * names, because a notification posted to an unregistered channel is not shown there. A fixed
 * notification id means each call replaces the notification already showing instead of adding
 * another.
 */
package com.belneno.gov.ae.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.reminder.ReminderListActivity;

/**
 * Posts the app's local notification, which opens the notifications list.
 */
public class NotificationUtility {

    static final String CHANNEL_ID = "hse_reminders";
    static final int NOTIFICATION_ID = 1;
    Context mContext;

    public NotificationUtility(Context context) {
        mContext = context;
    }

    public void show(String msg) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Older versions ignore the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(mContext, ReminderListActivity.class);
        // NEW_TASK is required because mContext need not be an activity. CLEAR_TOP reuses a list
        // screen already on the back stack instead of stacking another on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Reusing NOTIFICATION_ID makes a second call update the visible notification rather than
        // post a new one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
