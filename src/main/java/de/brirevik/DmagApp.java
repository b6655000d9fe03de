package de.brirevik;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.brirevik.data.io.FileService;

/** The app: initialises WorkManager, which runs the background updates, and the file locations they write to. */
public class DmagApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WorkManager.initialize(this, new Configuration.Builder().build());
        FileService.getInstance(this);
    }
}
