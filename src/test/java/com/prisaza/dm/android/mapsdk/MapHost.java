package com.prisaza.dm.android.mapsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test helper: a MapView in a running activity, touches and waiting on the main looper. */
public final class MapHost {

    private static final List<MapView> shown = new ArrayList<>();

    private MapHost() {
    }

    /** Pauses the views the test showed: the render thread and the engine outlive a test. */
    public static void release() {
        for (MapView mapView : shown) {
            mapView.onPause();
        }
        shown.clear();
    }

    /** A map view in an activity, resumed, not loaded yet. */
    public static MapView show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        activity.setContentView(mapView);
        mapView.onResume();
        shown.add(mapView);
        idle();
        return mapView;
    }

    /** A map view showing the sample venue. */
    public static MapView loaded() {
        MapView mapView = show();
        final MapView[] ready = new MapView[1];
        mapView.loadAsync(view -> ready[0] = view);
        waitFor(() -> ready[0] != null);
        return mapView;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the touches to the view, then lets the given time pass. */
    public static void gesture(MapView mapView, long thenMs, MotionEvent... events) {
        for (MotionEvent event : events) {
            mapView.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(thenMs));
    }

    /** Runs the main looper until the condition holds, letting the render thread work between. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 6000 && !condition.call(); i++) {
                Thread.sleep(10);
                idle();
            }
            if (!condition.call()) fail("timed out; " + appThreads());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The other threads in the app's or the engine's code, each with its state and its frame there. */
    private static String appThreads() {
        StringBuilder threads = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : entry.getValue()) {
                if (entry.getKey() != Thread.currentThread() && frame.getClassName().matches("(com\\.prisaza|de\\.brirevik|engine)\\..*")) {
                    threads.append(entry.getKey().getName()).append(' ').append(entry.getKey().getState()).append(" at ").append(frame).append("; ");
                    break;
                }
            }
        }
        return threads.toString();
    }

    /** A touch event now; xy holds x and y of each pointer, ids 0, 1, ... */
    public static MotionEvent touch(int action, float... xy) {
        long time = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The pixel where an API coordinate shows. */
    public static HDMVec3 screen(MapView mapView, HDMVec3 coordinate) {
        HDMVec3[] points = {coordinate};
        mapView.projectCoordinateToScreenPoints(points);
        return points[0];
    }
}
