/*
 * Checks PermissionHelper on a Robolectric activity: the yes/no location check, the request calls
 * with their request code and permission, and which of the four PermissionAskListener callbacks
 * checkPermission picks as the permission's state changes. The steps share one activity and build
 * on each other, because the shadow records every request and a permission asked once answers
 * differently the next time.
 */
package com.prisaza.dm.android.utils;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Returns the name of the callback that checkPermission calls before it returns. The
     * one-element array is there because the anonymous listener may only capture effectively final
     * locals; if no callback runs synchronously, the result is null.
     */
    private static String ask(Activity activity, String permission) {
        final String[] answer = new String[1];
        PermissionHelper.checkPermission(activity, permission, new PermissionHelper.PermissionAskListener() {
            public void onPermissionRequest() { answer[0] = "request"; }
            public void onPermissionPreviouslyDenied() { answer[0] = "previously denied"; }
            public void onPermissionDisabled() { answer[0] = "disabled"; }
            public void onPermissionGranted() { answer[0] = "granted"; }
        });
        return answer[0];
    }

    @Test
    public void checksAndRequestsPermissionsAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PermissionHelper.isAccessLocationPermissionGranted(activity));
        PermissionHelper.checkAccessLocationPermission(activity);
        // The shadow activity records only the last permission request, so each request is checked
        // right after it is made.
        assertEquals(PermissionHelper.REQUEST_CODE_ACCESS_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        PermissionHelper.checkWriteExternalStoragePermission(activity);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The first ask for a permission gives "request". Asking again, with no rationale flag
        // set, is expected to give "disabled".
        assertEquals("request", ask(activity, ACCESS_FINE_LOCATION));
        assertEquals("disabled", ask(activity, ACCESS_FINE_LOCATION));
        // each permission is asked for the first time on its own
        assertEquals("request", ask(activity, WRITE_EXTERNAL_STORAGE));
        // Once the rationale flag is set, the same permission that read as "disabled" reads as
        // "previously denied".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        assertEquals("previously denied", ask(activity, ACCESS_FINE_LOCATION));

        // Granting through the shadow application changes both the boolean check and the
        // listener's answer.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertTrue(PermissionHelper.isAccessLocationPermissionGranted(activity));
        assertEquals("granted", ask(activity, ACCESS_FINE_LOCATION));
    }
}
