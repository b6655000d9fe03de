package de.brirevik.screens.myfair;

import static com.prisaza.dm.android.mapsdk.MapHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import com.prisaza.dm.android.mapsdk.MapHost;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.bookmark.TourDAO;
import de.brirevik.bookmark.TourPosition;
import de.brirevik.router.RouterEvent;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.myvenue.dao.BookmarkDAO;
import de.brirevik.screens.myfair.container.tour.EditTourFragment;
import de.brirevik.screens.myfair.container.tour.NestedMapFragmentNavigation;
import de.brirevik.screens.myfair.container.tour.ReorderTourPointsFragment;
import de.brirevik.screens.start.StartFragment;
import de.brirevik.screens.myfair.container.tour.TourNavigationFragment;
import de.brirevik.util.venuestate.VenueStateManager;
import de.brirevik.util.venuestate.events.LocationEvent;
import de.greenrobot.event.EventBus;
import engine.ShadowNativeAPIImpl;

/** The tour map and the tour editor, opened by their routes on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class TourScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private View screen;

    @Before
    public void startTheApp() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(command -> { }).build());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
    }

    @After
    public void closeTheApp() {
        controller.pause().stop().destroy();
        idle();
        if (ShadowNativeAPIImpl.engine() != null) ShadowNativeAPIImpl.engine().selected.clear();
    }

    /** Lets the main looper's clock and the map's threads run until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) {
        MapHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private static TourPosition position(int index, String type, String id) {
        return new TourPosition(index, "com.prisaza.dm.dmvenue.domain." + type, "", id);
    }

    /** A stored tour from the north entrance: Beta Tools, Coatings today, Alpha Machines. */
    private void storeTour() {
        TourDAO.Companion.createLocalTour(app, "Walk");
        TourDAO.Companion.updateLocalTourPoints(app, "Walk", Arrays.asList(position(0, "Exhibitor", "EX-2"),
                position(1, "Talk", "EV-3"), position(2, "Exhibitor", "EX-1")));
    }

    private Fragment current() {
        idle();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TourNavigationFragment openTourMap() {
        EventBus.getDefault().post(new RouterEvent("tour_map", TourNavigationFragment.Companion.getBundle("Walk", "local")));
        TourNavigationFragment tour = (TourNavigationFragment) current();
        screen = tour.getView();
        waitFor(() -> tour.isDataReady());
        return tour;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private NestedMapFragmentNavigation map(Fragment tour) {
        return (NestedMapFragmentNavigation) tour.getChildFragmentManager().findFragmentById(R.id.map_fragment);
    }

    private static List<View> all(View view, List<View> into) {
        into.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    private int count(View view, String description) {
        int n = 0;
        for (View v : all(view, new ArrayList<>())) if (description.equals(v.getContentDescription())) n++;
        return n;
    }

    private RecyclerView list() {
        RecyclerView list = screen.findViewById(R.id.bottom_sheet_navigations_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void job4TheCardStepsThroughTheEntranceAndThePointsAndMovesTheMap() {
        storeTour();
        TourNavigationFragment tour = openTourMap();
        assertEquals("Walk", controller.get().getToolbar().getTitle().toString());
        assertEquals("START", text(R.id.tourpoint_button));
        assertEquals("North entrance", text(R.id.item_headline));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tour_map_nav_left).getVisibility());
        waitFor(() -> count(map(tour).getView(), "tour_point") == 4);
        screen.findViewById(R.id.tour_map_nav_right).performClick();
        assertEquals("1", text(R.id.tourpoint_button));
        assertEquals("Beta Tools", text(R.id.item_headline));
        assertEquals("Hall 1, Booth A02", text(R.id.item_topline));
        double[] booth = {map(tour).getMapView().getFeature(1102).getCenter().getX(), map(tour).getMapView().getFeature(1102).getCenter().getY()};
        waitFor(() -> Math.abs(ShadowNativeAPIImpl.engine().cameraValues()[1] - booth[0]) < 1e-5 && Math.abs(ShadowNativeAPIImpl.engine().cameraValues()[0] - booth[1]) < 1e-5);
        screen.findViewById(R.id.tour_map_nav_right).performClick();
        screen.findViewById(R.id.tour_map_nav_right).performClick();
        assertEquals("Alpha Machines", text(R.id.item_headline));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tour_map_nav_right).getVisibility());
        screen.findViewById(R.id.tour_map_nav_left).performClick();
        assertEquals("2", text(R.id.tourpoint_button));
        assertEquals("Coatings today", text(R.id.item_headline));
    }

    @Test
    public void job5TheListShowsThePointsWithTheWalkingMinutesAndTheMapComesBack() {
        storeTour();
        TourNavigationFragment tour = openTourMap();
        screen.findViewById(R.id.navigation_expand).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_sheet_navigations).getVisibility());
        assertEquals(View.GONE, map(tour).getView().getVisibility());
        assertEquals(4, list().getAdapter().getItemCount());
        assertTrue(((TextView) row(0).findViewById(R.id.item_tour_navigation_labels)).getText().toString().matches("[1-9] min"));
        assertEquals("Beta Tools", ((TextView) row(1).findViewById(R.id.item_tour_navigation_text)).getText().toString());
        assertTrue(((TextView) row(1).findViewById(R.id.item_tour_navigation_labels)).getText().toString().matches("[1-9] min"));
        assertEquals("3", ((TextView) row(3).findViewById(R.id.item_tour_navigation_number)).getText().toString());
        assertEquals(View.GONE, row(3).findViewById(R.id.item_tour_navigation_labels).getVisibility());
        screen.findViewById(R.id.navigation_collapse).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_sheet_navigations).getVisibility());
        assertEquals(View.VISIBLE, map(tour).getView().getVisibility());
    }

    private ViewGroup visited() {
        return row(0).findViewById(R.id.bottom_sheet_navigation_container_visited);
    }

    @Test
    public void job6APointMarkedVisitedStaysSoAndIsUnmarkedAgainAndTheSectionFolds() {
        storeTour();
        openTourMap();
        screen.findViewById(R.id.navigation_expand).performClick();
        row(2).findViewById(R.id.item_tour_navigation_checked).performClick();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(1, visited().getChildCount());
        controller.pause().resume();
        idle();
        EventBus.getDefault().post(new RouterEvent("startseite"));
        openTourMap();
        screen.findViewById(R.id.navigation_expand).performClick();
        assertEquals(1, visited().getChildCount());
        assertTrue(all(visited(), new ArrayList<>()).toString(), text(visited(), "Coatings today"));
        row(0).findViewById(R.id.bottom_sheet_navigation_visited_expand).performClick();
        assertEquals(View.GONE, visited().getVisibility());
        row(0).findViewById(R.id.bottom_sheet_navigation_visited_expand).performClick();
        assertEquals(View.VISIBLE, visited().getVisibility());
        for (View v : all(visited(), new ArrayList<>())) if (v instanceof CheckBox) v.performClick();
        assertEquals(0, visited().getChildCount());
        assertEquals(4, list().getAdapter().getItemCount());
    }

    private static boolean text(View view, String text) {
        for (View v : all(view, new ArrayList<>())) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        return false;
    }

    private static Location at(double lon, double lat) {
        Location location = new Location("gps");
        location.setLongitude(lon);
        location.setLatitude(lat);
        return location;
    }

    @Test
    public void job7NearTheVenueTheTourStartsFromMyLocationWhichFollowsTheFixes() {
        storeTour();
        TourNavigationFragment tour = openTourMap();
        screen.findViewById(R.id.navigation_expand).performClick();
        assertEquals(View.GONE, row(0).findViewById(R.id.tour_navigation_main_switch).getVisibility());
        Location west = at(9.8110, 52.32127);
        VenueStateManager.instance(app).setCurrentLocation(west);
        EventBus.getDefault().post(new LocationEvent(west));
        assertEquals(west, map(tour).getMapView().getUserLocation());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tour_navigation_main_switch).getVisibility());
        row(0).findViewById(R.id.tour_navigation_main_switch).performClick();
        assertTrue(text(row(0), "My location"));
        assertEquals("1 min", ((TextView) row(0).findViewById(R.id.item_tour_navigation_labels)).getText().toString());
        Location aKilometreEast = at(9.8257, 52.32127);
        EventBus.getDefault().post(new LocationEvent(aKilometreEast));
        assertEquals(aKilometreEast, map(tour).getMapView().getUserLocation());
        assertEquals("13 min", ((TextView) row(0).findViewById(R.id.item_tour_navigation_labels)).getText().toString());
        row(0).findViewById(R.id.tour_navigation_main_switch).performClick();
        assertTrue(text(row(0), "North entrance"));
    }

    private EditTourFragment openEditor(String name) {
        EventBus.getDefault().post(new RouterEvent("tour_edit", EditTourFragment.Companion_2.getBundle(name)));
        EditTourFragment editor = (EditTourFragment) current();
        screen = editor.getView();
        ReorderTourPointsFragment reorder = (ReorderTourPointsFragment) editor.getChildFragmentManager().findFragmentByTag("step1");
        waitFor(() -> (Boolean) ReflectionHelpers.getField(reorder, "isMapLoaded"));
        return editor;
    }

    private void press(String button) {
        for (View v : all(screen, new ArrayList<>())) if (v instanceof Button && button.equals(((Button) v).getText().toString()) && v.isShown()) v.performClick();
        waitFor(() -> true);
    }

    private List<String> reorderRows() {
        RecyclerView list = screen.findViewById(R.id.reorderList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.itemTextView)).getText().toString());
        return rows;
    }

    private List<String> stored(String name) {
        List<String> ids = new ArrayList<>();
        for (TourPosition p : TourDAO.Companion.getLocalTour(app, name).getPositions()) ids.add(p.getLegacyId());
        return ids;
    }

    private void bookmark(String... exhibitors) {
        DaoHandler content = DmagOrmLiteSqliteHelper.instance(app).getDaoHandler();
        for (String id : exhibitors) BookmarkDAO.instance(BookmarkDatabaseHelper.instance(app).getDaoHandler()).toggleBookmark(ExhibitorDAO.instance(content).getExhibitorByLegacyId(id));
    }

    @Test
    public void job1ATourIsBuiltFromTheBookmarksReorderedByDragNamedAndSavedThenEditedByItsName() {
        bookmark("EX-1", "EX-2", "EX-3");
        openEditor(null);
        RecyclerView choices = screen.findViewById(R.id.edit_tour_points_list);
        for (String name : new String[]{"Alpha Machines", "Beta Tools"}) {
            for (int i = 0; i < choices.getChildCount(); i++) if (text(choices.getChildAt(i), name)) choices.getChildAt(i).performClick();
        }
        press("NEXT");
        assertEquals(Arrays.asList("Beta Tools", "Alpha Machines"), reorderRows());
        RecyclerView list = screen.findViewById(R.id.reorderList);
        View handle = list.getChildAt(0).findViewById(R.id.dragIcon), window = controller.get().getWindow().getDecorView();
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f, row = list.getChildAt(1).getTop();
        for (int i = 0; i <= 11; i++) {
            window.dispatchTouchEvent(MapHost.touch(i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y + row * 0.12f * Math.min(i, 10)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(Arrays.asList("Alpha Machines", "Beta Tools"), reorderRows());
        press("NEXT");
        ((EditText) screen.findViewById(R.id.edit_tour_name)).setText("Mine");
        press("COMPLETE");
        assertTrue(current() instanceof StartFragment);
        assertEquals(Arrays.asList("EX-1", "EX-2"), stored("Mine"));
        openEditor("Mine");
        press("NEXT");
        assertEquals(Arrays.asList("Alpha Machines", "Beta Tools"), reorderRows());
        press("NEXT");
        assertEquals("Mine", ((EditText) screen.findViewById(R.id.edit_tour_name)).getText().toString());
    }

    @Test
    public void job2TheMenuSortsTheTourIntoTheShortestRouteWithItsWalkingTime() {
        TourDAO.Companion.createLocalTour(app, "Walk");
        TourDAO.Companion.updateLocalTourPoints(app, "Walk", Arrays.asList(position(0, "Exhibitor", "EX-3"),
                position(1, "Exhibitor", "EX-1"), position(2, "Exhibitor", "EX-2")));
        openEditor("Walk");
        press("NEXT");
        assertEquals(Arrays.asList("Gamma Coatings", "Alpha Machines", "Beta Tools"), reorderRows());
        String before = text(R.id.routeLengthText);
        assertTrue(before, before.matches("[1-9] min"));
        int lines = ShadowNativeAPIImpl.engine().customObjects.size();
        assertTrue(lines > 0);
        shadowOf(controller.get()).clickMenuItem(R.id.action_shortest_route);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(Arrays.asList("Beta Tools", "Alpha Machines", "Gamma Coatings"), reorderRows());
        assertTrue(text(R.id.routeLengthText).matches("[0-9] min"));
        assertEquals(lines, ShadowNativeAPIImpl.engine().customObjects.size());
    }

    /** Drags the view from y to y, a frame passing after each touch. */
    private static void drag(View view, float from, float to) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MapHost.touch(action, 10, action == MotionEvent.ACTION_DOWN ? from : to));
            waitFor(() -> true);
        }
    }

    @Test
    public void job3TheHandleResizesTheMapAndTheList() {
        storeTour();
        openEditor("Walk");
        press("NEXT");
        View map = screen.findViewById(R.id.mapView), window = screen.findViewById(R.id.resizeableWindow), handle = screen.findViewById(R.id.dragHandle);
        int total = screen.findViewById(R.id.sortContentView).getHeight();
        assertEquals(total / 4, map.getHeight());
        assertEquals(total / 4, window.getY(), 0.5);
        drag(handle, 300, 340);
        assertEquals(total / 4 + 40, window.getY(), 0.5);
        assertEquals(total - (total / 4 * 3 - 40), map.getHeight());
        drag(handle, 300, -5000);
        assertEquals(0, window.getY(), 0.5);
        assertEquals(0, map.getHeight());
    }
}
