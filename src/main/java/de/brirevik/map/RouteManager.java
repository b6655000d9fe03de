/*
 * Wraps one MapView and holds the two marker annotations of the route it last drew. Each drawing
 * method first clears the old markers, so at most one start and one end marker show at a time.
 */
package de.brirevik.map;

import android.widget.ImageView;

import com.prisaza.dm.android.mapsdk.Annotation;
import com.prisaza.dm.android.mapsdk.HDMRoutingPathFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapView;

import de.brirevik.app.R;

/** Routes over the map view's routing: computes paths, draws one route with start and end markers. */
public class RouteManager {
    private final MapView mapView;
    private Annotation startAnnotation;
    private Annotation endAnnotation;

    public RouteManager(MapView mapView) {
        this.mapView = mapView;
    }

    public HDMRoutingPathFeature getRoutingPathFeature(HDMVec3 start, HDMVec3 end) {
        // Computes the path only; nothing is drawn.
        return mapView.CalculateRouteBetweenPoints(start, end);
    }

    public HDMRoutingPathFeature drawRouteWithAnnotations(HDMVec3 start, HDMVec3 end) {
        // The path is computed before the old route is cleared, and the same path is drawn and
        // returned.
        HDMRoutingPathFeature path = getRoutingPathFeature(start, end);
        clear();
        mapView.drawRoute(path);
        startAnnotation = marker(start, R.drawable.pin_route_start, "route_start");
        endAnnotation = marker(end, R.drawable.pin_route_end, "route_end");
        return path;
    }

    public void drawOnlyEndAnnotation(HDMVec3 end) {
        clear();
        endAnnotation = marker(end, R.drawable.pin_route_end, "route_end");
    }

    /**
     * Fields are set to null after removal, so a second call removes nothing twice.
     */
    private void clear() {
        mapView.cancelNavigation();
        if (startAnnotation != null) mapView.removeAnnotation(startAnnotation);
        if (endAnnotation != null) mapView.removeAnnotation(endAnnotation);
        startAnnotation = endAnnotation = null;
    }

    private Annotation marker(HDMVec3 at, int drawable, String description) {
        ImageView pin = new ImageView(mapView.getContext());
        pin.setImageResource(drawable);
        pin.setContentDescription(description);
        Annotation annotation = new Annotation(at.getX(), at.getY(), at.getZ());
        annotation.setCustomView(pin);
        // The marker is added here and kept in the caller's field, which clear uses to remove it
        // later.
        mapView.addAnnotation(annotation);
        return annotation;
    }
}
