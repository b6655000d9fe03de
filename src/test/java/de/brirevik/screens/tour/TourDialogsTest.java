/*
 * Robolectric tests of the tour dialogs (reorder, choose start, tour action sheet), each opened by
 * posting a RouterEvent with one string argument and then found by using the route as the fragment
 * tag. The setup resets WorkManager with a task-dropping executor, starts MainActivity and stores
 * two local tours: "Visit" with four points and "Empty" with none. The test subscribes to
 * EventBus, so each route that a dialog button posts ends up in routes, where lastRoute checks it.
 * Loads happen asynchronously, so conditions are polled with MapHost.waitFor, while the helpers
 * read labels, list rows, AlertDialogs and stored positions.
 */
package de.brirevik.screens.tour;

import static android.view.MotionEvent.*;
import static com.prisaza.dm.android.mapsdk.MapHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.brirevik.LoaderIds;
import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.bookmark.Tour;
import de.brirevik.bookmark.TourDAO;
import de.brirevik.bookmark.TourPosition;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.map.RouteNestedMapFragment;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TourDialogsTest {
    /**
     * Type name used for the exhibitor positions of the stored tour.
     */
    private static final String EX = "com.prisaza.dm.dmvenue.domain.Exhibitor";
    private ActivityController<MainActivity> controller;
    private Context context;
    private final List<RouterEvent> routes = new ArrayList<>();

    /** The app with a stored tour "Visit" of three exhibitors and an event upstairs. */
    @Before
    public void startTheAppWithATour() {
        context = RuntimeEnvironment.getApplication();
        // Clearing both static instances lets WorkManager.initialize run again without throwing;
        // the executor drops every task.
        for (String field : new String[]{"sDelegatedInstance", "sDefaultInstance"}) ReflectionHelpers.setStaticField(WorkManagerImpl.class, field, null);
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(command -> { }).build());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        TourDAO.Companion.createLocalTour(context, "Visit");
        // Stored order is EX-3, EV-2, EX-1, EX-2; the tests check each sort against these legacy
        // ids.
        TourDAO.Companion.updateLocalTourPoints(context, "Visit", asList(new TourPosition(0, EX, "", "EX-3"),
                new TourPosition(1, "com.prisaza.dm.dmvenue.domain.Talk", "", "EV-2"), new TourPosition(2, EX, "", "EX-1"), new TourPosition(3, EX, "", "EX-2")));
        TourDAO.Companion.createLocalTour(context, "Empty");
        // Registered only after start-up, so routes posted while the app starts are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void closeTheApp() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    public void onEvent(RouterEvent event) { routes.add(event); }

    /**
     * Returns null if the route did not add a fragment with its own name as the tag.
     */
    private DialogFragment open(String route, String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        EventBus.getDefault().post(new RouterEvent(route, args));
        idle();
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(route);
    }

    /**
     * rows only sees children that are laid out, so the count depends on every row fitting on the
     * h800dp screen; 0 points waits only for the entrance label.
     */
    private TourReorderDialogFragment reorder(String tour, int points) {
        TourReorderDialogFragment dialog = (TourReorderDialogFragment) open("tour_reorder", "tour_key", tour);
        waitFor(() -> text(dialog, R.id.entryTextLabel).length() > 0 && rows(dialog).size() == points);
        return dialog;
    }

    private static View view(DialogFragment dialog, int id) { return dialog.getDialog().findViewById(id); }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        idle();
    }

    private static List<String> rows(DialogFragment dialog) {
        RecyclerView list = (RecyclerView) view(dialog, R.id.tour_view_list);
        List<String> rows = new ArrayList<>();
        // Adding "" turns each headline's CharSequence into a String.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_headline)).getText() + "");
        return rows;
    }

    private Tour tour(String name) { return TourDAO.Companion.getLocalTour(context, name); }

    /**
     * Legacy ids in the order getPositions returns them; this throws NullPointerException if the
     * tour does not exist.
     */
    private List<String> stored(String tour) {
        List<String> ids = new ArrayList<>();
        for (TourPosition p : tour(tour).getPositions()) ids.add(p.getLegacyId());
        return ids;
    }

    /**
     * Latest dialog shown anywhere in the app, cast to AlertDialog.
     */
    private static AlertDialog alert() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void chooseEntrance(String name) {
        ListView entries = alert().getListView();
        // Clicks every entry equal to the name, and none if there is no match; the null view is
        // only passed on to the click listener.
        for (int i = 0; i < entries.getCount(); i++) if (name.equals(entries.getAdapter().getItem(i))) entries.performItemClick(null, i, i);
        idle();
    }

    private void waitForTheMap(DialogFragment dialog) {
        waitFor(() -> ((RouteNestedMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.nestedMap)).isMapReady());
    }

    @Test
    public void theReorderDialogListsTheTourAndStoresADrag() {
        TourReorderDialogFragment dialog = reorder("Visit", 4);
        assertEquals(asList("Gamma Coatings", "Careers in wood", "Alpha Machines", "Beta Tools"), rows(dialog));
        assertEquals("North entrance", text(dialog, R.id.entryTextLabel));
        // the first row's handle is dragged down past the second row
        RecyclerView list = (RecyclerView) view(dialog, R.id.tour_view_list);
        // The touch events go to the dialog window's decor view, so they go through the same
        // dispatch as a real finger.
        View handle = list.getChildAt(0).findViewById(R.id.item_img_drag), window = dialog.getDialog().getWindow().getDecorView();
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // Starts at the handle's centre in window coordinates; row is the second row's top, the
        // distance one row down.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f, row = list.getChildAt(1).getTop();
        for (int i = 0; i <= 11; i++) {
            // Event 0 is DOWN, events 1 to 10 MOVE down by 12% of row each, and event 11 is UP at
            // 1.2 rows down (with row 100 px, 120 px below the start), which is past the second
            // row.
            window.dispatchTouchEvent(touch(i == 0 ? ACTION_DOWN : i == 11 ? ACTION_UP : ACTION_MOVE, x, y + row * 0.12f * Math.min(i, 10)));
            // Moves the looper clock 20 ms between events so the drag's timed steps can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        idle();
        // The drop swaps the first two points in storage; the others stay put.
        assertEquals(asList("EV-2", "EX-3", "EX-1", "EX-2"), stored("Visit"));
        assertEquals(asList("Careers in wood", "Gamma Coatings", "Alpha Machines", "Beta Tools"), rows(dialog));
        // The number badges are renumbered 1 to 4 after the move.
        for (int i = 0; i < 4; i++) assertEquals(i + 1 + "", ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_img_numbers)).getText() + "");
    }

    @Test
    public void theShortestRouteSortsTheTourFromTheEntrance() {
        reorder("Visit", 4);
        // Unregistered around the recreate, so the activity's restart posts no routes into routes
        // and the test is registered exactly once afterwards.
        EventBus.getDefault().unregister(this);
        controller.recreate();
        EventBus.getDefault().register(this);
        idle();
        TourReorderDialogFragment dialog = (TourReorderDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tour_reorder");
        // the recreated dialog holds one map, not the old one under a new one
        assertEquals(1, dialog.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof RouteNestedMapFragment).count());
        waitForTheMap(dialog);
        click(dialog, R.id.item_btn_shortest_route);
        // The shortest route asks for confirmation in an AlertDialog first.
        confirm();
        // greedy over the routing graph from the north entrance: A02, A01, B01, then C02 upstairs
        waitFor(() -> rows(dialog).equals(asList("Beta Tools", "Alpha Machines", "Gamma Coatings", "Careers in wood")));
        assertEquals(asList("EX-2", "EX-1", "EX-3", "EV-2"), stored("Visit"));
    }

    @Test
    public void theStartChooserSortsTheTourFromTheChosenPoint() {
        // "Gone" is not a stored tour; the loader's loadInBackground, called directly on the test
        // thread, gives an empty list for it.
        DialogFragment gone = open("tour_choose_start", "tour_key", "Gone");
        assertTrue(((TourChooseStartDialogFragment.BookmarkListLoader) gone.getLoaderManager().<ArrayList<ChooseableBookmarkListAdapter.Section>>getLoader(LoaderIds.LOADER_TOUR_POINTS_START)).loadInBackground().isEmpty());
        click(gone, R.id.toolbar_left);
        DialogFragment empty = open("tour_choose_start", "tour_key", "Empty");
        // Confirming the empty tour with nothing chosen only shows a toast and leaves the dialog
        // open, so toolbar_left closes it next.
        click(empty, R.id.toolbar_right);
        assertEquals(context.getString(R.string.tour_tourpoints_start_alert_no_selection), ShadowToast.getTextOfLatestToast());
        click(empty, R.id.toolbar_left);
        // The reorder dialog stays open under the chooser, and the test expects it to show the new
        // order at the end.
        TourReorderDialogFragment dialog = reorder("Visit", 4);
        waitForTheMap(dialog);
        DialogFragment start = open("tour_choose_start", "tour_key", "Visit");
        RecyclerView list = (RecyclerView) view(start, R.id.book_mark_list_start);
        waitFor(() -> list.getChildCount() == 6);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            CheckBox check = row.findViewById(R.id.item_check);
            // Section headers have no checkbox and are TextViews themselves; point rows give their
            // headline, with "*" added when checked.
            shown.add(check == null ? ((TextView) row).getText() + "" : ((TextView) row.findViewById(R.id.item_headline)).getText() + (check.isChecked() ? "*" : ""));
        }
        // Gamma Coatings, the tour's current first point, starts checked.
        assertEquals(asList("Events", "Careers in wood", "Exhibitors", "Gamma Coatings*", "Alpha Machines", "Beta Tools"), shown);
        // Row 4 is Alpha Machines, chosen as the new start point.
        list.getChildAt(4).performClick();
        click(start, R.id.toolbar_right);
        waitFor(() -> !start.isAdded());
        assertEquals(asList("EX-1", "EX-2", "EX-3", "EV-2"), stored("Visit"));
        waitFor(() -> rows(dialog).equals(asList("Alpha Machines", "Beta Tools", "Gamma Coatings", "Careers in wood")));
    }

    /**
     * Asserts the newest route and its tour_key, then returns that event for further checks.
     */
    private RouterEvent lastRoute(String route, String tour) {
        RouterEvent last = routes.get(routes.size() - 1);
        assertEquals(route, last.getRoute());
        assertEquals(tour, last.getArguments().getString("tour_key"));
        return last;
    }

    @Test
    public void theReorderDialogsOtherButtonsSetTheEntranceAndHandOver() {
        TourReorderDialogFragment dialog = reorder("Visit", 4);
        click(dialog, R.id.entryButton);
        chooseEntrance("West entrance");
        assertEquals("West entrance", text(dialog, R.id.entryTextLabel));
        // The chosen entrance is stored on the tour as its start id.
        assertEquals("E-WEST", tour("Visit").getStart());
        // the list loads again when the dialog comes back and keeps the chosen entrance
        List<TourPoint> loaded = ((TourReorderListAdapter) ((RecyclerView) view(dialog, R.id.tour_view_list)).getAdapter()).getItems();
        EventBus.getDefault().unregister(this);
        // A stop and resume of the activity; the waitFor below compares list objects by reference,
        // so it passes only once the adapter holds a newly loaded list.
        controller.pause().stop().start().resume();
        EventBus.getDefault().register(this);
        waitFor(() -> ((TourReorderListAdapter) ((RecyclerView) view(dialog, R.id.tour_view_list)).getAdapter()).getItems() != loaded);
        assertEquals("West entrance", text(dialog, R.id.entryTextLabel));
        click(dialog, R.id.toolbar_right);
        lastRoute("tour_choose_points", "Visit");
        // Starting the route posts tour_map and closes the reorder dialog.
        click(dialog, R.id.item_btn_start_route);
        Bundle map = lastRoute("tour_map", "Visit").getArguments();
        // The map route names the tour by a fair number, and the tour found with it keeps the west
        // entrance.
        assertEquals("E-WEST", TourDAO.Companion.getTourByFairNumber(context, "Visit", map.getString("tour_fair_number")).getStart());
        assertFalse(dialog.isAdded());
        // With no points the dialog shows its empty view, whose child at index 3 opens the point
        // chooser.
        TourReorderDialogFragment empty = reorder("Empty", 0);
        assertEquals(View.VISIBLE, view(empty, R.id.tour_choose_points_empty).getVisibility());
        ((ViewGroup) view(empty, R.id.tour_choose_points_empty)).getChildAt(3).performClick();
        lastRoute("tour_choose_points", "Empty");
    }

    private DialogFragment sheet(String tour) {
        // The sheet gets the whole stored tour as Gson JSON and not just its name.
        return open("action_sheet_tour", "action_sheet_tour", new Gson().toJson(tour(tour)));
    }

    @Test
    public void theTourActionSheetRenamesDeletesEditsAndSetsTheDefaultEntrance() {
        DialogFragment sheet = sheet("Visit");
        assertEquals("4 points", text(sheet, R.id.item_topline));
        click(sheet, R.id.action_tour_name_edit);
        ((TextView) alert().findViewById(R.id.tourName)).setText("Hall walk");
        confirm();
        // Renaming moves the tour: the old name is gone and the positions stay in their order
        // under the new one.
        assertNull(tour("Visit"));
        assertEquals(asList("EX-3", "EV-2", "EX-1", "EX-2"), stored("Hall walk"));
        // A new sheet is opened for each action on the renamed tour.
        click(sheet("Hall walk"), R.id.action_tour_edit);
        lastRoute("tour_edit", "Hall walk");
        click(sheet("Hall walk"), R.id.action_tour_delete);
        confirm();
        assertNull(tour("Hall walk"));

        TourDAO.Companion.createLocalTour(context, "My auto tour");
        sheet = sheet("My auto tour");
        click(sheet, R.id.action_tour_calc_edit);
        // The calculated-tour edit posts tour_edit without any tour_key.
        lastRoute("tour_edit", null);
        click(sheet("My auto tour"), R.id.action_tour_calc_entrance);
        chooseEntrance("West entrance");
        // The entrance chosen on this sheet becomes the app-wide default in Config, which is saved
        // to the "config" preferences under "settings".
        assertEquals("E-WEST", de.brirevik.config.Config.instance(context).getSettings().default_entrance);
        assertTrue(context.getSharedPreferences("config", 0).getString("settings", "").contains("E-WEST"));
        sheet = sheet("My auto tour");
        ViewGroup actions = (ViewGroup) view(sheet, R.id.action_sheet_tour_ll);
        // The last row of the sheet's actions closes it.
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        idle();
        assertFalse(sheet.isAdded());
    }
}
