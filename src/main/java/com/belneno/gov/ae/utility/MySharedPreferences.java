/*
 * Wraps one private preferences file that every instance shares, with string and boolean reads and
 * writes. Each setter saves through apply, which updates the in-memory copy at once, so a read
 * right after a write sees the new value.
 */
package com.belneno.gov.ae.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. A missing string reads as "", and storing null removes the key.
 */
public class MySharedPreferences {

    /**
     * Every instance opens this same file, so values written through one instance are visible to
     * all others.
     */
    private static final String PREF_NAME = "hse_officer_prefs";
    private SharedPreferences mPref;

    public MySharedPreferences(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getStringPrefValue(String key) {
        return mPref.getString(key, "");
    }

    public void setStringPrefValue(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public boolean getBooleanPrefValue(String key) {
        // A key that was never stored reads as false.
        return mPref.getBoolean(key, false);
    }

    public void setBooleanPrefValue(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }
}
