package com.belneno.gov.ae;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belneno.gov.ae.reminder.Reminder;
import com.belneno.gov.ae.reminder.ReminderPresenterImpl;
import com.belneno.gov.ae.views.DisplayInfo;

/**
 * Base of every screen: shared error handling, stored reminders and the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    public boolean isActivityDestroyed = false;

    /**
     * Handles the errors every screen shows the same way: no connectivity (102) gets an alert.
     * Returns false for any other code, which the caller shows itself.
     */
    public boolean checkConnectivityError(int code, String msg) {
        if (code == 102) {
            DisplayInfo.showAlert(this, msg);
            return true;
        }
        return false;
    }

    /**
     * A stored reminder of the given type, or null when there is none.
     */
    public Reminder fetchNotification(String type) {
        return new ReminderPresenterImpl(this).fetchReminder(type);
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Permissions that a page asks for through its activity are handed on to the pages, which
     * handle their own request codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;
    }
}
