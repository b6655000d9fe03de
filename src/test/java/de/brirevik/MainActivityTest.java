/*
 * Drives MainActivity through Robolectric and asserts what the user sees and what the activity
 * registers. This covers the toolbars and start screen, routing by RouterEvent and deep link, the
 * update lock, search state across recreation, location and geofence setup, chat login and
 * background updates, the drawer, back handling and the options menu. Before each test,
 * WorkManager is re-initialised with an executor that drops its tasks. screen() and start() idle
 * the main looper, so fragment transactions and posted events have finished before anything is
 * read.
 */
package de.brirevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sendbird.android.SendBird;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import de.brirevik.app.R;
import de.brirevik.networking.chat.SendBirdManager;
import de.brirevik.notification.GeofenceTransitionsIntentService;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.start.StartFragment;
import de.brirevik.screens.update.UpdateFragment;
import de.brirevik.screens.webview.IBackPressedListener;
import de.brirevik.session.SharedPreferencesManager;
import de.brirevik.toolbar.BaseToolbar;
import de.brirevik.update.worker.UpdateDatahubWorker;
import de.brirevik.util.venuestate.VenueStateManager;
import de.brirevik.util.venuestate.events.LocationEvent;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Background work is enqueued but never run here, so no update starts or ends in a test. */
    @Before
    public void holdTheBackgroundWork() {
        // WorkManager may be initialised only while both static instance fields are empty, so both
        // are cleared first. The executor lambda discards each Runnable it is given.
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(command -> { }).build());
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as fragment transactions and EventBus
        // deliveries made on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment screen(MainActivity activity) {
        // Idling first lets a pending fragment transaction replace the container's content before
        // it is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void startsWithTheSearchToolbarTheDrawerAndTheStartPage() {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        assertTrue(screen(activity) instanceof StartFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(activity.findViewById(R.id.toolbar_search), activity.getToolbar());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Hiding the search toolbar makes getToolbar() return the normal toolbar. The title
        // checked after recreation is set on that toolbar.
        activity.toggleSearchToolbar(false, null);
        activity.getToolbar().setTitle("Venue map");
        controller.recreate();
        idle();
        assertEquals("Venue map", ((BaseToolbar) controller.get().findViewById(R.id.toolbar)).getTitle().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aListHasTheNormalToolbarAndTheStartPageGetsTheSearchToolbarBack() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        // The route "partner_exhibitors/1" is expected to show a list with the normal toolbar
        // titled "Exhibitors". screen() idles so the route is applied before the checks.
        EventBus.getDefault().post(new RouterEvent("partner_exhibitors/1"));
        screen(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_search).getVisibility());
        assertEquals(activity.findViewById(R.id.toolbar), activity.getToolbar());
        assertEquals("Exhibitors", activity.getToolbar().getTitle().toString());
        // Going back from the list restores the start page, the search toolbar and its
        // search_title title.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof StartFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(activity.findViewById(R.id.toolbar_search), activity.getToolbar());
        assertEquals(activity.getString(R.string.search_title), activity.getToolbar().getTitle().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void locksATabletToLandscape() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void routesADeepLinkOnceWithItsExtras() {
        // The "from" extra of the link must reach the routed fragment's arguments.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dmag://startseite")).putExtra("from", "mail");
        ActivityController<MainActivity> controller = start(link);
        Fragment shown = screen(controller.get());
        assertEquals("mail", shown.getArguments().getString("from"));
        // Pausing and resuming must not route the link a second time. The identity check proves
        // the same fragment instance stays shown.
        controller.pause().resume();
        assertTrue(screen(controller.get()) == shown);
    }

    @Test
    public void whileAnUpdateRunsOnlyTheUpdateShowsAndBackIsHeld() {
        // an earlier test's start page timers may have kept their app in the preferences' singleton
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "instance", null);
        // The updating flag is set before the activity is built, so the start already sees it.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setIsUpdating(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dmag://startseite"));
        MainActivity updating = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Runs the pending transaction directly, so the container is read without idling the main
        // looper. The assertion message shows the fragment found and the flag if the check fails.
        updating.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = updating.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown + " " + SharedPreferencesManager.getInstance(updating).getIsUpdating(), shown instanceof UpdateFragment);
        // While updating, back is held, so the activity is not finishing.
        updating.onBackPressed();
        assertFalse(updating.isFinishing());
    }

    @Test
    public void submitsTheSearchQueryAgainAfterRecreation() {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        MenuItem search = controller.get().getToolbar().getMenu().findItem(R.id.action_search);
        // The query is set with submit false while the search action view is expanded. After
        // recreation both the expanded state and the text must come back.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("wood", false);
        controller.recreate();
        idle();
        MainActivity recreated = controller.get();
        MenuItem again = recreated.getToolbar().getMenu().findItem(R.id.action_search);
        assertTrue(again.isActionViewExpanded());
        assertEquals("wood", ((SearchView) again.getActionView()).getQuery().toString());
    }

    /**
     * EventBus delivers to onEvent by its parameter type. Only the latest LocationEvent is kept,
     * and clearing it to null shows whether a later fix was delivered.
     */
    public static class LocationListener {
        LocationEvent posted;

        public void onEvent(LocationEvent event) {
            posted = event;
        }
    }

    @Test
    public void countsLocationUsersAndPassesFixesOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before start, so the activity may register for location
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener();
        EventBus.getDefault().register(listener);
        // Two start calls and, later, two stop calls. After both stops, a simulated fix must no
        // longer produce a LocationEvent.
        activity.startLocationUpdates();
        activity.startLocationUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3213);
        fix.setLongitude(9.8117);
        // The shadow LocationManager hands the fix to its registered listeners. The idle lets the
        // resulting post run before the listener is read.
        shadowOf(locations).simulateLocation(fix);
        idle();
        assertEquals(52.3213, listener.posted.location.getLatitude(), 1e-9);
        // The same fix must also be stored as the VenueStateManager's current location.
        assertEquals(fix.getLongitude(), VenueStateManager.instance(app).getCurrentLocation(true).getLongitude(), 1e-9);
        activity.stopLocationUpdates();
        activity.stopLocationUpdates();
        listener.posted = null;
        shadowOf(locations).simulateLocation(fix);
        idle();
        assertNull(listener.posted);
    }

    @Test
    public void aRecreatedActivityStartsItsOwnLocationServiceForItsUsers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        controller.get().startLocationUpdates();
        controller.recreate();
        controller.get().startLocationUpdates();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // After recreation, the new activity's own locationService field, read by reflection, must
        // be among the LocationManager's listeners.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(ReflectionHelpers.getField(controller.get(), "locationService")));
    }

    @Test
    public void requestsGeofencesOnceTheLocationMayBeUsed() {
        Application app = RuntimeEnvironment.getApplication();
        Intent fence = new Intent(app, GeofenceTransitionsIntentService.class);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        // At start the activity asks for a permission under request code 132. The FLAG_NO_CREATE
        // lookup returns null because no geofence PendingIntent exists yet.
        assertEquals(132, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(PendingIntent.getService(app, 0, fence, PendingIntent.FLAG_NO_CREATE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Result 0 is PERMISSION_GRANTED. Delivering it under the same code is expected to create
        // the geofence service PendingIntent.
        activity.onRequestPermissionsResult(132, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertNotNull(PendingIntent.getService(app, 0, fence, PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void logsTheChatUserInOrOutAndUpdatesInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(app);
        // The stored chat user id and token match the user registered on SendBird with 3 unread
        // messages. The chat notification posted beforehand must be cleared by the start.
        preferences.saveSendBirdUserId("u7");
        preferences.saveSendBirdAccessToken("t7");
        SendBird.addUser("u7", "t7", 3);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify("chat", 5, new android.app.Notification());
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(SendBirdManager.Companion.getInstance().isLoggedIn());
        assertEquals(Integer.valueOf(3), SendBirdManager.Companion.getInstance().getUnreadCount());
        assertEquals(0, notifications.getActiveNotifications().length);

        // Stopping enqueues the datahub update as exactly one work item tagged with the worker's
        // class name. It never runs, because the executor drops it.
        controller.pause().stop();
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(UpdateDatahubWorker.class.getName()).get().size());
        de.brirevik.common.config.Config config = de.brirevik.common.config.Config.instance(app);
        // With networking disabled in the settings, starting again logs the chat user out and
        // removes the stored user id.
        config.getSettings().networking = de.brirevik.common.config.Settings.NetworkingState.DISABLED;
        controller.start();
        assertFalse(SendBirdManager.Companion.getInstance().isLoggedIn());
        assertNull(preferences.getSendBirdUserId());
    }

    @Test
    public void theDrawerOpensTopLevelScreensAndBackGoesToTheListenerFirst() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        // The "update" route shows UpdateFragment. Clicking drawer item 0 then returns to the
        // start page, and the drawer lists three entries.
        EventBus.getDefault().post(new RouterEvent("update"));
        assertTrue(screen(activity) instanceof UpdateFragment);
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer, 0, 0);
        assertTrue(screen(activity) instanceof StartFragment);
        assertEquals(3, drawer.getCount());

        // Turning home-as-up on hides the drawer toggle's indicator, and turning it off shows it
        // again.
        activity.enableHomeAsUp(true);
        de.brirevik.navigation.NavigationDrawerFragment navigation = (de.brirevik.navigation.NavigationDrawerFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertFalse(navigation.getDrawerToggle().isDrawerIndicatorEnabled());
        activity.enableHomeAsUp(false);
        assertTrue(navigation.getDrawerToggle().isDrawerIndicatorEnabled());

        final int[] asked = {0};
        // The pre-increment makes the listener count each call and always return true, so back is
        // consumed and the activity keeps running. Once removed, the listener is not asked again.
        IBackPressedListener listener = () -> ++asked[0] > 0;
        activity.setBackPressedListener(listener);
        activity.onBackPressed();
        assertEquals(1, asked[0]);
        assertFalse(activity.isFinishing());
        activity.removeBackPressedListener(listener);
        activity.onBackPressed();
        assertEquals(1, asked[0]);
    }

    @Test
    public void optionsMenuItemsGoToTheTestInformationFirst() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MenuItem item = activity.getToolbar().getMenu().findItem(R.id.action_test_information);
        // The test-information item is handled and shows a dialog, while the search item is left
        // unhandled, so false is returned.
        assertTrue(activity.onOptionsItemSelected(item));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.onOptionsItemSelected(activity.getToolbar().getMenu().findItem(R.id.action_search)));
    }
}
