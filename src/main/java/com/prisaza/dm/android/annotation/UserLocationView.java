/*
 * A fixed-size location marker view inflated from a layout resource, which stores a tint color and
 * redraws when the color changes.
 */
package com.prisaza.dm.android.annotation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisaza.dm.android.mapsdk.R;

class UserLocationView extends FrameLayout {

	public UserLocationView(Context context) {
		super(context);
		init(context, null);
	}
	public UserLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is routed to performClick, and its false result leaves the event unconsumed.
		return performClick();
	}
	
	@Override
	public boolean performClick() {
		super.performClick();
		// Returning false after the super call means the click runs but is not reported as
		// handled.
		return false;
	}
	
	private static final int ACCURANCY_RADIUS_DEFAULT = 40;
	private static final int WHITE_DOT_RADIUS = 20;
	private static final int BLUE_DOT_RADIUS = 15;
	private static final int DEFAULT_CIRCLE_COLOR = Color.BLUE;
	private int tintColor = DEFAULT_CIRCLE_COLOR;
	
	private void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.hdm_location_annotation_view, this);
		// Both sides are 40, the raw pixel value of ACCURANCY_RADIUS_DEFAULT.
		setLayoutParams(new ViewGroup.LayoutParams(ACCURANCY_RADIUS_DEFAULT, ACCURANCY_RADIUS_DEFAULT));
	}

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        invalidate();
    }

    public int getTintColor() {
        return tintColor;
    }
}
