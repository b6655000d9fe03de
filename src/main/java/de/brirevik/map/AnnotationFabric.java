/*
 * Each public factory builds an Android view, either a TextView label or an ImageView pin, and
 * wraps it through annotation() in an Annotation at a map position. Labels take their position
 * from a map feature's centre, and a walkingMinutes of -1 leaves out the time line.
 */
package de.brirevik.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.mapsdk.Annotation;
import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapView;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.Poi;
import de.brirevik.datahub.model.PoiAreaMapping;

/** Makes the map's annotations: booth and hall labels with the walking time, bookmark pins. */
public class AnnotationFabric {
    /**
     * Chooses the pin image and becomes the pin's content description.
     */
    public enum Type { BookmarkExhibitor, BookmarkEvent }

    public static Annotation createHallAnnotation(Context context, HDMFeature hall, int walkingMinutes, Annotation.OnAnnotationClickListener listener) {
        return label(context, hall.getCenter(), FeatureHelper.getName(hall), walkingMinutes, listener);
    }

    /**
     * The feature must exist on the map, since its centre is read without a check.
     */
    public static Annotation createBoothAnnotation(Context context, MapView mapView, long featureId, int walkingMinutes, Annotation.OnAnnotationClickListener listener) {
        HDMFeature booth = mapView.getFeature(featureId);
        return label(context, booth.getCenter(), FeatureHelper.getName(booth), walkingMinutes, listener);
    }

    /**
     * The booth's geo_id must name a map feature, because HDMHelper.createVec3 returns null
     * otherwise. The label has no click listener.
     */
    public static Annotation createBoothAnnotation(Context context, PoiAreaMapping poi, MapView mapView, int walkingMinutes) {
        return label(context, HDMHelper.createVec3(poi, mapView), poi.getBoothFullName(), walkingMinutes, null);
    }

    /**
     * Looks up the booth by the point's geoID; with no booth row it falls back to the point's
     * name, and it shows no walking time.
     */
    public static Annotation createBoothAnnotation(Context context, Poi poi, MapView mapView, DaoHandler daoHandler) {
        PoiAreaMapping booth = PoiAreaMappingDAO.instance(daoHandler).getBooth(poi.geoID);
        return label(context, mapView.getFeature(poi.geoID).getCenter(), booth != null ? booth.getBoothFullName() : poi.name, -1, null);
    }

    public static Annotation createBookmarkAnnotation(Context context, HDMVec3 position, Type type) {
        ImageView pin = new ImageView(context);
        pin.setImageResource(type == Type.BookmarkExhibitor ? R.drawable.pin_bookmark_exhibitor : R.drawable.pin_bookmark_event);
        pin.setContentDescription(type.name());
        return annotation(position, pin, null);
    }

    /** A label with the name and, when known (not -1), the walking minutes. */
    private static Annotation label(Context context, HDMVec3 position, String name, int walkingMinutes, Annotation.OnAnnotationClickListener listener) {
        TextView text = new TextView(context);
        text.setBackgroundResource(R.drawable.annotation_background);
        text.setTextColor(0xFF212121);
        // The resource marks the number with %i, which java.util.Formatter does not accept, so it
        // is replaced as text; 4 minutes puts 4 in place of %i.
        String minutes = context.getString(R.string.start_screen_coming_next_distance_format_min).replace("%i", String.valueOf(walkingMinutes));
        // For example, "Hall 3" with 5 minutes gives two lines: the name, then the minutes text.
        text.setText(walkingMinutes == -1 ? name : name + "\n" + minutes);
        return annotation(position, text, listener);
    }

    private static Annotation annotation(HDMVec3 position, View view, final Annotation.OnAnnotationClickListener listener) {
        final Annotation annotation = new Annotation(position.getX(), position.getY(), position.getZ());
        annotation.setCustomView(view);
        // Callers that pass null, as the PoiAreaMapping and Poi booth labels and every bookmark
        // pin do, get no click listener.
        if (listener != null) {
            annotation.setClickListener(listener);
        }
        return annotation;
    }
}
