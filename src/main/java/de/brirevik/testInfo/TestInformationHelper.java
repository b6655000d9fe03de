/*
 * Handles a selected options-menu item. For the test information item it shows an alert with the
 * app's version name, the device maker and model, and the Android SDK level, and reports the item
 * as handled.
 */
package de.brirevik.testInfo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import de.brirevik.app.R;

/**
 * For testers: the test information item shows the app's version and the device.
 */
public class TestInformationHelper {
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() != R.id.action_test_information) {
            // Returning false leaves any other item to the caller's own menu handling.
            return false;
        }
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the dialog still opens and shows a question mark for
            // the version.
            version = "?";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.test_information)
                .setMessage(activity.getString(R.string.test_information_text, version,
                        Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.SDK_INT))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
