/*
 * Robolectric tests of MainActivity's start screen, run against CMS content that the setup fetches
 * with UpdateCmsContentWorker from a local CmsServer serving target/cms, which acts as the app's
 * proxy. After that update, WorkManager is set up again with an executor that drops every task, so
 * no background work runs while a test runs. Each test calls start() to build or rebuild the
 * activity, then finds views by id and checks the RouterEvents collected in routes, since the test
 * subscribes to the default EventBus. The main looper only moves when idle() is called, while the
 * slide and refresh timers need real sleeps.
 */
package de.brirevik.screens.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.j256.ormlite.table.TableUtils;
import com.rd.PageIndicatorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.data.dao.UpdateDAO;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.model.Event;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.map.NavigationDialogFragment;
import de.brirevik.screens.map.NavigationNestedMapFragment;
import de.brirevik.screens.map.StartNavigationButton;
import com.prisaza.dm.android.mapsdk.MapHost;
import de.brirevik.screens.webview.StaticPageFragment;
import de.brirevik.update.worker.UpdateCmsContentWorker;
import de.greenrobot.event.EventBus;
import fairservers.CmsServer;
import fairservers.FairServers;

/** The start page on the sample events and the sample CMS content, installed by the CMS update. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every RouterEvent posted while the test is registered, in posting order; lastRoute reads the
     * newest one.
     */
    private final List<RouterEvent> routes = new ArrayList<>();
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void installTheCmsContent() throws Exception {
        UpdateDAO.instance(app).clearCaches();
        // The try block closes the servers, so the update must finish inside the loop;
        // cms.fair.test is served from target/cms, and useAsProxy sends the app's requests through
        // these servers.
        try (FairServers servers = new FairServers().host("cms.fair.test", new CmsServer(new File("target/cms"))).useAsProxy()) {
            OneTimeWorkRequest update = OneTimeWorkRequest.from(UpdateCmsContentWorker.class);
            WorkManager.getInstance(app).enqueue(update);
            // Polls at most 500 times, idling the main looper and sleeping 20 ms each time (about
            // 10 s plus idle time), and stops as soon as the work's state is finished, whether it
            // succeeded, failed or was cancelled.
            for (int i = 0; i < 500 && !WorkManager.getInstance(app).getWorkInfoById(update.getId()).get().getState().isFinished(); i++) {
                idle();
                Thread.sleep(20);
            }
        }
        // no further background work during a test
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Both static instances are cleared because WorkManager.initialize throws if WorkManager
        // is already initialised.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // The executor ignores each Runnable it gets, so work enqueued from now on never runs.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).setExecutor(c -> { }).build());
    }

    @After
    public void stop() {
        // controller is still null if the setup failed before the test reached start().
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * greenrobot EventBus 2 finds subscriber methods by the name onEvent and calls them on the
     * posting thread, so routes fill in synchronously with each post.
     */
    public void onEvent(RouterEvent event) {
        routes.add(event);
    }

    /**
     * Runs the tasks that are due on the main looper; delayed tasks wait until the looper clock
     * moves on, as with idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic return lets callers assign without a cast; a wrong type fails with
     * ClassCastException at the assignment, and an id missing from the layout gives null.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Unregisters before the old activity is destroyed because the method registers again at its
     * end, and EventBus 2 throws when a subscriber registers twice.
     */
    private void start() {
        if (controller != null) {
            EventBus.getDefault().unregister(this);
            controller.pause().stop().destroy();
        }
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // Lets the fragment transactions and layout posted during start-up finish before any view
        // is looked up.
        idle();
        // Registered only after start-up, so routes posted while the activity starts are not
        // recorded.
        EventBus.getDefault().register(this);
    }

    /**
     * Throws IndexOutOfBoundsException when no route has been recorded yet.
     */
    private String lastRoute() {
        return routes.get(routes.size() - 1).getRoute();
    }

    @Test
    public void showsTheHighlightsAndOneWideTileWithTwoBelowOnAPhone() {
        start();
        StartView startView = view(R.id.start_view);
        ViewPager pager = view(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((PageIndicatorView) view(R.id.pageIndicatorView)).getCount());
        // The carousel's height is 0.4143 of the start view's width, within 1 px; for a width of
        // 1000 px that is 414.
        assertEquals(Math.round(startView.getWidth() * 0.4143f), pager.getHeight(), 1);
        ViewGroup grid = view(R.id.start_grid);
        // On a phone the grid has three tiles: the first spans the full width, and the other two
        // share the row below it at half width each.
        assertEquals(3, grid.getChildCount());
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        assertEquals(grid.getWidth() / 2, grid.getChildAt(2).getWidth());
        assertEquals(grid.getChildAt(1).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getTop() > pager.getBottom());
        assertTrue(grid.getBottom() <= startView.getHeight());
    }

    @Test
    public void theCarouselShowsItsPagesAgainAfterComingBackAndLeavingStopsTheTimers() throws Exception {
        start();
        ViewPager left = view(R.id.view_pager);
        // Leaving the start page for an exhibitor should stop the carousel's refresh timer
        // threads; each gets up to 2 s to end.
        EventBus.getDefault().post(new RouterEvent("exhibitor/1"));
        idle();
        for (Thread t : refreshTimers()) t.join(2000);
        assertTrue(refreshTimers().isEmpty());
        activity.onBackPressed();
        idle();
        ViewPager pager = view(R.id.view_pager);
        // After coming back, the pager has its pages again, and they are attached to this new
        // pager and not the old one.
        assertTrue(pager.getChildCount() > 0);
        assertEquals(pager, pager.getChildAt(0).getParent());
        assertEquals(1, refreshTimers().size());
        // the new carousel slides; the left one, whose timer started first, does not
        MapHost.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(0, left.getCurrentItem());
    }

    /**
     * Looks through every live thread in the JVM by name, so timers from an activity that was
     * destroyed still count until they end.
     */
    private static List<Thread> refreshTimers() {
        List<Thread> timers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("coming_next_refresh_timer") && t.isAlive()) timers.add(t);
        }
        return timers;
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void fourTilesShowTwoByTwoOnATablet() throws Exception {
        // content.json is the file the CMS update installed under the app's external files
        // directory.
        File content = new File(app.getExternalFilesDir(null), "staticcontent/content.json");
        String json = new String(Files.readAllBytes(content.toPath()), "UTF-8");
        // Inserts a fourth tile right after the tile whose url is events; the replacement only
        // works if the installed JSON has exactly this spacing, otherwise the grid keeps three
        // tiles.
        Files.write(content.toPath(), json.replace("\"url\": \"events\", \"icon\": \"#2E7D32\"}",
                "\"url\": \"events\", \"icon\": \"#2E7D32\"}, {\"id\": \"t4\", \"headline\": \"Exhibitors\", \"type\": \"route\", \"url\": \"exhibitors\"}").getBytes("UTF-8"));
        start();
        ViewGroup grid = view(R.id.start_grid);
        // Two tiles per row: tiles 0 and 1 share a top, and tile 2 begins a lower row at tile 0's
        // left edge.
        assertEquals(4, grid.getChildCount());
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(2).getLeft());
        assertTrue(((ViewPager) view(R.id.view_pager)).getWidth() < grid.getWidth());
    }

    @Test
    public void theCarouselAdvancesEveryEightSecondsStopsOnTouchAndRotatesItsGroup() throws Exception {
        start();
        ViewPager pager = view(R.id.view_pager);
        ScreenSlidePagerAdapter adapter = (ScreenSlidePagerAdapter) pager.getAdapter();
        // Page 1 of the first group belongs to partner A; the rebuild at the end expects partner B
        // there.
        assertEquals("Partner A: machines for wood", adapter.getItem(1).getArguments().getString("title"));
        // Real time and not the looper clock: the slide should come after 8 s, so 8.5 s leaves
        // half a second to spare, and idle() then runs what is queued on the main looper.
        Thread.sleep(8500);
        idle();
        assertEquals(1, pager.getCurrentItem());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the current page is enough; another 8.5 s must then pass without
        // the page changing.
        pager.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(8500);
        idle();
        assertEquals(1, pager.getCurrentItem());

        // Starting the activity again picks the next group of partners for the carousel.
        start();
        ScreenSlidePagerAdapter next = (ScreenSlidePagerAdapter) ((ViewPager) view(R.id.view_pager)).getAdapter();
        assertEquals("Partner B: coatings", next.getItem(1).getArguments().getString("title"));
    }

    @Test
    public void aTileOpensItsRouteAndAStaticPageTileTheStaticPageWithTheInstallsId() {
        start();
        ViewGroup grid = view(R.id.start_grid);
        // Tile 0 is a route tile whose url is map.
        grid.getChildAt(0).findViewById(R.id.tile_container).performClick();
        assertEquals("map", lastRoute());
        grid.getChildAt(1).findViewById(R.id.tile_container).performClick();
        // The install id comes from the "uniqueID" preferences file (mode 0, MODE_PRIVATE); if it
        // were absent the expected route would end in uid=null.
        String uid = app.getSharedPreferences("uniqueID", 0).getString("uniqueID", null);
        assertEquals("staticpage/visit.html?uid=" + uid, lastRoute());
        // Lets the router replace the container's fragment with the static page.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StaticPageFragment);
    }

    @Test
    public void theNextEventsAreLoadedAgainAtEachNewMinute() throws Exception {
        start();
        // The tile is the grandparent of the rows container, and the whole tile is what gets
        // hidden.
        View tile = (View) view(R.id.modul_container).getParent().getParent();
        assertEquals(View.VISIBLE, tile.getVisibility());
        // Emptying the Event table makes the next timed reload find no events, which hides the
        // tile.
        TableUtils.clearTable(DmagOrmLiteSqliteHelper.instance(app).getConnectionSource(), Event.class);
        // the refresh timer fires one second after the next full minute, in real time
        for (int i = 0; i < 650 && tile.getVisibility() == View.VISIBLE; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(View.GONE, tile.getVisibility());
    }

    @Test
    public void comingNextShowsTheNextEventAndItsExhibitorWithTheirBooths() {
        start();
        ViewPager comingNext = view(R.id.start_coming_next);
        // Two pages: the next event, then its exhibitor.
        assertEquals(2, comingNext.getAdapter().getCount());
        View event = comingNext.getChildAt(0), exhibitor = comingNext.getChildAt(1);
        assertEquals("Opening tour", ((TextView) event.findViewById(R.id.item_headline)).getText().toString());
        event.findViewById(R.id.clickable_item_area).performClick();
        assertEquals("event/1", lastRoute());
        exhibitor.findViewById(R.id.clickable_item_area).performClick();
        assertEquals("exhibitor/1", lastRoute());
        StartNavigationButton navigation = event.findViewById(R.id.item_start_navigation);
        navigation.performClick();
        assertEquals("navigation", lastRoute());
        // The navigation route carries the button's target under KEY_POI_AREA_MAPPING, compared
        // with equals.
        assertEquals(navigation.getTarget(), routes.get(routes.size() - 1).getArguments().getSerializable("KEY_POI_AREA_MAPPING"));
        idle();
        // The router shows the navigation dialog under the tag "navigation", and its map is a
        // child fragment tagged "nav_fragment_tag".
        NavigationDialogFragment dialog = (NavigationDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("navigation");
        NavigationNestedMapFragment map = (NavigationNestedMapFragment) dialog.getChildFragmentManager().findFragmentByTag("nav_fragment_tag");
        MapHost.waitFor(map::isMapReady);
        // Once the map is ready, the dialog's end label shows the event's hall and booth.
        assertEquals("Hall 1, Booth A01", ((TextView) dialog.getView().findViewById(R.id.map_navigation_end)).getText().toString());
        assertNotNull(((StartNavigationButton) exhibitor.findViewById(R.id.item_start_navigation)).getTarget());
    }

    @Test
    public void nextEventsShowsTheNextThreeAndOpensThemOrAllOfTheDay() {
        start();
        ViewGroup rows = view(R.id.modul_container);
        // The tile lists three events; only rows after the first show a top border.
        assertEquals(3, rows.getChildCount());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_border_top).getVisibility());
        assertEquals("Careers in wood", ((TextView) rows.getChildAt(1).findViewById(R.id.item_headline)).getText().toString());
        // Only the second row has a header label; it reads CGC.
        assertEquals("CGC", ((TextView) rows.getChildAt(1).findViewById(R.id.view_header_labels)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.view_header_labels).getVisibility());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.item_subheadline)).getText().toString().contains(" – "));
        rows.getChildAt(2).findViewById(R.id.clickable_item_area).performClick();
        assertEquals("event/3", lastRoute());
        // The right-hand topline link opens the day's full list, with the date passed as a
        // targetDate query.
        view(R.id.modul_topline_right).performClick();
        assertTrue(lastRoute().startsWith("events?targetDate="));
    }

    @Test
    public void withoutEventsTheTileIsHidden() throws Exception {
        // The table is emptied before start(), so the tile is hidden from the first load.
        TableUtils.clearTable(DmagOrmLiteSqliteHelper.instance(app).getConnectionSource(), Event.class);
        start();
        assertEquals(View.GONE, ((View) view(R.id.modul_container).getParent().getParent()).getVisibility());
    }

    @Test
    public void anEventIsBookmarkedFromTheTileAndBack() {
        start();
        TextView icon = ((ViewGroup) view(R.id.modul_container)).getChildAt(0).findViewById(R.id.item_icon);
        icon.performClick();
        // Advances the looper clock by 1 s and runs any tasks that come due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("★", icon.getText().toString());
        assertEquals(app.getResources().getColor(R.color.identity), icon.getCurrentTextColor());

        // A fresh activity still shows the filled star, so the bookmark was stored and not just
        // drawn.
        start();
        icon = ((ViewGroup) view(R.id.modul_container)).getChildAt(0).findViewById(R.id.item_icon);
        assertEquals("★", icon.getText().toString());
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("☆", icon.getText().toString());
        assertEquals(app.getResources().getColor(R.color.asbestos), icon.getCurrentTextColor());
    }

    @Test
    public void aStaticPageFollowsItsLinksAndGoesBackInThePageFirst() {
        start();
        // The uid query travels from the route into the file URL of the installed page.
        EventBus.getDefault().post(new RouterEvent("staticpage/visit.html?uid=7"));
        idle();
        // The static page fragment's root view is the WebView itself.
        WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        File visit = new File(app.getExternalFilesDir(null), "staticcontent/visit.html");
        assertTrue(visit.isFile());
        assertEquals("file://" + visit.getPath() + "?uid=7", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl()); // pages load as the engine would
        String imprint = "file://" + visit.getParent() + "/imprint.html";
        // Calls the page's WebViewClient directly, as the engine would for a clicked link; the
        // client loads the link in the same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, imprint);
        assertEquals(imprint, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(imprint);
        // The first back goes back in the WebView history and keeps the static page; only the
        // second leaves for the start page.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StaticPageFragment);
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
    }
}
