/*
 * Hosts the app's screens in R.id.container and switches between two toolbars, binding the
 * navigation drawer and support action bar to whichever is visible. Navigation is driven by
 * RouterEvent posts on the default EventBus. The Router is created in onResume and unregistered in
 * onPause, and events come from intent data, from the update-finished local broadcast, or from a
 * running update. onStart and onStop keep static foreground flags, register the broadcast
 * receiver, manage chat login, and start a background update when the last one is over an hour
 * old. Location updates are reference counted over one LocationService2, and geofences are
 * registered once fine-location permission is granted.
 */
package de.brirevik;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import de.greenrobot.event.EventBus;
import de.brirevik.app.R;
import de.brirevik.common.config.Settings;
import de.brirevik.common.services.location.LocationService2;
import de.brirevik.config.Config;
import de.brirevik.navigation.NavigationDrawerFragment;
import de.brirevik.networking.chat.NetworkingChatNotificationManager;
import de.brirevik.networking.chat.SendBirdManager;
import de.brirevik.notification.GeofenceTransitionsIntentService;
import de.brirevik.notification.Notification;
import de.brirevik.notification.TicketNotificationJob;
import de.brirevik.router.Router;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.start.StartFragment;
import de.brirevik.screens.webview.IBackPressedListener;
import de.brirevik.session.SharedPreferencesManager;
import de.brirevik.testInfo.TestInformationHelper;
import de.brirevik.toolbar.BaseToolbar;
import de.brirevik.update.UpdateScheduler;
import de.brirevik.update.UpdateWorkManager;
import de.brirevik.update.worker.UpdateFinisherWorker;
import de.brirevik.util.LoginUtil;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

@SuppressWarnings("JavaDoc")
public class MainActivity extends AppCompatActivity implements IActivity {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOW_SEARCH_TOOLBAR = "show_search_toolbar";
    private static final String TAG = "MainActivity";
    private static final String TOOLBAR_SEARCH = "toolbar_search";
    private static final String TOOLBAR_TITLE = "toolbar_title";
    /**
     * true when app went to background, false if not
     */
    public static boolean isAppWentToBg = false;
    /**
     * true when app is on foreground
     */
    public static boolean isWindowFocused = false;
    /**
     * true when back pressed, otherwise false
     */
    public static boolean isBackPressed = false;
    /**
     * True between onStart and onStop; exposed through the static isActive() method.
     */
    private static boolean isActive = false;
    /**
     * Holds at most one listener: a set replaces the previous one, and a remove clears it only for
     * the same instance.
     */
    private IBackPressedListener backPressedListener = null;
    /**
     * Search query restored from the bundle; onPrepareOptionsMenu applies it once and then clears
     * it.
     */
    private String search = null;
    /**
     * Number of startLocationUpdates calls not yet matched by stopLocationUpdates; the service
     * runs while this is above zero.
     */
    private int locationUpdateCount = 0;
    private Router router;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private LocationService2 locationService;
    /**
     * toolbar always refers to the visible one of normalToolbar or searchToolbar;
     * onSaveInstanceState compares it by reference to record which one is shown.
     */
    private BaseToolbar normalToolbar, searchToolbar, toolbar;
    private GeofencingClient geofencingClient;
    private boolean isFromNotification = false;
    /**
     * Matched in onRequestPermissionsResult to resume geofence registration after the permission
     * prompt.
     */
    private final int REQUEST_CODE_GEOFENCING = 132;
    /**
     * Registered in onStart and unregistered in onStop, so it reacts only while the activity is
     * started; the null check covers broadcasts without an action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(UpdateFinisherWorker.ACTION)) {
                EventBus.getDefault().post(new RouterEvent("startseite"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Created first so startLocationUpdates has a service as soon as any caller asks.
        locationService = new LocationService2(this);

        Fabric.with(this, new Crashlytics());
        // The tablet resource flag locks tablets to landscape and everything else to portrait.
        boolean lockOrientation = getResources().getBoolean(R.bool.tablet);

        if (lockOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        String toolbarTitle = null;
        search = null;
        boolean showSearch = true;
        // Restores toolbar and search state; without a saved bundle the search toolbar is shown.
        // The location count starts at zero, as the location users start again when they resume.
        if (savedInstanceState != null) {
            toolbarTitle = savedInstanceState.getString(TOOLBAR_TITLE, null);
            search = savedInstanceState.getString(TOOLBAR_SEARCH, null);
            showSearch = savedInstanceState.getBoolean(SHOW_SEARCH_TOOLBAR, true);
        }

        // Applies when no bundle exists or no title was saved, for example when the saved title
        // equalled appname.
        if (toolbarTitle == null) {
            toolbarTitle = getResources().getString(R.string.search_title);
        }

        // initToolbars must run first: toggleSearchToolbar uses both toolbar fields and then sets
        // up the drawer. With a null fragment, clicks on the search toolbar do nothing.
        initToolbars(toolbarTitle);
        toggleSearchToolbar(showSearch, null);

        geofencingClient = LocationServices.getGeofencingClient(this);
        // Without permission this only requests it; registration then continues in
        // onRequestPermissionsResult.
        addGeofences();
        TicketNotificationJob.Companion.startTicketNotificationJobIfNecessary(this);
        Log.d(TAG, "onCreate done");
    }

    @Override
    public void startLocationUpdates() {
        // Example: two callers start, so the count goes 1 then 2 and the service starts only at 1.
        // One stop brings it to 1 and the service keeps running; the second stop brings it to 0
        // and stops the service.
        locationUpdateCount += 1;

        if (locationService != null && locationUpdateCount == 1) {
            locationService.start();
        }
    }

    @Override
    public void stopLocationUpdates() {
        // The guard keeps the count from going negative on an unmatched stop; with the count
        // already at zero, stop is still called on the service.
        if (locationUpdateCount > 0) {
            locationUpdateCount -= 1;
        }

        if (locationService != null && locationUpdateCount == 0) {
            locationService.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next onResume route the new intent's data instead
        // of the launch intent's.
        setIntent(intent);
    }

    @Override
    public BaseToolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        Log.d(TAG, "onStart");
        applicationWillEnterForeground();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(UpdateFinisherWorker.ACTION));
        // Called on every start; the scheduling behaviour lives in UpdateScheduler.
        UpdateScheduler.Companion.start(this);
        Log.d(TAG, "onStart done");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // safety check
        if (EventBus.getDefault().hasSubscriberForEvent(RouterEvent.class)) {
            throw new RuntimeException("Other subscriber registered!");
        }

        // Runs before any RouterEvent is posted below, so the router for this resume exists first.
        initRouter();

        // while updating is running, only route to the update
        if (SharedPreferencesManager.getInstance(this).getIsUpdating()) {
            // Intent data is left untouched in this branch, so a pending link is routed on a later
            // resume once the update has finished.
            EventBus.getDefault().post(new RouterEvent("update"));
        } else {
            Uri data = getIntent().getData();
            if (data != null) {
                // The event is built from the URI and carries the intent's extras as its
                // arguments.
                RouterEvent event = new RouterEvent(data);
                Bundle extras = getIntent().getExtras();
                event.setArguments(extras);
                EventBus.getDefault().post(event);
            }
            // Clearing the data keeps the same link from being routed again on the next resume.
            getIntent().setData(null);

            // delete all visible notifications - reminder message
            if (getIntent().getBooleanExtra("delete_reminder", false)) {
                Notification.emptyVisibleNotificationsList(this);
            }
            Log.d(TAG, "onResume done");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        Log.d(TAG, "onStop");
        // Marks the app as backgrounded only if the window is not focused; see
        // onWindowFocusChanged for the back-press case.
        applicationEnterBackground();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        // Cutoff is now minus one hour (3,600,000 ms). A last update 90 minutes ago is older than
        // the cutoff, so a background download and install starts; one 30 minutes ago is not.
        long millis = new Date().getTime() - 1000 * 60 * 60;
        if (SharedPreferencesManager.getInstance(this).getLastUpdateTimestamp() < millis) {
            UpdateWorkManager.Companion.downloadAndInstallUpdatesInBackground(this, this);
        }
        Log.d(TAG, "onStop done");
    }

    private void initRouter() {
        // An existing router is reused; onPause sets it to null, so each resume after a pause
        // creates a new one.
        if (router == null) {
            router = new Router(this, R.id.container);
        }
    }

    private void initToolbars(String toolbarTitle) {
        //register the two toolbars
        normalToolbar = (BaseToolbar) findViewById(R.id.toolbar);
        // If either id is missing from the layout, initToolbar substitutes a new BaseToolbar, so
        // later calls never dereference null.
        searchToolbar = (BaseToolbar) findViewById(R.id.toolbar_search);

        //init the two new toolbars
        normalToolbar = initToolbar(toolbarTitle, normalToolbar);
        // The search toolbar always gets search_title, whatever title was restored.
        searchToolbar = initToolbar(getResources().getString(R.string.search_title), searchToolbar);
    }

    @NonNull
    private BaseToolbar initToolbar(String toolbarTitle, BaseToolbar toolbar) {
        //set the default icon (the logo) for the toolbar
        if (toolbar == null) {
            toolbar = new BaseToolbar(this);
        }
        toolbar.setNavigationIcon(R.drawable.ic_launcher);

        // An empty or null title keeps the toolbar's current title.
        if (!TextUtils.isEmpty(toolbarTitle)) {
            toolbar.setTitle(toolbarTitle);
        }
        return toolbar;
    }

    private void initNavigationDrawer(BaseToolbar toolbar) {
        // Runs on every toolbar toggle so the drawer and support action bar follow the visible
        // toolbar; the layout must contain the drawer fragment, or setUp fails with a null
        // reference.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout, toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        enableHomeAsUp(false);
    }

    @Override
    public void enableHomeAsUp(boolean homeAsUpEnabled) {
        // True replaces the drawer indicator with the up arrow and false restores it; syncState
        // then redraws the toggle. mNavigationDrawerFragment must already be set, which
        // toggleSearchToolbar in onCreate ensures.
        if (homeAsUpEnabled) {
            mNavigationDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            mNavigationDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        mNavigationDrawerFragment.getDrawerToggle().syncState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Unregistering here is what lets the subscriber check in onResume pass on the next
        // resume.
        if (router != null) {
            router.unregister();
            router = null;
        }
        Log.d(TAG, "onPause done");
    }

    @Override
    public void onBackPressed() {
        // Read by onWindowFocusChanged to tell a back press apart from a real move to the
        // background.
        isBackPressed = true;
        boolean handled = false;
        if (backPressedListener != null) {
            handled = backPressedListener.onBackPressed();
        }
        // While an update is running, back is swallowed even if no listener handled it.
        if (handled || SharedPreferencesManager.getInstance(this).getIsUpdating()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // If focus is lost right after a back press, isWindowFocused stays true and the flag is
        // reset. The onStop that follows then finds the window focused and leaves isAppWentToBg
        // false.
        isWindowFocused = hasFocus;
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setBackPressedListener(IBackPressedListener listener) {
        backPressedListener = listener;
    }

    @Override
    public void removeBackPressedListener(IBackPressedListener listener) {
        // Reference comparison: removing a listener that was already replaced leaves the newer
        // listener in place.
        if (backPressedListener == listener) {
            backPressedListener = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // A restored query expands the search action and is submitted (the true argument), then
        // cleared so it is applied only once.
        if (searchMenuItem != null && !TextUtils.isEmpty(search)) {
            searchMenuItem.expandActionView();
            SearchView sv = (SearchView) searchMenuItem.getActionView();
            sv.setQuery(search, true);
            search = null;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The test-information helper gets first chance at every menu item.
        if (TestInformationHelper.onOptionsItemSelected(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks callback, boolean restart) {
        // Restart drops any existing loader with this id and starts anew; init reuses an existing
        // one.
        if (restart) {
            getSupportLoaderManager().restartLoader(id, args, callback);
        } else {
            getSupportLoaderManager().initLoader(id, args, callback);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        if (getToolbar() != null && !TextUtils.isEmpty(getToolbar().getTitle())) {
            String title = getToolbar().getTitle().toString();
            if (!title.equals(getString(R.string.appname))) {
                savedInstanceState.putString(TOOLBAR_TITLE, title);
            }

            String search = null;
            if (getToolbar().getMenu() != null) {
                MenuItem menuItem = getToolbar().getMenu().findItem(R.id.action_search);
                if (menuItem != null && menuItem.isActionViewExpanded()) {
                    if (menuItem.getActionView() instanceof SearchView) {
                        SearchView sv = (SearchView) menuItem.getActionView();
                        if (sv != null && !TextUtils.isEmpty(sv.getQuery())) {
                            search = sv.getQuery().toString();
                        }
                    }
                }
            }
            if (search != null) {
                savedInstanceState.putString(TOOLBAR_SEARCH, search);
            }
        }

        // Restored in onCreate as showSearch, which picks the toolbar to show again.
        savedInstanceState.putBoolean(SHOW_SEARCH_TOOLBAR, toolbar == searchToolbar);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
        }
        // With networking enabled, the current user is logged in and saved chat notifications are
        // cleared; otherwise a user still logged in is logged out without feedback.
        if (Config.instance(this).getSettings().isNetworking() == Settings.NetworkingState.ENABLED) {
            SendBirdManager.Companion.getInstance().loginCurrentUserIfAny();

            // remove saved chat notifications
            NetworkingChatNotificationManager.Companion.clearAll(this);
        } else if (SendBirdManager.Companion.getInstance().isLoggedIn()) {
            LoginUtil.networkingDeleteAndLogoutWithoutFeedback(this);
        }
    }

    public void applicationEnterBackground() {
        // Stays unmarked when focus was kept, which onWindowFocusChanged forces after a back
        // press.
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
    }

    public void toggleSearchToolbar(boolean show, final StartFragment fragment) {
        if (show) {
            searchToolbar.setVisibility(View.VISIBLE);
            normalToolbar.setVisibility(View.GONE);
            toolbar = searchToolbar;
            // The click listener is replaced on every show and forwards clicks to the given
            // fragment only when one was passed.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        fragment.expandActionViewIfNecessary(true);
                    }
                }
            });
        } else {
            searchToolbar.setVisibility(View.GONE);
            normalToolbar.setVisibility(View.VISIBLE);
            toolbar = normalToolbar;
        }
        // The drawer is rebound on both branches, so the navigation toggle always sits on the
        // visible toolbar.
        initNavigationDrawer(toolbar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the geofencing request is handled: a grant retries addGeofences, which now passes
        // the permission check, and a denial does nothing until onCreate asks again.
        switch (requestCode) {
            case REQUEST_CODE_GEOFENCING:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addGeofences();
                }
                break;
        }
    }

    @SuppressWarnings("MissingPermission")
    private void addGeofences() {
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_GEOFENCING);
            return;
        }
        // A null request means nothing is registered; the pending intent comes from
        // GeofenceTransitionsIntentService as well.
        GeofencingRequest geofenceRequest = GeofenceTransitionsIntentService.Companion.getGeofencingRequest(this);
        PendingIntent geofencePendingIntent = GeofenceTransitionsIntentService.Companion.getGeofencePendingIntent(this);
        if (geofenceRequest != null) {
            // Listeners are bound to this activity, so the Tasks API drops them when the activity
            // stops and they only log results.
            geofencingClient.addGeofences(geofenceRequest, geofencePendingIntent)
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.i("Geofences", "Registered Success");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i("Geofences", "Registered Failure");
                            e.printStackTrace();
                        }
                    });
        }
    }

    //region STATIC METHODS

    public static boolean isActive() {
        // Static so other classes can check whether the activity is between onStart and onStop
        // without holding a reference to it.
        return isActive;
    }

    //endregion
}
