package de.brirevik;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric makes this, by its name, the app of every test in place of DmagApp. One test JVM
 * makes an app per test but keeps WorkManager's instance, which may be initialised once; so the
 * last test's is let go before DmagApp initialises WorkManager again.
 */
public class TestDmagApp extends DmagApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        super.onCreate();
    }
}
