package de.brirevik.screens.tour;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.prisaza.dm.android.mapsdk.MapHost.idle;
import static com.prisaza.dm.android.mapsdk.MapHost.touch;
import static org.robolectric.Shadows.shadowOf;
import static com.prisaza.dm.android.mapsdk.MapHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.bookmark.Tour;
import de.brirevik.bookmark.TourDAO;
import de.brirevik.bookmark.TourPosition;
import de.brirevik.config.Config;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.map.RouteNestedMapFragment;
import de.brirevik.screens.myfair.container.tour.EditTourFragment;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class TourDialogsTest {
    private static final String EX = "com.prisaza.dm.dmvenue.domain.Exhibitor", TALK = "com.prisaza.dm.dmvenue.domain.Talk";
    private ActivityController<MainActivity> controller;
    private Context context;
    private final List<RouterEvent> routes = new ArrayList<>();

    /** The app with a stored tour "Visit" of three exhibitors and an event upstairs. */
    @Before
    public void startTheAppWithATour() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(command -> { }).build());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        TourDAO.Companion.createLocalTour(context, "Visit");
        TourDAO.Companion.updateLocalTourPoints(context, "Visit", Arrays.asList(new TourPosition(0, EX, "", "EX-3"),
                new TourPosition(1, TALK, "", "EV-2"), new TourPosition(2, EX, "", "EX-1"), new TourPosition(3, EX, "", "EX-2")));
        TourDAO.Companion.createLocalTour(context, "Empty");
        EventBus.getDefault().register(this);
    }

    @After
    public void closeTheApp() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        idle();
    }

    public void onEvent(RouterEvent event) {
        routes.add(event);
    }

    private DialogFragment open(String route, String key, String value) {
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        EventBus.getDefault().post(new RouterEvent(route, arguments));
        idle();
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(route);
    }

    private TourReorderDialogFragment reorder(String tour, int points) {
        TourReorderDialogFragment dialog = (TourReorderDialogFragment) open("tour_reorder", "tour_key", tour);
        waitFor(() -> ((TextView) view(dialog, R.id.entryTextLabel)).getText().length() > 0 && rows(dialog).size() == points);
        return dialog;
    }

    private static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static void click(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        idle();
    }

    /** The rows' headlines of the reorder list. */
    private static List<String> rows(DialogFragment dialog) {
        RecyclerView list = (RecyclerView) view(dialog, R.id.tour_view_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_headline)).getText().toString());
        return rows;
    }

    private List<String> stored(String tour) {
        List<String> ids = new ArrayList<>();
        for (TourPosition position : TourDAO.Companion.getLocalTour(context, tour).getPositions()) ids.add(position.getLegacyId());
        return ids;
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void chooseEntrance(String name) {
        ListView entries = alert().getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (name.equals(entries.getAdapter().getItem(i))) entries.performItemClick(null, i, i);
        }
        idle();
    }

    private void waitForTheMap(DialogFragment dialog) {
        waitFor(() -> ((RouteNestedMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.nestedMap)).isMapReady());
    }

    @Test
    public void theReorderDialogListsTheTourAndStoresADrag() {
        TourReorderDialogFragment dialog = reorder("Visit", 4);
        assertEquals(Arrays.asList("Gamma Coatings", "Careers in wood", "Alpha Machines", "Beta Tools"), rows(dialog));
        assertEquals("North entrance", ((TextView) view(dialog, R.id.entryTextLabel)).getText().toString());
        RecyclerView list = (RecyclerView) view(dialog, R.id.tour_view_list);
        View handle = list.getChildAt(0).findViewById(R.id.item_img_drag), window = dialog.getDialog().getWindow().getDecorView();
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f, row = list.getChildAt(1).getTop();
        window.dispatchTouchEvent(touch(ACTION_DOWN, x, y));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(touch(ACTION_MOVE, x, y + row * 1.2f * i / 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        window.dispatchTouchEvent(touch(ACTION_UP, x, y + row * 1.2f));
        idle();
        assertEquals(Arrays.asList("EV-2", "EX-3", "EX-1", "EX-2"), stored("Visit"));
        assertEquals(Arrays.asList("Careers in wood", "Gamma Coatings", "Alpha Machines", "Beta Tools"), rows(dialog));
    }

    @Test
    public void theShortestRouteSortsTheTourFromTheEntrance() {
        TourReorderDialogFragment dialog = reorder("Visit", 4);
        waitForTheMap(dialog);
        click(dialog, R.id.item_btn_shortest_route);
        confirm();
        // greedy over the routing graph from the north entrance: A02, A01, B01, then C02 upstairs
        waitFor(() -> rows(dialog).equals(Arrays.asList("Beta Tools", "Alpha Machines", "Gamma Coatings", "Careers in wood")));
        assertEquals(Arrays.asList("EX-2", "EX-1", "EX-3", "EV-2"), stored("Visit"));
    }
}
