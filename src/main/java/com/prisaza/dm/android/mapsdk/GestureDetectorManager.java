/*
 * Feeds each touch event first to its own tilt tracking, then to the rotation, scale and gesture
 * detectors, whose callbacks call the engine. The tilting flag is shared across them. Once both
 * fingers are seen moving together, rotation updates are dropped and a new pinch is refused. The
 * flag clears when the last finger lifts or the gesture is cancelled. The setters switch off
 * single gestures without affecting the others.
 */
package com.prisaza.dm.android.mapsdk;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.utils.RotationGestureDetector;

/**
 * Turns the map view's touches into the engine's gesture calls: one finger pans, taps, double
 * taps and long presses; two fingers pinch-zoom, rotate, or tilt when both move up or down
 * together.
 */
public class GestureDetectorManager {
    private final NativeAPI api = NativeAPIProvider.getInstance();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final RotationGestureDetector rotationDetector;
    private final int touchSlop;
    private boolean tapEnabled = true, doubleTapEnabled = true, longPressEnabled = true;
    private boolean zoomEnabled = true, rotationEnabled = true, tiltEnabled = true;
    /**
     * Zoom relative to the start of the pinch, built up by multiplying the detector's per-event
     * factors.
     */
    private float scale;
    private boolean tilting;
    /**
     * Each finger's Y at the moment the second finger went down; tilt is measured from these.
     */
    private float tiltStartY0, tiltStartY1;

    public GestureDetectorManager(MapView mapView) {
        touchSlop = ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(mapView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Every gesture begins a touch on the engine at the first finger, so a following
                // scroll pans from there.
                api.startTouch(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning pauses while two fingers are down, leaving them to zoom, rotate and
                // tilt.
                if (e2.getPointerCount() == 1) {
                    api.handleMoveTouch(e2.getX(), e2.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapEnabled) {
                    api.handleSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapEnabled) {
                    api.handleDoubleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressEnabled) {
                    api.handleLongPressTap(e.getX(), e.getY());
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(mapView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (!zoomEnabled || tilting) {
                    // Returning false makes the detector ignore the rest of this pinch.
                    return false;
                }
                scale = 1;
                api.handleStartScale(scale);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors 1.1 and then 1.2 give 1.32, the total zoom since the pinch began.
                scale *= detector.getScaleFactor();
                api.handleScale(scale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                api.handleStopScale();
            }
        });
        rotationDetector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void OnRotationStart(RotationGestureDetector r) {
                api.handleRotateStart(r.getAngle());
            }

            @Override
            public void OnRotation(RotationGestureDetector r) {
                // Rotation start is still sent while tilting; only the updates are dropped.
                if (!tilting) {
                    api.handleRotate(r.getAngle());
                }
            }

            @Override
            public void OnRotationEnd(RotationGestureDetector r) {
            }
        });
    }

    public void setTapEnabled(boolean value) {
        tapEnabled = value;
    }

    public void setDoubleTapEnabled(boolean value) {
        doubleTapEnabled = value;
    }

    public void setLongPressEnabled(boolean value) {
        longPressEnabled = value;
    }

    public void setZoomEnabled(boolean value) {
        zoomEnabled = value;
    }

    public void setRotationEnabled(boolean value) {
        rotationEnabled = value;
    }

    public void setTiltRotationEnabled(boolean value) {
        tiltEnabled = value;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            tilting = false;
            tiltStartY0 = event.getY(0);
            tiltStartY1 = event.getY(1);
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2 && tiltEnabled) {
            float dy0 = event.getY(0) - tiltStartY0;
            float dy1 = event.getY(1) - tiltStartY1;
            // both fingers move the same way by about the same amount
            if (!tilting && Math.abs(dy0) > touchSlop && Math.abs(dy1) > touchSlop
                    && Math.signum(dy0) == Math.signum(dy1) && Math.abs(dy0 - dy1) < touchSlop) {
                tilting = true;
                // The tilt starts from the midpoint of the two fingers' start positions and then
                // follows their current midpoint.
                api.startTilt((tiltStartY0 + tiltStartY1) / 2);
            }
            if (tilting) {
                api.moveTilt((event.getY(0) + event.getY(1)) / 2);
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // the finger that stays pans on from where it is
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            // With two fingers down, lifting index 0 keeps index 1 and the other way round, so the
            // pan does not jump to the lifted finger.
            api.startTouch(event.getX(stays), event.getY(stays));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tilting = false;
        }
        // With rotation off, the detector never sees events, so neither rotation starts nor
        // updates reach the engine.
        if (rotationEnabled) {
            rotationDetector.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so the map view keeps receiving the whole gesture.
        return true;
    }
}
