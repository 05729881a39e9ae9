/*
 * Arms and disarms one repeating wake-up alarm that delivers a broadcast to AlarmReceiver every
 * day at 08:00 local time. The constructor builds the pending intent, and schedule cancels any
 * earlier alarm before setting the next, so repeated calls never stack alarms.
 */
package com.belneno.gov.ae.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belneno.gov.ae.utility.Logger;

import java.util.Calendar;

public class AlarmUtility {

    final String TAG = getClass().getSimpleName();
    Context mContext;
    private AlarmManager alarmMgr;
    PendingIntent mAlarmIntent;

    public AlarmUtility(Context context) {
        mContext = context;
        alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // Every instance builds the same intent, so cancel() and schedule() reach the alarm that
        // another instance set.
        mAlarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    // Setup a recurring alarm every day
    public  void schedule() {

        //Always cancel old alarm
        alarmMgr.cancel(mAlarmIntent);

        Calendar calendar = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The trigger is today at 08:00:00 unless that is already past: at 09:15 it moves to
        // tomorrow at 08:00, while at 07:30 it stays today.
        if (nowCal.after(calendar)) {
            Log.d(TAG, "Added a day");
            calendar.add(Calendar.DATE, 1);
        }


        long tempScheduledTime = System.currentTimeMillis() + 60 * 60 * 1000;


        Logger.d(TAG, "Scheduled Time : " + calendar.getTimeInMillis() + ": now : " + nowCal.getTimeInMillis());
        Logger.v(TAG, "Scheduled Temp Time : " + tempScheduledTime + ": now : " + nowCal.getTimeInMillis());

        // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats the
        // broadcast every 24 hours after the first trigger.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, mAlarmIntent);

    }

    public void cancel() {
        // The cancel is skipped only when the system service came back null.
        if (alarmMgr != null) {
            alarmMgr.cancel(mAlarmIntent);
        }
    }

}
