/*
 * Hosted screens call this contract on their activity to start and stop location updates, to
 * control the toolbar and up button, to register back-press listeners and to start loaders.
 */
package de.brirevik;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import de.brirevik.screens.webview.IBackPressedListener;
import de.brirevik.toolbar.BaseToolbar;

/**
 * What the screens ask of the activity that hosts them.
 */
public interface IActivity {
    void startLocationUpdates();

    void stopLocationUpdates();

    BaseToolbar getToolbar();

    void enableHomeAsUp(boolean homeAsUpEnabled);

    void setBackPressedListener(IBackPressedListener listener);

    void removeBackPressedListener(IBackPressedListener listener);

    void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks callback, boolean restart);
}
