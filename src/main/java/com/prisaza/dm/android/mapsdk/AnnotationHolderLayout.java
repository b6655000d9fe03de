/*
 * Holds the views of map annotations in a layer over the map and places them on screen. Adding an
 * annotation attaches its view and forwards its clicks to the annotation's listener. Every camera
 * change projects all annotation coordinates to screen points and centres each view on its point.
 * The last MapView seen is kept so that a relayout, which gives new views their size, can repeat
 * the placement.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The layer over the map that holds the annotations' views and moves them with the camera.
 */
public class AnnotationHolderLayout extends FrameLayout {
    /**
     * Kept in the same order as the projected points in onCameraChanged, which pairs the two by
     * index.
     */
    final List<Annotation> annotations = new ArrayList<>();
    private MapView mapView;

    public AnnotationHolderLayout(Context context) {
        super(context);
    }

    void addAnnotation(final Annotation annotation, MapView mapView) {
        annotations.add(annotation);
        View view = annotation.customView;
        if (view != null) {
            // A view can have only one parent, so it is detached from any earlier one before it is
            // added here.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // a view keeps the size it set itself; one without any takes its content's size
            addView(view, view.getLayoutParams() != null ? generateLayoutParams(view.getLayoutParams())
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The listener is read at click time, so one set after adding still takes effect.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (annotation.clickListener != null) {
                        annotation.clickListener.onAnnotationClick(annotation);
                    }
                }
            });
        }
    }

    void addAnnotations(Collection<Annotation> annotations, MapView mapView) {
        for (Annotation annotation : annotations) {
            addAnnotation(annotation, mapView);
        }
    }

    void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation);
        if (annotation.customView != null) {
            removeView(annotation.customView);
        }
    }

    void removeAnnotations(Collection<Annotation> annotations) {
        // Iterates over a copy because removeAllAnnotations passes this layout's own list, which
        // removeAnnotation shrinks. Iterating that list directly would throw
        // ConcurrentModificationException.
        for (Annotation annotation : new ArrayList<>(annotations)) {
            removeAnnotation(annotation);
        }
    }

    void removeAllAnnotations() {
        removeAnnotations(annotations);
    }

    /**
     * Centres each view on its annotation's screen point. Nothing moves while the map cannot
     * project yet.
     */
    void onCameraChanged(MapView mapView) {
        this.mapView = mapView;
        HDMVec3[] points = new HDMVec3[annotations.size()];
        for (int i = 0; i < points.length; i++) {
            Annotation a = annotations.get(i);
            points[i] = new HDMVec3(a.x, a.y, a.z);
        }
        // The clone keeps the original point objects. A point the projection did not replace is
        // still the same object, so its view stays where it is.
        HDMVec3[] unprojected = points.clone();
        mapView.projectCoordinateToScreenPoints(points);
        for (int i = 0; i < points.length; i++) {
            View view = annotations.get(i).customView;
            if (view != null && points[i] != unprojected[i]) {
                // Subtracting half the size centres the view: a 40×20 view at screen point (100,
                // 50) goes to (80, 40).
                view.setX((float) points[i].getX() - view.getWidth() / 2f);
                view.setY((float) points[i].getY() - view.getHeight() / 2f);
            }
        }
    }

    /** Views added since the last camera change have their size only now. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mapView != null) {
            onCameraChanged(mapView);
        }
    }
}
