/*
 * Drives the exhibitor detail screen in MainActivity through the router, using sample exhibitors
 * 1, 2 and 4. Each test calls start(route), which builds the activity, posts a RouterEvent and
 * then runs settle(). Tests then read views by id and click through click(), which also finds
 * buttons inside the open action sheet dialog and returns the next started activity intent. The
 * @Before step replaces WorkManager with one whose executor drops every task. The other test
 * classes call it, start and settle directly, so changes here affect them as well.
 */
package de.brirevik.screens.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.router.RouterEvent;
import de.econda.droidtrack.TrackingSession;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailTest {
    private MainActivity activity;
    private final List<String> routes = new ArrayList<>();

    @Before
    public void holdTheBackgroundWork() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // WorkManager.initialize throws when an instance already exists, so both static instances
        // left by earlier tests are cleared first.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(command -> { }).build());
    }

    static ActivityController<MainActivity> start(String route) throws InterruptedException {
        // setup() creates, starts and resumes the activity before the route is posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        EventBus.getDefault().post(new RouterEvent(route));
        settle();
        return controller;
    }

    static void settle() throws InterruptedException {
        // Forty rounds of 20 ms looper time and 25 ms real sleep let other threads finish; the
        // final idle runs whatever the last round made due.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Intent click(int id) throws InterruptedException {
        // Buttons inside the action sheet are not part of the activity's view tree, so when the id
        // is missing there the lookup falls back to the dialog of the fragment tagged
        // "action_sheet".
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("action_sheet");
        (activity.findViewById(id) != null ? activity.findViewById(id)
                : ((DialogFragment) sheet).getDialog().findViewById(id)).performClick();
        settle();
        // The result is the intent the click started, or null when it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheExhibitorWithItsLinksAndTracksItOnce() throws InterruptedException {
        List<?> tracked = TrackingSession.getInstance(RuntimeEnvironment.getApplication(), "", true, 10).pageViews;
        int before = tracked.size();
        activity = start("exhibitor/1").get();
        assertEquals("Alpha Machines", text(R.id.exhibitor_detail_title_text));
        assertEquals("Hall 1, Booth A01", text(R.id.exhibitor_detail_title_location_text));
        assertEquals("Innovation", text(((ViewGroup) activity.findViewById(R.id.exhibitor_detail_title_tags)).getChildAt(0)));
        assertNotNull(((ImageView) activity.findViewById(R.id.exhibitor_detail_title_logo)).getDrawable());
        assertEquals("Machines for wood.", text(R.id.detail_description));
        assertEquals("10115 Berlin", text(R.id.exhibitor_detail_contact_zip_city));
        assertEquals(View.GONE, visibility(R.id.main_exhibitor_view));
        ViewGroup detail = activity.findViewById(R.id.exhibitor_detail);
        // Child 9 of the detail container holds the contact persons, and exhibitor 1 has two.
        assertEquals(2, ((ViewGroup) detail.getChildAt(9).findViewById(R.id.contact_person_items)).getChildCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.product_gallery_items)).getChildCount());
        String counts = "";
        // Children 3 to 5 are link rows, and their counts joined give "212"; the first count
        // matches the two partners that the list test opens from child 3.
        for (int i = 3; i < 6; i++) {
            counts += text(detail.getChildAt(i).findViewById(R.id.single_link_count));
        }
        assertEquals("212", counts);
        // Opening the detail must add exactly one page view, counted from the size taken before
        // start.
        assertEquals(before + 1, tracked.size());

        // The phone and mail intents carry their value as the URI's scheme-specific part, while
        // the website intent carries the whole URL.
        assertEquals("+49 30 1234567", click(R.id.exhibitor_detail_contact_telephone_number).getData().getSchemeSpecificPart());
        assertEquals("info@alpha.example", click(R.id.exhibitor_detail_contact_mail_address).getData().getSchemeSpecificPart());
        assertEquals("http://alpha.example", click(R.id.exhibitor_detail_contact_website).getData().toString());

        // Exhibitor 2 links back to exhibitor 1. After two back presses the first detail view is
        // rebuilt and must again list two contact persons.
        EventBus.getDefault().post(new RouterEvent("exhibitor/2"));
        settle();
        click(R.id.main_exhibitor_link);
        assertEquals("Alpha Machines", text(R.id.exhibitor_detail_title_text));
        activity.onBackPressed();
        settle();
        activity.onBackPressed();
        settle();
        detail = activity.findViewById(R.id.exhibitor_detail);
        assertEquals(2, ((ViewGroup) detail.getChildAt(9).findViewById(R.id.contact_person_items)).getChildCount());
    }

    @Test
    public void bookmarksTheExhibitorAndShowsItsVisitedMark() throws InterruptedException {
        activity = start("exhibitor/4").get();
        TextView bookmark = activity.findViewById(R.id.detail_function_icon);
        // An empty star means not bookmarked. The click changes it to a filled star without
        // settling, so the update happens synchronously.
        assertEquals("☆", text(bookmark));
        bookmark.performClick();
        assertEquals("★", text(bookmark));

        click(R.id.detail_function_more_icon);
        click(R.id.action_visited);
        assertEquals(View.VISIBLE, visibility(R.id.exhibitor_detail_title_iconbar_visited_icon));
        // Routing to the same exhibitor again must show the bookmark and the visited mark from
        // storage.
        EventBus.getDefault().post(new RouterEvent("exhibitor/4"));
        settle();
        assertEquals("★", text(R.id.detail_function_icon));
        assertEquals(View.VISIBLE, visibility(R.id.exhibitor_detail_title_iconbar_visited_icon));
    }

    @Test
    public void theActionSheetAddsToTheCalendarSharesAndPostsAlertAndNote() throws InterruptedException {
        activity = start("exhibitor/1").get();
        click(R.id.detail_function_more_icon);
        Intent calendar = click(R.id.action_calendar);
        assertEquals("Hall 1, Booth A01", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The start time is formatted in the JVM's default time zone.
        assertEquals("2027-05-24", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
        click(R.id.detail_function_more_icon);
        Intent share = click(R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.fair.test/exhibitor/alpha"));

        // Registering only now keeps the calendar and share clicks out of routes, so each
        // more-icon click shows up as one action_sheet route before its action.
        EventBus.getDefault().register(this);
        click(R.id.detail_function_more_icon);
        click(R.id.action_alert);
        click(R.id.detail_function_more_icon);
        click(R.id.action_note);
        assertEquals("[action_sheet, alert, action_sheet, note]", routes.toString());
    }

    public void onEvent(RouterEvent event) {
        routes.add(event.getRoute());
    }
}
