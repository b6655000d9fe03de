/*
 * Robolectric tests for the map screens. They cover the main map with booth selection, booth
 * detail, levels, bookmark pins and the locate-me compass, and the navigation dialog with its
 * route markers, search, long-press start, recreation and track-type loading. Each test sets up a
 * new activity, opens a screen by posting a RouterEvent on the default EventBus, and waits until
 * the map reports ready. It then acts through taps, clicks and posted events. Results are checked
 * in the views and in the engine's selection set, level and camera values. Recursive helpers walk
 * view trees to collect visible texts, find views by text or content description, and count
 * markers.
 */
package de.brirevik.screens.map;

import static com.prisaza.dm.android.mapsdk.MapHost.gesture;
import static com.prisaza.dm.android.mapsdk.MapHost.idle;
import static com.prisaza.dm.android.mapsdk.MapHost.screen;
import static com.prisaza.dm.android.mapsdk.MapHost.touch;
import static com.prisaza.dm.android.mapsdk.MapHost.waitFor;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import static org.robolectric.Shadows.shadowOf;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.map.MapOptionsView;
import de.brirevik.myvenue.dao.BookmarkDAO;
import engine.MapEngine;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapView;

import android.os.Looper;
import java.time.Duration;
import de.brirevik.analytics.TrackType;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.events.map.LoadTrackTypeMapEvent;
import de.brirevik.session.SharedPreferencesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.router.RouterEvent;
import de.brirevik.util.venuestate.VenueStateManager;
import de.greenrobot.event.EventBus;
import engine.ShadowNativeAPIImpl;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Built and set up before each test and torn down after it; every helper reaches the activity
     * and its fragment manager through it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager keeps its instance in static fields that outlive a Robolectric test, and
        // initialize refuses to run twice. Clearing both fields lets it run again for each test,
        // and the executor that drops every command keeps queued background work from running.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(command -> { }).build());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
    }

    /**
     * Posts a route request for "map" and takes the map fragment tagged "main_map" from the screen
     * in R.id.container. The cast fails if another screen is there. It blocks until the map
     * reports ready, so callers can use mapView and the engine at once. A null bundle opens the
     * map without a chosen booth.
     */
    private MainNestedMapFragment openMap(Bundle arguments) {
        EventBus.getDefault().post(new RouterEvent("map", arguments));
        idle();
        Fragment screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        MainNestedMapFragment map = (MainNestedMapFragment) screen.getChildFragmentManager().findFragmentByTag("main_map");
        waitFor(map::isMapReady);
        return map;
    }

    private static void tap(MapView mapView, long featureId) {
        // Projects the feature's centre from map coordinates to screen pixels, then sends a down
        // and an up at that same point as one gesture.
        HDMVec3 at = screen(mapView, mapView.getFeature(featureId).getCenter());
        gesture(mapView, 400, touch(ACTION_DOWN, (float) at.getX(), (float) at.getY()), touch(ACTION_UP, (float) at.getX(), (float) at.getY()));
        idle();
    }

    /** The texts shown on the map's annotations. */
    private static List<String> texts(View view, List<String> into) {
        // A TextView counts only when its own visibility is VISIBLE. A hidden parent group is
        // still walked, so text inside it can be collected. Texts come out depth-first, parent
        // before children.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /**
     * Arguments are longitude first, then latitude; no accuracy or time is set.
     */
    private static Location at(double lon, double lat) {
        Location location = new Location("gps");
        location.setLongitude(lon);
        location.setLatitude(lat);
        return location;
    }

    @After
    public void closeTheApp() {
        // Walks the activity through pause, stop and destroy in that order, so the next test
        // starts from a new activity.
        controller.pause().stop().destroy();
        idle();
        // the engine stand-in outlives the test: its selections go with the test
        if (engine() != null) engine().selected.clear();
    }

    /**
     * Tests use it after a map has reported ready; closeTheApp can run after a failure at any
     * point, so it checks for null.
     */
    private static MapEngine engine() {
        return ShadowNativeAPIImpl.engine();
    }

    private static String shown(View view) {
        // Joins the texts with List.toString, as "[a, b]". A check such as contains("Hall 1\n")
        // therefore needs the newline inside one label, because entries are separated by a comma
        // and a space.
        return texts(view, new ArrayList<>()).toString();
    }

    private static View find(View view, String text) {
        // Returns the first match depth-first, checking a node before its children. A TextView
        // matches when its text starts with the prefix; any view matches when its content
        // description equals it exactly. Visibility is ignored, and null comes back when nothing
        // matches, so a later performClick throws.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (text.equals(view.getContentDescription())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int count(View view, String description) {
        // Counts every view in the subtree, root included, whose content description equals the
        // string; pins and route markers are identified this way, whatever their visibility.
        int n = description.equals(view.getContentDescription()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), description);
        return n;
    }

    private void chooseLevel(MainNestedMapFragment map, int position) {
        // Builds the row for the position straight from the adapter and clicks it, so it does not
        // need a laid-out child. The click only works if getView attaches the handler. Positions 0
        // and 1 lead to engine levels 0 and 1 in the tests.
        ListView levels = map.getView().findViewById(R.id.map_level_list);
        levels.getAdapter().getView(position, null, levels).performClick();
        idle();
    }

    private void standAtTheWestEntrance() {
        // Sets the current location to longitude 9.8110, latitude 52.32127. Tests that call this
        // before opening a screen get walking times and a route start from the user.
        VenueStateManager.instance(RuntimeEnvironment.getApplication()).setCurrentLocation(at(9.8110, 52.32127));
    }

    @Test
    public void theMainMapOpensIn2DCentredAndRestoresItsLastBooth() {
        MainNestedMapFragment map = openMap(null);
        // Camera value 10 is flipped between 0 and 1 by the mode button in the level test; a fresh
        // map must have it at 0 and be on level 0.
        waitFor(() -> engine().cameraValues()[10] == 0 && engine().level() == 0);
        tap(map.mapView, 1102);
        assertTrue(engine().selected.contains(1102L));

        // Routing to the start screen and back builds a new map fragment; the selection and the
        // "Booth A02" label must both be there afterwards.
        EventBus.getDefault().post(new RouterEvent("startseite"));
        idle();
        map = openMap(null);
        assertTrue(engine().selected.contains(1102L));
        assertTrue(shown(map.mapView).contains("Booth A02"));
    }

    @Test
    public void aTappedBoothShowsItsWalkingTimeAndDetailAndATapOnItDeselects() {
        // The location is set before opening, so the booth label and the toolbar subtitle can show
        // minutes, matched here as one digit from 1 to 9.
        standAtTheWestEntrance();
        MainNestedMapFragment map = openMap(null);
        View screen = map.getParentFragment().getView();
        tap(map.mapView, 1102);
        // The first argument is the failure message, so a mismatch prints everything the map
        // shows.
        assertTrue(shown(map.mapView), shown(map.mapView).matches(".*Booth A02\\n[1-9] min.*"));
        assertEquals("Hall 1, Booth A02", ((TextView) screen.findViewById(R.id.map_booth_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map_booth_detail).getVisibility());
        assertTrue(controller.get().getToolbar().getSubtitle().toString().matches("[1-9] min"));

        // Clicking the booth's own label deselects it: the engine selection, the label and the
        // detail panel all go away.
        find(map.mapView, "Booth A02").performClick();
        idle();
        assertFalse(engine().selected.contains(1102L));
        assertFalse(shown(map.mapView).contains("Booth A02"));
        assertEquals(View.GONE, screen.findViewById(R.id.map_booth_detail).getVisibility());

        // Feature 1001 is a hall. Its label carries "Hall 1" and a newline in one text; it opens
        // no booth detail, and clicking its label removes it.
        tap(map.mapView, 1001);
        assertTrue(shown(map.mapView).contains("Hall 1\n"));
        assertEquals(View.GONE, screen.findViewById(R.id.map_booth_detail).getVisibility());
        find(map.mapView, "Hall 1").performClick();
        assertFalse(shown(map.mapView).contains("Hall 1"));
    }

    @Test
    public void theMapOpenedWithABoothSelectsItOnItsLevel() {
        Bundle arguments = new Bundle();
        // The booth id goes in as a string. Booth 2101 lies on level 1, so the map must switch
        // level as well as select it, and the name is looked for in the whole screen, not only the
        // map.
        arguments.putString("id", "2101");
        MainNestedMapFragment map = openMap(arguments);
        waitFor(() -> engine().level() == 1);
        assertTrue(engine().selected.contains(2101L));
        assertTrue(shown(map.getParentFragment().getView()).contains("Hall 1 gallery, Booth C01"));
    }

    @Test
    public void bookmarksShowAsPinsOnTheShownLevel() {
        // Exhibitors and events come from the content database, while bookmarks are stored through
        // a separate bookmark database.
        DaoHandler content = DmagOrmLiteSqliteHelper.instance(RuntimeEnvironment.getApplication()).getDaoHandler();
        BookmarkDAO bookmarks = BookmarkDAO.instance(BookmarkDatabaseHelper.instance(RuntimeEnvironment.getApplication()).getDaoHandler());
        bookmarks.toggleBookmark(ExhibitorDAO.instance(content).getExhibitorByLegacyId("EX-1"));
        bookmarks.toggleBookmark(EventDAO.instance(content).getEventByLegacyId("EV-2"));
        MainNestedMapFragment map = openMap(null);
        // Exhibitor EX-1 gives one pin on level 0 and event EV-2 none there; after switching to
        // level 1 the counts are reversed.
        waitFor(() -> count(map.mapView, "BookmarkExhibitor") == 1);
        assertEquals(0, count(map.mapView, "BookmarkEvent"));
        chooseLevel(map, 1);
        assertEquals(0, count(map.mapView, "BookmarkExhibitor"));
        assertEquals(1, count(map.mapView, "BookmarkEvent"));
    }

    @Test
    public void levels3DAndLocateMeWithTheCompass() {
        // An orientation sensor is added to the shadow sensor manager so that readings can be sent
        // to whatever listener the map registers.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        standAtTheWestEntrance();
        MainNestedMapFragment map = openMap(null);
        // The options column must be narrower than a third of the map and flush with its right
        // edge.
        assertTrue(map.mapOptionsView.getWidth() < map.mapView.getWidth() / 3);
        assertEquals(map.mapView.getRight(), map.mapOptionsView.getRight());
        chooseLevel(map, 1);
        waitFor(() -> engine().level() == 1);
        chooseLevel(map, 0);
        waitFor(() -> engine().level() == 0);
        map.getView().findViewById(R.id.map_mode_button).performClick();
        waitFor(() -> engine().cameraValues()[10] == 1);
        map.getView().findViewById(R.id.map_mode_button).performClick();
        waitFor(() -> engine().cameraValues()[10] == 0);

        MapOptionsView.LocateMeButton locate = map.getView().findViewById(R.id.map_locate_me);
        assertEquals(View.VISIBLE, locate.getVisibility());
        // Locate-me moves the camera to the user: camera value 1 must reach the longitude 9.8110
        // and value 0 the latitude 52.32127, each within 1e-5.
        locate.performClick();
        waitFor(() -> Math.abs(engine().cameraValues()[1] - 9.8110) < 1e-5 && Math.abs(engine().cameraValues()[0] - 52.32127) < 1e-5);
        // A heading of 90.4 must turn the button to -90 within 0.01, so the rotation is the
        // negated heading in whole degrees: 90.4 becomes 90, then -90.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[]{90.4f, 0, 0}).build());
        assertEquals(-90f, locate.getRotation(), 0.01);
    }

    private NavigationNestedMapFragment openRoute(Bundle arguments) {
        // Opens a dialog fragment tagged "navigation" over the activity; the map is then taken
        // from inside that dialog.
        EventBus.getDefault().post(new RouterEvent("navigation", arguments));
        idle();
        return routeMap();
    }

    private NavigationNestedMapFragment routeMap() {
        NavigationDialogFragment dialog = dialog();
        // After the map reports ready, the main looper clock is advanced by 600 ms, so that work
        // posted with a delay has run before any check.
        NavigationNestedMapFragment map = (NavigationNestedMapFragment) dialog.getChildFragmentManager().findFragmentByTag("nav_fragment_tag");
        waitFor(map::isMapReady);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return map;
    }

    private NavigationDialogFragment dialog() {
        // Looked up again on every call, because recreating the activity replaces the dialog
        // instance.
        return (NavigationDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("navigation");
    }

    private static Bundle booth(String boothId) {
        Bundle arguments = new Bundle();
        // Looks up the booth's area mapping by id in the content database and passes it under
        // KEY_POI_AREA_MAPPING.
        arguments.putSerializable("KEY_POI_AREA_MAPPING", PoiAreaMappingDAO.instance(
                DmagOrmLiteSqliteHelper.instance(RuntimeEnvironment.getApplication()).getDaoHandler()).getBooth(boothId));
        return arguments;
    }

    @Test
    public void theRouteDialogDrawsTheRouteFromTheUserOrShowsTheEnd() {
        standAtTheWestEntrance();
        MainNestedMapFragment main = openMap(null);
        tap(main.mapView, 1103);
        // With a location set, the route button in the booth detail opens the dialog with a start
        // and an end marker and minutes as its title.
        main.getParentFragment().getView().findViewById(R.id.map_booth_route).performClick();
        idle();
        NavigationNestedMapFragment map = routeMap();
        assertEquals(1, count(map.mapView, "route_start"));
        assertEquals(1, count(map.mapView, "route_end"));
        assertTrue(dialog().toolbar.getTitle().toString().matches("[1-9] min"));
        assertTrue(shown(dialog().getView()).contains("Hall 1, Booth B01"));
        dialog().dismiss();
        idle();

        // Without a location, the same button gives only the end marker and the default navigation
        // title.
        VenueStateManager.instance(RuntimeEnvironment.getApplication()).setCurrentLocation(null);
        main.getParentFragment().getView().findViewById(R.id.map_booth_route).performClick();
        idle();
        map = routeMap();
        // the main map's pins, if the dialog's map asked for them again, are loaded in the background
        waitFor(() -> !ReflectionHelpers.<de.brirevik.async.BookmarkListAsyncManager>getField(main, "bookmarkListAsyncManager").isRunning());
        assertEquals(0, count(map.mapView, "route_start"));
        assertEquals(1, count(map.mapView, "route_end"));
        assertEquals(controller.get().getString(R.string.map_navigation_title), dialog().toolbar.getTitle().toString());
    }

    @Test
    public void searchFindsExhibitorsProductsAndEventsAndAPickStartsTheRoute() {
        // For booth H1-A02, the start row opens the search view. "saw" and "Coatings" must each
        // give two results; for the second query the exhibitor comes first and the event second.
        NavigationNestedMapFragment map = openRoute(booth("H1-A02"));
        NavigationDialogFragment dialog = dialog();
        dialog.getView().findViewById(R.id.map_navigation_start_row).performClick();
        assertEquals(View.VISIBLE, dialog.search_view.getVisibility());
        // false only sets the text without submitting, so results come from filtering as the query
        // changes.
        dialog.searchView.setQuery("saw", false);
        waitFor(() -> dialog.searchResultContainer.getCount() == 2);
        dialog.searchView.setQuery("Coatings", false);
        waitFor(() -> dialog.searchResultContainer.getCount() == 2 && "Gamma Coatings".equals(dialog.searchResultContainer.getItemAtPosition(0).toString()));
        assertEquals("Coatings today", dialog.searchResultContainer.getItemAtPosition(1).toString());
        // Picking the first result closes the search, shows the exhibitor, places one start marker
        // and stores a start point whose x equals the centre of feature 1103.
        dialog.searchResultContainer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, dialog.search_view.getVisibility());
        assertTrue(shown(dialog.getView()).contains("Gamma Coatings"));
        assertEquals(1, count(map.mapView, "route_start"));
        HDMVec3 start = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getNavStartingPoint();
        assertEquals(map.mapView.getFeature(1103).getCenter().getX(), start.getX(), 1e-9);
    }

    @Test
    public void aLongPressOnTheMapStartsTheRouteThere() {
        NavigationNestedMapFragment map = openRoute(booth("H1-A02"));
        // The down and the up go out as two separate gesture calls at feature 1103's screen point.
        // The stored start must lie within 0.5 of the centre in x, a looser bound than the search
        // test because it passes through float screen coordinates.
        HDMVec3 at = screen(map.mapView, map.mapView.getFeature(1103).getCenter());
        gesture(map.mapView, 800, touch(ACTION_DOWN, (float) at.getX(), (float) at.getY()));
        gesture(map.mapView, 600, touch(ACTION_UP, (float) at.getX(), (float) at.getY()));
        assertEquals(1, count(map.mapView, "route_start"));
        HDMVec3 start = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getNavStartingPoint();
        assertEquals(map.mapView.getFeature(1103).getCenter().getX(), start.getX(), 0.5);
    }

    @Test
    public void theRouteSurvivesRotationAndResumeAndClosingForgetsIt() {
        standAtTheWestEntrance();
        openRoute(booth("H1-B01"));
        // recreate rebuilds the activity as a configuration change does. The route must be found
        // again in the new dialog with its start marker, and once more after a pause and resume.
        controller.recreate();
        idle();
        NavigationNestedMapFragment map = routeMap();
        assertEquals(1, count(map.mapView, "route_start"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, count(map.mapView, "route_start"));
        // Every ImageButton in the dialog's toolbar is clicked to close it; afterwards no end
        // point may be stored.
        for (int i = 0; i < dialog().toolbar.getChildCount(); i++) {
            if (dialog().toolbar.getChildAt(i) instanceof ImageButton) dialog().toolbar.getChildAt(i).performClick();
        }
        idle();
        assertEquals(null, SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getNavEndPoint());

        // With no location, a route to H1-A02 must keep its end marker through recreation.
        VenueStateManager.instance(RuntimeEnvironment.getApplication()).setCurrentLocation(null);
        openRoute(booth("H1-A02"));
        controller.recreate();
        idle();
        assertEquals(1, count(routeMap().mapView, "route_end"));
    }

    @Test
    public void aTrackTypeShowsItsBooth() {
        NavigationNestedMapFragment map = openRoute(booth("H1-A02"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", new TrackType("exhibitor/", "EX-3"));
        // Posting the track type for exhibitor EX-3 while the dialog is open must bring the label
        // "Hall 1, Booth B01" onto its map.
        EventBus.getDefault().post(new LoadTrackTypeMapEvent(7, bundle));
        waitFor(() -> shown(map.mapView).contains("Hall 1, Booth B01"));
    }
}
