/*
 * Tracks a two-finger rotation from raw touch events. The first finger down and the next added
 * pointer become the two tracked ids, and their positions at that moment form the start line. Each
 * move measures the signed angle between that start line and the current one. The listener gets a
 * start callback when the second pointer lands, a rotation callback on each qualifying move, and
 * an end callback on any lift or cancel.
 */
package com.prisaza.dm.android.utils;

import android.view.MotionEvent;

public class RotationGestureDetector {
    /**
     * Marks a pointer slot as unused; MotionEvent pointer ids are never negative.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Start positions of the two pointers, captured only when the second pointer lands, so every
     * later angle is measured from the gesture's start and not from the previous move.
     */
    private float fX, fY, sX, sY;
    private int ptrID1, ptrID2;
    private float mAngle;

    public float getAngle() {
        return mAngle;
    }

    private OnRotationGestureListener mListener;

    public RotationGestureDetector(OnRotationGestureListener listener){
        mListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
    }

    public boolean onTouchEvent(MotionEvent event){
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer only starts a rotation once a first one is tracked.
                if(ptrID1 == INVALID_POINTER_ID || event.getPointerCount() < 2) break;
                ptrID2 = event.getPointerId(event.getActionIndex());
                if(ptrID1 >= event.getPointerCount() || ptrID2 >= event.getPointerCount() || ptrID2 == INVALID_POINTER_ID) break;
                sX = event.getX(event.findPointerIndex(ptrID1));
                sY = event.getY(event.findPointerIndex(ptrID1));
                fX = event.getX(event.findPointerIndex(ptrID2));
                fY = event.getY(event.findPointerIndex(ptrID2));
                focusX = (sX + fX)*0.5f;
                focusY = (sY + fY)*0.5f;
                // Resets the angle so getAngle reads 0 inside OnRotationStart.
                mAngle = 0;
                if (mListener != null) {
                    mListener.OnRotationStart(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(ptrID1 == INVALID_POINTER_ID || ptrID2 == INVALID_POINTER_ID || event.getPointerCount() < 2 ) break;
                if(ptrID1 >= event.getPointerCount() || ptrID2 >= event.getPointerCount()) break;
                float nfX, nfY, nsX, nsY;
                nsX = event.getX(event.findPointerIndex(ptrID1));
                nsY = event.getY(event.findPointerIndex(ptrID1));
                nfX = event.getX(event.findPointerIndex(ptrID2));
                nfY = event.getY(event.findPointerIndex(ptrID2));
                focusX = (nsX + nfX)*0.5f;
                focusY = (nsY + nfY)*0.5f;
                // Example: a start line from (0,0) to (10,0) and a current line from (0,0) to
                // (0,10) give 0° − 90° = −90°.
                mAngle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);
                if (mListener != null) {
                    mListener.OnRotation(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_ID;
                if (mListener != null) {
                    mListener.OnRotationEnd(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clears the second id whichever non-final pointer lifted, so moves are ignored
                // until another pointer comes down and sets a new start line.
                ptrID2 = INVALID_POINTER_ID;
                if (mListener != null) {
                    mListener.OnRotationEnd(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                ptrID1 = INVALID_POINTER_ID;
                ptrID2 = INVALID_POINTER_ID;
                if (mListener != null) {
                    mListener.OnRotationEnd(this);
                }
                break;
        }
        // Every event is reported as consumed, including action types not handled above.
        return true;
    }

    //center point x
    private float focusX;
    //center point y
    private float focusY;

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    private float angleBetweenLines (float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY)
    {
        float angle1 = (float) Math.atan2( (fY - sY), (fX - sX) );
        float angle2 = (float) Math.atan2( (nfY - nsY), (nfX - nsX) );
        // The remainder keeps the sign of the difference, and the two checks fold it into
        // −180..180; for example, a raw difference of 350° becomes −10°.
        float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }
    public interface OnRotationGestureListener{
        public void OnRotationStart(RotationGestureDetector r);
        public void OnRotation(RotationGestureDetector r);
        public void OnRotationEnd(RotationGestureDetector r);
    }

}
