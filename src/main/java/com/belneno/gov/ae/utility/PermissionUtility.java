/*
 * Checks camera, storage and fine-location permissions through one shared helper. The camera check
 * takes its request code from the caller, while the others use fixed codes. A false result only
 * means a request is pending.
 */
package com.belneno.gov.ae.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Each check returns true when the permission is held; otherwise it asks for it and returns false.
 */
public class PermissionUtility {

    /**
     * The activity's onRequestPermissionsResult receives these codes back and uses them to tell
     * which request it is answering.
     */
    public static final int REQUEST_CODE_STORAGE = 125;
    public static final int REQUEST_CODE_LOCATION = 126;

    public static boolean checkCameraPermission(Activity activity, int requestCode) {
        return checkPermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    public static boolean checkExternalStoragePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE);
    }

    public static boolean checkLocationPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_LOCATION);
    }

    private static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        // The request is asynchronous, so the caller must repeat its action from
        // onRequestPermissionsResult once the user grants the permission.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
