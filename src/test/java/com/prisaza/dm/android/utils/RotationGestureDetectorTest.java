/*
 * Sends one two-finger turn of synthetic touch events to RotationGestureDetector and records each
 * listener callback as a string. The single assertion then checks the order of start, turn and end
 * together with the rounded angle and focus point.
 */
package com.prisaza.dm.android.utils;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.prisaza.dm.android.mapsdk.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationGestureDetectorTest {

    @Test
    public void reportsStartAngleAndEndOfATwoFingerTurn() {
        final List<String> calls = new ArrayList<>();
        // Each callback appends to one list, so the final string shows both the order and the
        // values of the calls.
        RotationGestureDetector detector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            public void OnRotationStart(RotationGestureDetector r) { calls.add("start " + Math.round(r.getAngle())); }
            public void OnRotation(RotationGestureDetector r) {
                calls.add("turn " + Math.round(r.getAngle()) + " at " + Math.round(r.getFocusX()) + "," + Math.round(r.getFocusY()));
            }
            public void OnRotationEnd(RotationGestureDetector r) { calls.add("end"); }
        });
        detector.onTouchEvent(MapHost.touch(MotionEvent.ACTION_DOWN, 0, 0));
        // Pointer index 1 is shifted into the action bits, so the second finger goes down at
        // (100,0). Start reports an angle of 0.
        detector.onTouchEvent(MapHost.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        // the second finger moves from the right of the first to below it: a quarter turn
        detector.onTouchEvent(MapHost.touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        // Focus is the midpoint of the two fingers: (0,0) and (-100,100) give (-50,50), reported
        // with an angle of -135. The first move likewise gives (0,50) and -90.
        detector.onTouchEvent(MapHost.touch(MotionEvent.ACTION_MOVE, 0, 0, -100, 100));
        // Lifting the second pointer ends the rotation, which adds the final "end".
        detector.onTouchEvent(MapHost.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, -100, 100));
        assertEquals("[start 0, turn -90 at 0,50, turn -135 at -50,50, end]", calls.toString());
    }
}
