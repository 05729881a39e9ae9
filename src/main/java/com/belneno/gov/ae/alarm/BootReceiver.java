/*
 * Re-arms the daily alarm when its broadcast arrives, but only if the stored isLoggedIn flag is
 * true. Unlike AlarmReceiver, it checks the login before scheduling, so a logged-out user gets no
 * alarm from here.
 */
package com.belneno.gov.ae.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belneno.gov.ae.utility.MySharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    final String TAG = getClass().getSimpleName();
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null) {
            return;
        }
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        boolean isLoggedIn = mySharedPreferences.getBooleanPrefValue("isLoggedIn");
        if(!isLoggedIn){
            return;
        }

        mContext = context;
        new AlarmUtility(mContext).schedule();
    }

}
