/*
 * Handles the daily alarm broadcast: it re-arms the next alarm, then, for a logged-in user, asks
 * the reminder presenter to fetch reminders, acting as that presenter's view. A non-empty result
 * becomes one local notification with the count, and a failure other than status 400 becomes a
 * fixed missed-notification message. The callbacks build their notifications from the context
 * saved in onReceive.
 */
package com.belneno.gov.ae.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.reminder.Reminder;
import com.belneno.gov.ae.reminder.ReminderPresenter;
import com.belneno.gov.ae.reminder.ReminderPresenterImpl;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MySharedPreferences;
import com.belneno.gov.ae.utility.NotificationUtility;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver implements ReminderPresenter.View {

    final String TAG = getClass().getSimpleName();

    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null) {
            return;
        }

        mContext = context;
        Calendar cal = Calendar.getInstance();

        // Rescheduling comes before the login check, so the alarm keeps repeating even while the
        // user is logged out.
        new AlarmUtility(mContext).schedule();

        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        boolean isLoggedIn = mySharedPreferences.getBooleanPrefValue("isLoggedIn");
        if (!isLoggedIn) {
            return;
        }

        int hour = cal.get(Calendar.HOUR_OF_DAY);

        Logger.d(TAG, "Notification received..." + hour);
        new ReminderPresenterImpl(context).fetchReminders(this);
    }

    @Override
    public void onRemindersFetched(List<Reminder> reminders) {

        // Null or empty lists show nothing; three reminders give "You have 3 new notifications
        // ...".
        if (reminders == null || reminders.size() <= 0) {
            return;
        }
        String msg = "You have " + reminders.size() + " new notifications from HSE";

        showLocalNotification(msg);

    }

    @Override
    public void onRemindersFetchStarted() {


    }

    @Override
    public void onRemindersFetchCompleted() {

    }

    private void showLocalNotification(String msg) {

        if (mContext == null) {

            return;
        }

        new NotificationUtility(mContext).show(msg);
    }

    @Override
    public void onRemindersFetchFailed(int statusCode, String serverMessage) {

        // Status 400 ends silently; every other code, other 4xx codes included, posts the
        // missed-notification string.
        switch (statusCode) {
            case 400:

                break;

            default:

                String msg = mContext.getString(R.string.msg_missed_notification);
                showLocalNotification(msg);
                break;
        }


    }


}
