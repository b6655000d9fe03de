package de.brirevik.screens.map;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.prisaza.dm.android.mapsdk.HDMVec3;

import java.util.ArrayList;
import java.util.List;

import de.brirevik.bookmark.TourPosition;
import de.brirevik.events.ShortestRouteEventFromMap;
import de.brirevik.events.ShortestRouteEventToMap;
import de.brirevik.events.map.AbortEvent;
import de.brirevik.events.map.RouterReadyMapEvent;
import de.brirevik.map.MapOptionsListAdapter;
import de.brirevik.screens.myfair.container.tour.NestedMapFragmentNavigationKt;
import de.brirevik.screens.tour.TourPoint;
import de.greenrobot.event.EventBus;

/**
 * The tour dialogs' map: posts RouterReadyMapEvent when its routing is ready, and answers
 * ShortestRouteEventToMap with the tour's positions in the shortest visiting order from the
 * start point (the map view's greedy tour over the routing graph), or with AbortEvent when the
 * start is not among the points or has no place on the map. Points without a place on the map
 * keep their order at the end; an entrance is no position of the tour.
 */
public class RouteNestedMapFragment extends BaseNestedMapFragment {
    private ShortestRouteEventToMap pending;

    @Override
    void onMapReady() {
        EventBus.getDefault().post(new RouterReadyMapEvent());
        if (pending != null) {
            onEvent(pending);
        }
    }

    @Override
    protected MapOptionsListAdapter.OnLevelChooseListener getOnLevelChooseListener() {
        return new MapOptionsListAdapter.OnLevelChooseListener() {
            @Override
            public void onLevelChoose(int level) {
                setMapLevel(level);
            }
        };
    }

    public void onEvent(ShortestRouteEventToMap event) {
        if (!isMapReady()) {
            pending = event;
            return;
        }
        pending = null;
        TourPoint start = null;
        for (TourPoint point : event.tourPoints) {
            if (start == null && id(point).equals(event.startId)) start = point;
        }
        HDMVec3 startPlace = start == null ? null : place(start);
        if (startPlace == null) {
            EventBus.getDefault().post(new AbortEvent());
            return;
        }
        List<TourPoint> located = new ArrayList<>();
        List<HDMVec3> places = new ArrayList<>();
        List<TourPoint> elsewhere = new ArrayList<>();
        located.add(start);
        places.add(startPlace);
        for (TourPoint point : event.tourPoints) {
            HDMVec3 place = point == start ? null : place(point);
            if (place != null) {
                located.add(point);
                places.add(place);
            } else if (point != start) {
                elsewhere.add(point);
            }
        }
        List<TourPoint> ordered = new ArrayList<>();
        for (Integer index : mapView.CalculateTourBetweenPoints(places)) {
            ordered.add(located.get(index));
        }
        ordered.addAll(elsewhere);
        List<TourPosition> positions = new ArrayList<>();
        for (TourPoint point : ordered) {
            if (point.baseObject != null) {
                positions.add(new TourPosition(positions.size(), point.baseObject.getBookmarkType(), "", point.baseObject.getBookmarkId()));
            }
        }
        EventBus.getDefault().post(new ShortestRouteEventFromMap(positions));
    }

    private static String id(TourPoint point) {
        return point.entranceObject != null ? point.entranceObject.boothID : point.baseObject.getBookmarkId();
    }

    /** The centre of the point's map feature, or null when it has none. */
    private HDMVec3 place(TourPoint point) {
        return NestedMapFragmentNavigationKt.tourPosition(mapView, getContext(), point.entranceObject != null ? point.entranceObject : point.baseObject);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
