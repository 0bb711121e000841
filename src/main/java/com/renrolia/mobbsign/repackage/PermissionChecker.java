/*
 * Reports whether the app holds the fine-location runtime permission, by comparing ContextCompat's
 * self-check result against PERMISSION_GRANTED.
 */
package com.renrolia.mobbsign.repackage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public abstract class PermissionChecker {

    public static boolean hasFineLocationPermission(Context context) {
        return isPermissionGranted(checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    private static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    private static boolean isPermissionGranted(int permissionStatus) {
        // Any status other than granted, including PERMISSION_DENIED, returns false.
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }
}
