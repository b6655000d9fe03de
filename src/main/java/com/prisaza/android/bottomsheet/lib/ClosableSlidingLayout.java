/*
 * Lets a user drag the sheet down to dismiss it. onInterceptTouchEvent takes over a gesture once
 * it moves down past the touch slop and mTarget, if set, is scrolled to its top. onTouchEvent then
 * moves the whole layout with the finger and, on release, either closes the sheet or snaps it
 * back. Both methods share the down position kept in mDownY.
 */
package com.prisaza.android.bottomsheet.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The sheet's root: a downward drag, once the scrolling content is at its top, moves the sheet
 * down; released past half its height it closes, otherwise it springs back open.
 */
public class ClosableSlidingLayout extends FrameLayout {

    /**
     * The scrolling child that is checked before intercepting; when it is null, any downward drag
     * may be taken.
     */
    View mTarget;
    private SlideListener mListener;
    private final int mTouchSlop;
    private float mDownY;

    public ClosableSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y is used because the layout moves itself by translation, which would
            // shift view-local coordinates.
            mDownY = ev.getRawY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getRawY() - mDownY > mTouchSlop
                && (mTarget == null || !mTarget.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Clamped at zero, so dragging above the start point never lifts the sheet.
        float dy = Math.max(0, ev.getRawY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For a layout 800 px high, a release 450 px below the start is past 400 and
                // reports closed, leaving the translation to the listener. A release at 300 px
                // resets the translation and reports opened.
                if (dy > getHeight() / 2f) {
                    if (mListener != null) mListener.onClosed();
                } else {
                    setTranslationY(0);
                    if (mListener != null) mListener.onOpened();
                }
                break;
        }
        return true;
    }

    public interface SlideListener {
        void onOpened();

        void onClosed();
    }
}
