package com.prisaza.dm.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * helper class for runtime permission
 */

public class PermissionHelper {
    public static final String[] WRITE_EXTERNAL_STORAGE = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These codes are kept distinct so the permission result callback can tell which request it is
     * answering.
     */
    public static final int REQUEST_CODE_ACCESS_LOCATION = 489;
    public static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 490;
    public static final int REQUEST_CODE_WRITE_EXTERAL_STORAGE = 628;
    private static final String PREFS_FILE_NAME = "preference_permission";
    private static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";

    public static boolean isAccessLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Despite the name, this does not check anything. It always starts a request, and the answer
     * arrives later with REQUEST_CODE_ACCESS_LOCATION.
     */
    public static void checkAccessLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_LOCATION);
    }

    public static boolean isAccessLocationCoarsePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkAccessLocationCoarsePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkWriteExternalStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERAL_STORAGE);
    }

    private static boolean getApplicationLaunchedFirstTime(@NonNull Activity activity, String permission) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to true, so a permission not asked yet counts as the first time.
        return sharedPreferences.getBoolean(PREFS_FIRST_TIME_KEY + "_" + permission, true);
    }

    private static void setApplicationLaunchedFirstTime(@NonNull Activity activity, String permission) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_FIRST_TIME_KEY + "_" + permission, false);
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next read already sees false.
        editor.apply();
    }

    private static boolean isRuntimePermissionRequired() {
        // Runtime permissions exist from API 23 (M). Below that they are granted at install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static final String TAG = "sdk::PermissionUtils";
    /**
     * Calls exactly one listener method per call. Below Android M it reports granted without
     * checking. Otherwise it checks in this order: already granted, then rationale wanted
     * (previously denied), then the permission's first-time flag (request), and finally disabled.
     */
    public static void checkPermission(Activity activity, String permission, @NonNull PermissionAskListener permissionAskListener) {
        Log.d(TAG, "checkPermission");
        if (!isRuntimePermissionRequired()) {
            permissionAskListener.onPermissionGranted();
        } else if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // Show permission explanation dialog...
                permissionAskListener.onPermissionPreviouslyDenied();
            } else {
                // No permission previously asked
                if (getApplicationLaunchedFirstTime(activity, permission)) {
                    Log.d(TAG, "ApplicationLaunchedFirstTime");
                    // The flag is cleared before the listener runs. Each permission has its own,
                    // so onPermissionRequest fires on the first call for each permission.
                    setApplicationLaunchedFirstTime(activity, permission);
                    permissionAskListener.onPermissionRequest();
                } else {
                    Log.d(TAG, "onPermissionDisabled");
                    permissionAskListener.onPermissionDisabled();
                }
            }
        } else {
            // permission already granted run now
            Log.d(TAG, "Permission already granted");
            permissionAskListener.onPermissionGranted();
        }
    }

    public interface PermissionAskListener {
        /**
         * Callback to ask permission
         */
        void onPermissionRequest();

        /**
         * Callback on permission denied
         */
        void onPermissionPreviouslyDenied();

        /**
         * Callback on permission "Never show again" checked and denied
         */
        void onPermissionDisabled();
        /**
         * Callback on permission granted
         */
        void onPermissionGranted();
    }

}
