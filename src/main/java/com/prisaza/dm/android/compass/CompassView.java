package com.prisaza.dm.android.compass;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.prisaza.dm.android.mapsdk.R;

public class CompassView extends FrameLayout{

    View mBackgroundView;
    View mRotatingView;

    private float mCurrentDegree = 0f;

    public CompassView(Context ctx) {
        super(ctx);
        init();
    }

    public void setBackgroundView(View back) {
        mBackgroundView = back;
    }
    public void setRotatingView(View rot) {
        mRotatingView = rot;
    }

    private void init() {
        inflate(getContext(), R.layout.hdm_compass_view, this);
        // The layout's compass image is the default rotating view, and setRotatingView can replace
        // it later.
        mRotatingView = findViewById(R.id.hdm_image_compass);
    }

    /**
     * Each call jumps from the last applied azimuth straight to the new one, because the duration
     * is zero. The rotation pivots on the view's centre. mRotatingView must be non-null here.
     */
    public void setAzimuth(float azimuth) {
        // create a rotation animation from the current degree to the new azimuth
        RotateAnimation ra = new RotateAnimation(
                mCurrentDegree,
                azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(0);

        // keep the final rotation after the animation ends
        ra.setFillAfter(true);

        // Start the animation
        mRotatingView.startAnimation(ra);
        // Remembered so that the next call starts its rotation from the angle now shown.
        mCurrentDegree = azimuth;
    }
}
