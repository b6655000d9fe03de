/*
 * Robolectric tests for the tour screens. The tour map steps through stops on a card and in a list
 * with walking minutes, folds visited stops, and can start from the user's location. The tour
 * editor picks, reorders, saves, computes a shortest route, comes back from another screen and
 * resizes its split. Each test begins with a new activity and a local tour "Walk" holding EX-2,
 * EV-3 and EX-1 in that order. open posts a RouterEvent and stores the container's view in screen,
 * which click, press, list and rows then search. A fixed 400 by 1000 dp screen makes the layout
 * sizes repeatable.
 */
package de.brirevik.screens.myfair;
import static android.view.MotionEvent.*;
import static com.prisaza.dm.android.mapsdk.MapHost.idle;
import static com.prisaza.dm.android.mapsdk.MapHost.touch;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.*;
import android.location.Location;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;
import com.prisaza.dm.android.mapsdk.MapHost;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.bookmark.*;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.myvenue.dao.BookmarkDAO;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.myfair.container.tour.*;
import de.brirevik.util.venuestate.VenueStateManager;
import de.brirevik.util.venuestate.events.LocationEvent;
import de.greenrobot.event.EventBus;
import engine.ShadowNativeAPIImpl;


@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1000dp")
public class TourScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    /**
     * The view of the screen last opened with open; after navigating by other means it must be set
     * again by hand, as the back-navigation test does.
     */
    private View screen;

    @Before
    public void startTheApp() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(command -> { }).build());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        // Every test starts with this tour. Its stored order is what the card, list and editor
        // show: Beta Tools, Coatings today, Alpha Machines.
        store("EX-2", "EV-3", "EX-1");
    }

    @After
    public void closeTheApp() {
        controller.pause().stop().destroy();
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Every poll first advances the main looper by 50 ms, so posted and delayed work runs
        // between checks. A condition of just true is used only to advance the looper.
        MapHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private void store(String... ids) {
        List<TourPosition> positions = new ArrayList<>();
        // Each position gets its index as its order and a type chosen by prefix: ids starting with
        // EX become Exhibitor, all others Talk.
        for (String id : ids) positions.add(new TourPosition(positions.size(), "com.prisaza.dm.dmvenue.domain." + (id.startsWith("EX") ? "Exhibitor" : "Talk"), "", id));
        // The tour is created before its points are written, always under the name "Walk".
        TourDAO.Companion.createLocalTour(app, "Walk");
        TourDAO.Companion.updateLocalTourPoints(app, "Walk", positions);
    }

    private Fragment open(String route, Bundle arguments) {
        // Nothing waits for data here; callers that need loaded data wait themselves.
        EventBus.getDefault().post(new RouterEvent(route, arguments));
        idle();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        screen = fragment.getView();
        return fragment;
    }

    private NestedMapFragmentNavigation openTourMap() {
        TourNavigationFragment tour = (TourNavigationFragment) open("tour_map", TourNavigationFragment.Companion.getBundle("Walk", "local"));
        // The map fragment is looked up only after the tour reports its data ready.
        waitFor(tour::isDataReady);
        return (NestedMapFragmentNavigation) tour.getChildFragmentManager().findFragmentById(R.id.map_fragment);
    }

    private void openEditor(String name) {
        EditTourFragment editor = (EditTourFragment) open("tour_edit", EditTourFragment.Companion.getBundle(name));
        // Waits until the first step, tagged "step1", has set its isMapLoaded field, read by
        // reflection; null is passed when building a tour from scratch.
        Fragment reorder = editor.getChildFragmentManager().findFragmentByTag("step1");
        waitFor(() -> ReflectionHelpers.getField(reorder, "isMapLoaded"));
    }

    private static List<View> all(View view, List<View> into) {
        // Adds the view, then all its descendants depth-first, whatever their visibility.
        into.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    private static View find(View in, String text) {
        // Needs an exact text match and isShown, which also checks every ancestor's visibility, so
        // text in a hidden section is skipped; returns null when nothing matches.
        for (View v : all(in, new ArrayList<>())) if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        return null;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void press(String text) {
        // Climbs from the label to the nearest ancestor with a click listener, since the handler
        // may sit on a container. A missing text throws here, and the wait afterwards lets the
        // click's effects run.
        View v = find(screen, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitFor(() -> true);
    }

    private RecyclerView list() {
        // Advancing the looper first lets the recycler bind its rows before callers ask for view
        // holders.
        waitFor(() -> true);
        return screen.findViewById(R.id.bottom_sheet_navigations_recycler_view);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void card(String expected) {
        // Badge and headline are joined by a space, e.g. "START North entrance" for the start and
        // "1 Beta Tools" for the first stop.
        assertEquals(expected, text(screen, R.id.tourpoint_button) + " " + text(screen, R.id.item_headline));
    }

    @Test
    public void job4CardStepsAndMovesTheMap() {
        NestedMapFragmentNavigation map = openTourMap();
        assertEquals("Walk", controller.get().getToolbar().getTitle().toString());
        card("START North entrance");
        // Waits until the map shows a label reading "3".
        waitFor(() -> find(map.getView(), "3") != null);
        click(R.id.tour_map_nav_right);
        card("1 Beta Tools");
        // After one step right, camera value 1 must reach the x of feature 1102's centre; the map
        // tests compare the same index with longitude.
        double x = map.getMapView().getFeature(1102).getCenter().getX();
        waitFor(() -> Math.abs(ShadowNativeAPIImpl.engine().cameraValues()[1] - x) < 1e-5);
        // Two more steps reach stop 3, and one step left goes back to stop 2, Coatings today.
        click(R.id.tour_map_nav_right);
        click(R.id.tour_map_nav_right);
        card("3 Alpha Machines");
        click(R.id.tour_map_nav_left);
        card("2 Coatings today");
    }

    @Test
    public void job5ListWithWalkingMinutes() {
        NestedMapFragmentNavigation map = openTourMap();
        // Expanding the list hides the map fragment's view; row 0 is the start with its minutes
        // and row 1 the first stop.
        click(R.id.navigation_expand);
        assertEquals(View.GONE, map.getView().getVisibility());
        assertTrue(text(row(0), R.id.item_tour_navigation_labels).matches("[1-9] min"));
        assertEquals("Beta Tools", text(row(1), R.id.item_tour_navigation_text));
        click(R.id.navigation_collapse);
        assertEquals(View.VISIBLE, map.getView().getVisibility());
    }

    private ViewGroup visited() {
        return row(0).findViewById(R.id.bottom_sheet_navigation_container_visited);
    }

    @Test
    public void job6VisitedUnvisitedFolding() {
        openTourMap();
        click(R.id.navigation_expand);
        // Checking the stop in row 2 moves it into the visited container in row 0, and reopening
        // the tour map keeps it there.
        row(2).findViewById(R.id.item_tour_navigation_checked).performClick();
        assertEquals(1, visited().getChildCount());
        openTourMap();
        click(R.id.navigation_expand);
        assertEquals(1, visited().getChildCount());
        assertNotNull(find(visited(), "Coatings today"));
        // The expand control toggles that container: the first click hides it, the second shows it
        // again.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            row(0).findViewById(R.id.bottom_sheet_navigation_visited_expand).performClick();
            assertEquals(visibility, visited().getVisibility());
        }
        // Unchecking every checkbox in the visited container empties it.
        for (View v : all(visited(), new ArrayList<>())) if (v instanceof CheckBox) v.performClick();
        assertEquals(0, visited().getChildCount());
    }

    private static Location at(double lon) {
        Location l = new Location("gps");
        l.setLongitude(lon);
        // Latitude is fixed, so only longitude differs between the west point and the far-east
        // point.
        l.setLatitude(52.32127);
        return l;
    }

    @Test
    public void job7StartFromMyLocation() {
        NestedMapFragmentNavigation map = openTourMap();
        click(R.id.navigation_expand);
        Location west = at(9.8110), farEast = at(9.8257);
        // The location is both stored in the venue state and posted as an event before the switch
        // is used.
        VenueStateManager.instance(app).setCurrentLocation(west);
        EventBus.getDefault().post(new LocationEvent(west));
        // The main switch makes the start "My location", 1 min from the west point. After moving
        // to the far-east point, the map's user location and the row follow, to 13 min; switching
        // back restores North entrance.
        row(0).findViewById(R.id.tour_navigation_main_switch).performClick();
        assertNotNull(find(row(0), "My location"));
        assertEquals("1 min", text(row(0), R.id.item_tour_navigation_labels));
        EventBus.getDefault().post(new LocationEvent(farEast));
        assertEquals(farEast, map.getMapView().getUserLocation());
        assertEquals("13 min", text(row(0), R.id.item_tour_navigation_labels));
        row(0).findViewById(R.id.tour_navigation_main_switch).performClick();
        assertNotNull(find(row(0), "North entrance"));
        // a tour without points starts from my location too
        TourDAO.Companion.createLocalTour(app, "None");
        waitFor(((TourNavigationFragment) open("tour_map", TourNavigationFragment.Companion.getBundle("None", "local")))::isDataReady);
        click(R.id.navigation_expand);
        row(0).findViewById(R.id.tour_navigation_main_switch).performClick();
        assertNotNull(find(row(0), "My location"));
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Texts of every view with id itemTextView under the reorder list, in view-tree order.
        for (View v : all(screen.findViewById(R.id.reorderList), new ArrayList<>())) if (v.getId() == R.id.itemTextView) rows.add(((TextView) v).getText().toString());
        return rows;
    }

    @Test
    public void job1BuildReorderSaveEdit() {
        ExhibitorDAO exhibitors = ExhibitorDAO.instance(DmagOrmLiteSqliteHelper.instance(app).getDaoHandler());
        // Bookmarking three exhibitors gives the editor its choices; Alpha Machines and then Beta
        // Tools are picked.
        for (String id : new String[]{"EX-1", "EX-2", "EX-3"}) BookmarkDAO.instance(BookmarkDatabaseHelper.instance(app).getDaoHandler()).toggleBookmark(exhibitors.getExhibitorByLegacyId(id));
        openEditor(null);
        press("Alpha Machines");
        press("Beta Tools");
        press("NEXT");
        // The next step lists them as Beta Tools, Alpha Machines, which is not the order they were
        // picked in.
        assertEquals(asList("Beta Tools", "Alpha Machines"), rows());
        RecyclerView list = screen.findViewById(R.id.reorderList);
        int[] at = new int[2];
        list.getChildAt(0).findViewById(R.id.dragIcon).getLocationInWindow(at);
        // The drag starts 5 pixels inside the first row's drag icon in window coordinates and is
        // sent to the decor view, whose origin is the window's. It moves down by 1.2 times the
        // second row's top, past that row, which swaps the two.
        drag(controller.get().getWindow().getDecorView(), at[0] + 5, at[1] + 5, list.getChildAt(1).getTop() * 1.2f, 10);
        assertEquals(asList("Alpha Machines", "Beta Tools"), rows());
        for (int i = 0; i < 2; i++) assertEquals(i + 1 + "", text(list.findViewHolderForAdapterPosition(i).itemView, R.id.circleNumberText));
        press("NEXT");
        ((EditText) screen.findViewById(R.id.edit_tour_name)).setText("Mine");
        press("COMPLETE");
        // Saving as "Mine" stores the new order, whose first point is EX-1, Alpha Machines;
        // reopening the tour shows the same order.
        assertEquals("EX-1", TourDAO.Companion.getLocalTour(app, "Mine").getPositions().get(0).getLegacyId());
        openEditor("Mine");
        press("NEXT");
        assertEquals(asList("Alpha Machines", "Beta Tools"), rows());
    }

    @Test
    public void job2ShortestRoute() {
        openEditor("Walk");
        press("NEXT");
        // The editor first shows the stored order with a route length. The shortest-route action
        // asks for confirmation and then reorders to Beta Tools, Alpha Machines, Coatings today,
        // after which the length may be 0 min.
        assertEquals(asList("Beta Tools", "Coatings today", "Alpha Machines"), rows());
        assertTrue(text(screen, R.id.routeLengthText).matches("[1-9] min"));
        assertFalse(ShadowNativeAPIImpl.engine().customObjects.isEmpty());
        shadowOf(controller.get()).clickMenuItem(R.id.action_shortest_route);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(asList("Beta Tools", "Alpha Machines", "Coatings today"), rows());
        assertTrue(text(screen, R.id.routeLengthText).matches("[0-9] min"));
    }

    @Test
    public void theEditorComesBackFromAnotherScreen() {
        openEditor("Walk");
        // Opening an exhibitor and pressing back brings the editor back. screen is reset by hand
        // since open was not used, and the stored order must still be listed.
        open("exhibitor/1", null);
        controller.get().onBackPressed();
        idle();
        screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        press("NEXT");
        assertEquals(asList("Beta Tools", "Coatings today", "Alpha Machines"), rows());
    }

    private static void drag(View target, float x, float y, float dy, int steps) {
        // Sends steps + 2 events, idling 20 ms after each: a down at y, then steps moves reaching
        // y + dy, then an up at y + dy. For steps = 1 that is a down at y, a move to y + dy and an
        // up at y + dy.
        for (int i = 0; i <= steps + 1; i++) {
            target.dispatchTouchEvent(touch(i == 0 ? ACTION_DOWN : i > steps ? ACTION_UP : ACTION_MOVE, x, y + dy * Math.min(i, steps) / steps));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void job3ResizeBySplitHandle() {
        openEditor("Walk");
        press("NEXT");
        View map = screen.findViewById(R.id.mapView), window = screen.findViewById(R.id.resizeableWindow), handle = screen.findViewById(R.id.dragHandle);
        int total = screen.findViewById(R.id.sortContentView).getHeight();
        // total / 4 is integer division. With total 1000 the map starts at 250; after dragging the
        // handle 40 down, the window sits at 290 and the map is 1000 - (750 - 40) = 290.
        assertEquals(total / 4, map.getHeight());
        drag(handle, 10, 300, 40, 1);
        assertEquals(total / 4 + 40, window.getY(), 0.5);
        assertEquals(total - (total / 4 * 3 - 40), map.getHeight());
    }
}
