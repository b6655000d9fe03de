package de.brirevik;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.brirevik.data.io.FileService;
import de.brirevik.econda.EcondaTrackingHelper;

/**
 * The app, the context that code without one reads: initialises tracking, WorkManager, which
 * runs the background updates, and the file locations they write to.
 */
public class DmagApp extends Application {
    private static DmagApp instance;
    /** The app's context, for code that has none. */
    public static Context context;

    public static DmagApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        int buildNumber = 0;
        try {
            buildNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the app always finds itself
        }
        EcondaTrackingHelper.init(this, buildNumber, true);
        // The app runs in its package's process; named here, since the Play services meta-data
        // leaves it out of the application info under Robolectric.
        WorkManager.initialize(this, new Configuration.Builder().setDefaultProcessName(getPackageName()).build());
        FileService.getInstance(this);
    }
}
