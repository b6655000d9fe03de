/*
 * Drives the networking attendee list inside MainActivity against a fake networking server, with
 * user "eva" (id "7") signed in. Each test calls open(), which starts the activity, routes to the
 * attendee list and pumps the main looper plus real time so background sync results reach the UI.
 * After that, the test registers itself on the EventBus. The tests then read the list through
 * shown() and row(), and act through search, filter tabs, refresh, favourite icons and menu items.
 * They check the rows, the routes posted through the EventBus and the marks stored on the server.
 */
package de.brirevik.networking.attendee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.sendbird.android.SendBird;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.*;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.data.bookmark.Session;
import de.brirevik.events.AttendeeListUpToDateEvent;
import de.brirevik.networking.chat.SendBirdManager;
import de.brirevik.networking.db.LocalDmagSocialUserDAO;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.exhibitor.ExhibitorDetailTest;
import de.brirevik.screens.myfair.login.LogoutSequenceFinishedEvent;
import de.brirevik.screens.start.StartFragment;
import de.brirevik.session.SharedPreferencesManager;
import de.greenrobot.event.EventBus;
import fairservers.FairServers;
import networkingserver.NetworkingServer;
import signin.SignInService;

/**
 * The very tall w400dp-h1400dp screen lets the list lay out every row at once; shown() and row()
 * only walk the views that exist, not the adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkingAttendeeTest {
    /**
     * This is the full list as shown() renders it: each section letter and each name followed by
     * '|'.
     */
    private static final String ALL = "A|Ahmet Yilmaz|Anna Berger|B|Bernd Huber|C|Clara Novak|D|David Smith|E|Eva Lind|";
    private NetworkingServer server;
    private FairServers servers;
    private MainActivity activity;
    /**
     * Filled by the two onEvent handlers, and only after open() has registered this test. Index 0
     * is therefore the first qualifying event after the list is open.
     */
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void serveTheAttendeesAndHoldEvasCredentials() throws Exception {
        // Reuses the detail test's WorkManager setup, whose executor drops every task, so
        // scheduled background work never runs during these tests.
        new ExhibitorDetailTest().holdTheBackgroundWork();
        server = new NetworkingServer(new File("src/main/networking/attendees.json"));
        servers = new FairServers().host("networking.fair.test", server).useAsProxy();
        // The third argument, "7", is the user id that the first test expects Session to report
        // after open() signs in.
        SignInService.addAccount("eva", "secret", "7");
        SignInService.holdCredentials("eva", "secret");
    }

    @After
    public void stop() {
        servers.close();
        // Releasing the held credentials means the next test does not start with eva's sign-in
        // still pending.
        SignInService.holdCredentials(null, null);
    }

    /**
     * The EventBus calls these handlers by the method name onEvent, matched on the parameter type:
     * routes are stored as strings and up-to-date events as objects.
     */
    public void onEvent(RouterEvent event) {
        posted.add(event.getRoute());
    }

    public void onEvent(AttendeeListUpToDateEvent event) {
        posted.add(event);
    }

    private void open() throws InterruptedException {
        // Registration happens after settle, so the route posted here and anything posted while
        // the list first loads stay out of posted.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        EventBus.getDefault().post(new RouterEvent("networking/attendees"));
        settle();
        EventBus.getDefault().register(this);
    }

    /**
     * Each of the 60 rounds advances the paused main looper by 20 ms and then sleeps 25 ms of real
     * time. Work on other threads can post results between rounds, giving about 1.2 s of looper
     * time and 1.5 s of wall time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(25);
        }
    }

    private <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    /** The list's rows: section letters and attendee names. */
    private String shown() {
        StringBuilder rows = new StringBuilder();
        ViewGroup list = view(R.id.attendeeSectionList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row is either a section header with a headline or an attendee row with a contact
            // name; the header is tried first.
            TextView header = list.getChildAt(i).findViewById(R.id.item_header_headline);
            rows.append((header != null ? header : (TextView) list.getChildAt(i).findViewById(R.id.item_contact_name)).getText()).append('|');
        }
        return rows.toString();
    }

    private View row(String name) {
        ViewGroup list = view(R.id.attendeeSectionList);
        // The loop has no upper bound: it ends only when a row with that exact name is found, and
        // past the last child getChildAt returns null and the call throws.
        for (int i = 0; ; i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_contact_name);
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
    }

    private MenuItem item(int id) {
        return activity.getToolbar().getMenu().findItem(id);
    }

    private void search(String text) throws InterruptedException {
        // The search view exists only after the action view is expanded, so the text is set
        // second.
        item(R.id.action_search).expandActionView();
        ((EditText) item(R.id.action_search).getActionView()).setText(text);
        settle();
    }

    private void click(int id) throws InterruptedException {
        view(id).performClick();
        settle();
    }

    /**
     * Turning the spinner on first reproduces a swipe gesture, so the test can later assert that
     * the fragment's onRefresh turned it off again.
     */
    private void refresh() throws InterruptedException {
        ((SwipeRefreshLayout) view(R.id.attendeeSwipeRefreshLayout)).setRefreshing(true);
        ((NetworkingAttendeeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        settle();
    }

    private String noResultTitle() {
        assertEquals(View.GONE, view(R.id.contentContainer).getVisibility());
        // The title is the second child of noResultView; the visibility check before it makes sure
        // the list itself is hidden.
        return ((TextView) ((ViewGroup) view(R.id.noResultView)).getChildAt(1)).getText().toString();
    }

    private boolean favourite(String name) {
        ImageView icon = row(name).findViewById(R.id.item_contact_favorite);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // A favourite counts as shown when the icon's centre pixel is not fully transparent (value
        // 0).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) != 0;
    }

    @Test
    public void job1LogsInFirstThenSyncsAndShows() throws InterruptedException {
        assertFalse(Session.instance(RuntimeEnvironment.getApplication()).isLoggedIn());
        open();
        assertEquals("7", Session.instance(activity).getUserId());
        assertEquals(View.GONE, view(R.id.attendeeProgressBar).getVisibility());
        assertEquals(ALL, shown());
    }

    @Test
    public void job2RefreshSyncsAgainAndANothingNewSyncStopsTheSpinner() throws InterruptedException {
        open();
        // Zoe Adams is new and sorts under a new section Z, so after the refresh the expected rows
        // are ALL plus "Z|Zoe Adams|".
        server.addAttendee("{\"id\": 9, \"firstName\": \"Zoe\", \"lastName\": \"Adams\", \"country\": \"US\"}");
        refresh();
        assertEquals(ALL + "Z|Zoe Adams|", shown());
        assertFalse(((SwipeRefreshLayout) view(R.id.attendeeSwipeRefreshLayout)).isRefreshing());
        refresh();
        // The second refresh finds nothing new, so it posts an up-to-date event. That event is the
        // first thing in posted, and the spinner must still stop.
        assertTrue(posted.get(0) instanceof AttendeeListUpToDateEvent);
        assertFalse(((SwipeRefreshLayout) view(R.id.attendeeSwipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void job3SearchShowsMatchesAndCollapsingResetsAll() throws InterruptedException {
        open();
        search("ber");
        // "ber" matches Anna Berger and Bernd Huber, and each match keeps its own section header.
        assertEquals("A|Anna Berger|B|Bernd Huber|", shown());
        assertEquals(View.VISIBLE, view(R.id.networking_contact_filters).getVisibility());
        click(R.id.networkingFilterFavorites);
        assertEquals("B|Bernd Huber|", shown());
        // Collapsing the search must restore the full list, check the All tab again and hide the
        // filter tabs.
        item(R.id.action_search).collapseActionView();
        settle();
        assertEquals(ALL, shown());
        assertEquals(R.id.networkingFilterAll, ((RadioGroup) view(R.id.networking_contact_filters)).getCheckedRadioButtonId());
        assertEquals(View.GONE, view(R.id.networking_contact_filters).getVisibility());
    }

    @Test
    public void job4TabsFilterByMarksConnectionsAndChosenCountry() throws InterruptedException {
        open();
        // An empty search still expands the search view, which makes the filter tabs visible for
        // clicking.
        search("");
        click(R.id.networkingFilterFavorites);
        assertEquals("B|Bernd Huber|", shown());
        click(R.id.networkingFilterLinkedIn);
        assertEquals("C|Clara Novak|D|David Smith|", shown());
        click(R.id.networkingFilterCountry);
        // The country tab opens its picker and posts this route, which is the first event recorded
        // after open().
        assertEquals("networking/search/country_filter", posted.get(0));
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Austria", countries.getAdapter().getItem(0));
        countries.performItemClick(null, 0, 0);
        settle();
        assertEquals("Austria", ((TextView) view(R.id.networkingFilterCountry)).getText().toString());
        // After Austria is picked in the dialog, the list narrows to its attendees and the tab
        // shows the chosen country.
        assertEquals("B|Bernd Huber|C|Clara Novak|", shown());
        click(R.id.networkingFilterAll);
        assertEquals(ALL, shown());
    }

    @Test
    public void job5MarkingFollowsTheIconAndReachesTheServer() throws InterruptedException {
        open();
        assertTrue(favourite("Bernd Huber"));
        assertFalse(favourite("Anna Berger"));
        row("Anna Berger").findViewById(R.id.item_contact_favorite).performClick();
        settle();
        assertTrue(favourite("Anna Berger"));
        // Marking Anna (id 1) adds to the server-side set that user "7" already had, giving {3,
        // 1}; unmarking Bernd below leaves {1}.
        assertEquals(new HashSet<>(Arrays.asList(3L, 1L)), server.marksOf("7"));
        row("Bernd Huber").findViewById(R.id.item_contact_favorite).performClick();
        settle();
        assertFalse(favourite("Bernd Huber"));
        assertEquals(Collections.singleton(1L), server.marksOf("7"));
    }

    private int dotAlpha() {
        return ((LayerDrawable) item(R.id.action_chat).getIcon()).findDrawableByLayerId(R.id.new_messages_dot).getAlpha();
    }

    @Test
    public void job6ProfilesAndChatPostTheirRoutesAndTheDotShowsUnread() throws InterruptedException {
        // The stored SendBird user and token match the fake user registered next with 2 unread
        // messages, so the chat icon's dot starts fully opaque (alpha 255).
        SharedPreferencesManager chat = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        chat.saveSendBirdUserId("u7");
        chat.saveSendBirdAccessToken("t7");
        SendBird.addUser("u7", "t7", 2);
        open();
        assertEquals(255, dotAlpha());
        // The profile icon's tint is read through its color filter and must reach a contrast ratio
        // of at least 3 against the toolbar colour.
        int profile = org.robolectric.util.ReflectionHelpers.callInstanceMethod(item(R.id.action_profile).getIcon().getColorFilter(), "getColor");
        int bar = ((android.graphics.drawable.ColorDrawable) activity.getToolbar().getBackground()).getColor();
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(profile, bar) >= 3);
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_profile, 0);
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_chat, 0);
        row("Anna Berger").performClick();
        // Expected routes in order: own profile with id 7, the chat list, then Anna's profile with
        // id 1.
        assertEquals(Arrays.asList("networking/attendee/profile/7", "networking/chat/list", "networking/attendee/profile/1"), posted);
        // With 0 unread, the dot only hides after the user is logged in again and the options menu
        // is rebuilt and settled.
        SendBird.addUser("u7", "t7", 0);
        SendBirdManager.Companion.getInstance().loginCurrentUserIfAny();
        activity.invalidateOptionsMenu();
        settle();
        assertEquals(0, dotAlpha());
    }

    @Test
    public void job7EmptyListAndNoMatchesShowTheirMessages() throws InterruptedException {
        open();
        search("zzz");
        // A search with no match shows "No matches", while an empty list after the server loses
        // all attendees shows a different title.
        assertEquals("No matches", noResultTitle());
        item(R.id.action_search).collapseActionView();
        server.removeAllAttendees();
        refresh();
        assertEquals("Nobody here yet", noResultTitle());
    }

    @Test
    public void job8LogoutForgetsTheAttendeesAndLeavesTheList() throws InterruptedException {
        open();
        // Clearing the "session" preferences before posting the logout event leaves no stored
        // session. The test then expects the start screen and no locally kept attendee sections.
        activity.getSharedPreferences("session", 0).edit().clear().apply();
        EventBus.getDefault().post(new LogoutSequenceFinishedEvent());
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
        assertTrue(LocalDmagSocialUserDAO.instance(activity).getSections(null, null).isEmpty());
    }
}
