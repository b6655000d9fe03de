package de.brirevik;

import androidx.work.impl.WorkManagerImpl;

import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.Picasso;

import de.brirevik.common.config.Config;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.networking.db.NetworkingOrmLiteSqliteHelper;
import de.brirevik.screens.map.MainNestedMapFragment;
import de.brirevik.session.MapViewStateSession;
import de.brirevik.session.SharedPreferencesManager;
import de.brirevik.util.venuestate.VenueStateManager;
import de.greenrobot.event.EventBus;

/**
 * Robolectric makes this, by its name, the app of every test in place of DmagApp. One test JVM
 * makes an app per test but keeps WorkManager's instance, which may be initialised once; so the
 * last test's is let go before DmagApp initialises WorkManager again; so are the last test's event
 * bus subscribers and the app's own singletons.
 */
public class TestDmagApp extends DmagApp {
    @Override
    public void onCreate() {
        WorkManagerImpl last = WorkManagerImpl.getInstance();
        if (last != null) {
            // the last test's work stops here, so it writes into no later test: the cancelling runs
            // on WorkManager's own thread and stops the running workers (their onStopped clears the
            // updating flag through the preferences' singleton), so it is waited for
            try {
                last.cancelAllWork().getResult().get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException("the last test's work was not cancelled", e);
            }
            if (last.getConfiguration().getExecutor() instanceof ExecutorService) {
                ExecutorService executor = (ExecutorService) last.getConfiguration().getExecutor();
                executor.shutdownNow();
                try {
                    executor.awaitTermination(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Config.class, "settings", null);
        ReflectionHelpers.setStaticField(DmagOrmLiteSqliteHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(BookmarkDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(VenueStateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkingOrmLiteSqliteHelper.class, "instance", null);
        // the last test's Picasso stops its threads, which would keep that test's app; its
        // receiver went with that app, so the unregistering that shutdown posts is dropped
        Picasso lastPicasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        if (lastPicasso != null) {
            lastPicasso.shutdown();
            ReflectionHelpers.<android.os.Handler>getStaticField(Picasso.class, "HANDLER").removeCallbacksAndMessages(null);
        }
        ReflectionHelpers.setStaticField(MainNestedMapFragment.class, "boothFeatureId", -1L);
        ReflectionHelpers.setStaticField(MainNestedMapFragment.class, "featureHall", null);
        MapViewStateSession.clear();
        super.onCreate();
    }
}
