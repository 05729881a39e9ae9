/*
 * Shows a progress loader, toasts and OK-only alerts from any thread. Each method posts to the
 * activity's UI thread. The single static loader is shared across the whole app: showing one
 * closes any other first, and dismissLoader closes whichever is open, no matter which activity
 * created it.
 */
package com.belneno.gov.ae.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.belneno.gov.ae.R;

/**
 * Loader, toast and alert. Callers reach these from worker threads too, so each posts its work to
 * the activity's UI thread; a null or finishing activity is ignored.
 */
public class DisplayInfo {

    /**
     * Only one loader exists at a time. It keeps a reference to its activity until dismiss clears
     * the field.
     */
    private static ProgressDialog sLoader;

    public static void showLoader(Activity activity, String msg) {
        showLoader(activity, msg, false);
    }

    public static void showLoader(final Activity activity, final String msg, final boolean cancelable) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the previous loader comes before the isFinishing check, so an older
                // loader still closes even when this activity cannot show a new one.
                dismiss();
                if (activity.isFinishing())
                    return;
                sLoader = new ProgressDialog(activity);
                sLoader.setMessage(msg);
                sLoader.setCancelable(cancelable);
                sLoader.show();
            }
        });
    }

    public static void dismissLoader(Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (sLoader != null) {
            try {
                sLoader.dismiss();
            } catch (IllegalArgumentException ignore) {
                // its window is already gone with its activity
            }
            // The field is cleared even when dismiss threw, so the next call does not retry a dead
            // dialog.
            sLoader = null;
        }
    }

    public static void showToast(final Activity activity, final String msg) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showAlert(Activity activity, String msg) {
        // A null title leaves the alert without a title bar.
        showAlert(activity, null, msg);
    }

    public static void showAlert(final Activity activity, final String title, final String msg) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;
                // The OK button has no listener, so pressing it only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }
}
