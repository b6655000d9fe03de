package com.prisaza.dm.android.mapsdk;

import android.view.View;

/**
 * An Android view pinned to a map coordinate (API coordinates); the map keeps its view centred on
 * that point.
 */
public class Annotation {
    double x, y, z;
    View customView;
    OnAnnotationClickListener clickListener;

    public Annotation(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setClickListener(OnAnnotationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public interface OnAnnotationClickListener {
        void onAnnotationClick(Annotation annotation);
    }
}
