package de.brirevik.screens.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.router.RouterEvent;
import de.econda.droidtrack.TrackingSession;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailTest {
    private MainActivity activity;

    @Before
    public void holdTheBackgroundWork() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(command -> { }).build());
    }

    /** Opens the route as the app does and lets the loaders finish. */
    static MainActivity open(String route) throws InterruptedException {
        return start(route).get();
    }

    static ActivityController<MainActivity> start(String route) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        EventBus.getDefault().post(new RouterEvent(route));
        settle();
        return controller;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Intent click(int id) throws InterruptedException {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("action_sheet");
        (activity.findViewById(id) != null ? activity.findViewById(id)
                : ((DialogFragment) sheet).getDialog().findViewById(id)).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheExhibitorWithItsLinksAndTracksItOnce() throws InterruptedException {
        int tracked = TrackingSession.getInstance(RuntimeEnvironment.getApplication(), "", true, 10).pageViews.size();
        activity = open("exhibitor/1");
        assertEquals("Alpha Machines", text(R.id.exhibitor_detail_title_text));
        assertEquals("Hall 1, Booth A01", text(R.id.exhibitor_detail_title_location_text));
        assertEquals("Innovation", ((TextView) ((ViewGroup) activity.findViewById(R.id.exhibitor_detail_title_tags)).getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.exhibitor_detail_title_logo)).getDrawable());
        assertEquals("Machines for wood.", text(R.id.detail_description));
        assertEquals("10115 Berlin", text(R.id.exhibitor_detail_contact_zip_city));
        assertEquals(View.GONE, visibility(R.id.main_exhibitor_view));
        ViewGroup detail = activity.findViewById(R.id.exhibitor_detail);
        assertEquals(2, ((ViewGroup) detail.getChildAt(9).findViewById(R.id.contact_person_items)).getChildCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.product_gallery_items)).getChildCount());
        assertEquals("2", ((TextView) detail.getChildAt(3).findViewById(R.id.single_link_count)).getText().toString());
        assertEquals("1", ((TextView) detail.getChildAt(4).findViewById(R.id.single_link_count)).getText().toString());
        assertEquals("2", ((TextView) detail.getChildAt(5).findViewById(R.id.single_link_count)).getText().toString());
        assertEquals(tracked + 1, TrackingSession.getInstance(RuntimeEnvironment.getApplication(), "", true, 10).pageViews.size());

        assertEquals("+49 30 1234567", click(R.id.exhibitor_detail_contact_telephone_number).getData().getSchemeSpecificPart());
        assertEquals("info@alpha.example", click(R.id.exhibitor_detail_contact_mail_address).getData().getSchemeSpecificPart());
        assertEquals("http://alpha.example", click(R.id.exhibitor_detail_contact_website).getData().toString());
    }

    @Test
    public void aPartnerLinksToItsMainExhibitor() throws InterruptedException {
        activity = open("exhibitor/2");
        assertEquals(View.VISIBLE, visibility(R.id.main_exhibitor_view));
        activity.findViewById(R.id.main_exhibitor_link).performClick();
        settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("exhibitor/1", shown.getArguments().getString("route"));
        assertEquals("Alpha Machines", text(R.id.exhibitor_detail_title_text));
    }

    @Test
    public void bookmarksTheExhibitorAndShowsItsVisitedMark() throws InterruptedException {
        activity = open("exhibitor/4");
        TextView bookmark = activity.findViewById(R.id.detail_function_icon);
        assertEquals("☆", bookmark.getText().toString());
        bookmark.performClick();
        assertEquals("★", bookmark.getText().toString());
        assertEquals(View.GONE, visibility(R.id.exhibitor_detail_title_iconbar_visited_icon));

        click(R.id.detail_function_more_icon);
        click(R.id.action_visited);
        assertEquals(View.VISIBLE, visibility(R.id.exhibitor_detail_title_iconbar_visited_icon));
        EventBus.getDefault().post(new RouterEvent("exhibitor/4"));
        settle();
        assertEquals("★", text(R.id.detail_function_icon));
        assertEquals(View.VISIBLE, visibility(R.id.exhibitor_detail_title_iconbar_visited_icon));
    }

    @Test
    public void theActionSheetAddsToTheCalendarSharesAndRoutesNotes() throws InterruptedException {
        activity = open("exhibitor/1");
        click(R.id.detail_function_more_icon);
        Intent calendar = click(R.id.action_calendar);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Hall 1, Booth A01", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        java.util.Calendar begin = java.util.Calendar.getInstance();
        begin.setTimeInMillis(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(2027, begin.get(java.util.Calendar.YEAR));
        assertEquals(java.util.Calendar.MAY, begin.get(java.util.Calendar.MONTH));

        click(R.id.detail_function_more_icon);
        Intent share = click(R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.fair.test/exhibitor/alpha"));

        click(R.id.detail_function_more_icon);
        click(R.id.action_note);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // no note screen in the app yet: the route is posted with the exhibitor and kept out
        assertEquals("exhibitor/1", shown.getArguments().getString("route"));
    }
}
