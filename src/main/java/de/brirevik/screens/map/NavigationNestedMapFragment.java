/*
 * Draws the navigation map inside the navigation dialog: route lines, the end marker and booth
 * annotations, all on the map view it inherits. Route and end-marker requests arrive as EventBus
 * events. Each start and end point drawn is written to SharedPreferences, and onResume reads them
 * back until onDismiss deletes them. The fragment is retained across configuration changes, and
 * setReloadingStates marks that case so an end-marker request reuses the stored start. Once the
 * map is ready it switches to 2D, turns long presses into LongPressMapEvent and may show the
 * locate-me button.
 */
package de.brirevik.screens.map;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.prisaza.dm.android.mapsdk.Annotation;
import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.HDMRoutingPathFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapView;

import de.greenrobot.event.EventBus;
import de.brirevik.analytics.TrackType;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.model.Poi;
import de.brirevik.econda.EcondaTrackingHelper;
import de.brirevik.events.map.LoadTrackTypeMapEvent;
import de.brirevik.events.map.LongPressMapEvent;
import de.brirevik.events.map.MoveToMeMapEvent;
import de.brirevik.events.map.ResetLocateBtnMapEvent;
import de.brirevik.events.map.SetToolbarTextMapEvent;
import de.brirevik.events.map.ShowEndAnnotationMapEvent;
import de.brirevik.events.map.ShowLocateBtnMapEvent;
import de.brirevik.events.map.ShowMeMapEvent;
import de.brirevik.events.map.ShowRouteMapEvent;
import de.brirevik.map.AnnotationFabric;
import de.brirevik.map.FeatureHelper;
import de.brirevik.map.HDMHelper;
import de.brirevik.map.MapOptionsListAdapter;
import de.brirevik.session.SharedPreferencesManager;

import java.util.List;

public class NavigationNestedMapFragment extends BaseNestedMapFragment {

    private Annotation boothAnnotation;
    private MapTrackLoaderManager trackLoader;
    /**
     * Set only by setReloadingStates; onEvent(ShowEndAnnotationMapEvent) reads it to decide
     * between an end marker alone and a full route.
     */
    private boolean isRotationState;

    @Override
    public void onStart() {
        super.onStart();
        // A new loader manager is created on each start; onEvent(LoadTrackTypeMapEvent) hands it
        // to restartLoader as the callbacks.
        trackLoader = new MapTrackLoaderManager(getContext(), new MapTrackLoaderManager.Callback() {
            @Override
            public void onLoadFinish(final TrackType trackType, final Poi poi) {
                setTrackType(trackType);
                // A geoID of 0 counts as no booth, so only the track type is applied.
                if (poi != null && poi.geoID != 0) {
                    // Annotation work is posted to the main looper. getContext is checked again
                    // inside because the fragment may be detached by the time the Runnable runs.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null) {
                                DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler();
                                boothAnnotation = AnnotationFabric.createBoothAnnotation(getContext(), poi, mapView, daoHandler);
                                mapView.addAnnotation(boothAnnotation);
                                mapView.moveToFeature(poi.geoID, false);
                            }
                        }
                    });
                }
            }
        });
        // Keeps this instance, and with it isRotationState, through configuration changes.
        setRetainInstance(true);
    }

    public void setReloadingStates() {
        this.isRotationState = true;
    }

    @Override
    protected MapOptionsListAdapter.OnLevelChooseListener getOnLevelChooseListener(){
        return new MapOptionsListAdapter.OnLevelChooseListener() {
            @Override
            public void onLevelChoose(int level) {
                mapView.setLevel(level);
                // currentLevel is kept in step with the level shown on the map.
                currentLevel = level;
            }
        };
    }

    //----------------- Events :
    @Override
    void onMapReady(){
        // Existing annotations are cleared and tap handling is installed before the locate-me
        // button is handled.
        initMapView();
        executeArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the last stored route. Stored start and end points redraw the full route;
        // otherwise a stored end feature id other than -1 redraws only the end marker.
        HDMVec3 startVec3 = SharedPreferencesManager.getInstance(getContext()).getNavStartingPoint();
        HDMVec3 endVec3 = SharedPreferencesManager.getInstance(getContext()).getNavEndPoint();

        Long featureId = SharedPreferencesManager.getInstance(getContext()).getNavEndFeatureId();

        if (startVec3 != null && endVec3 != null) {
            onEvent(new ShowRouteMapEvent(startVec3, endVec3));
        } else if (featureId != -1) {
            onEvent(new ShowEndAnnotationMapEvent(featureId));
        }
    }

    public void onDismiss() {
        // Without this, the next navigation map would redraw this route in onResume.
        SharedPreferencesManager.getInstance(getContext()).deleteNavPoints();
    }

    public void onEvent(ShowMeMapEvent message) {
        // The position is only applied when the event carries one and the map is ready.
        if (message.myPosition != null && isMapReady()) {
            mapView.setUserLocation(message.myPosition);
            mapView.showUserLocation(true);
        }
    }

    public void onEvent(MoveToMeMapEvent event) {
        if (isMapReady()) {
            mapView.moveToPosition(event.myPosition.getX(), event.myPosition.getY(), event.myPosition.getZ(), true);
        }
    }

    public void onEvent(LoadTrackTypeMapEvent event) {
        if (isMapReady()) {
            // The overlay is hidden while the track type loads; the results come back through the
            // trackLoader callback above.
            getActivity().getSupportLoaderManager().restartLoader(event.loaderId, event.bundle, trackLoader);
            setOverlayVisibility(false);
        }
    }

    public void onEvent(ShowEndAnnotationMapEvent event) {
        if (isMapReady()) {
            // The id is stored before drawing, so onResume can redraw the marker later.
            SharedPreferencesManager.getInstance(getContext()).saveNavEndFeatureId(event.featureId);
            HDMVec3 vec3 = FeatureHelper.getFeatureById(mapView, event.featureId).getCenter();
            // After recreation the stored start, when there is one, is reused, so the full route
            // is drawn instead of only the end marker.
            if (!isRotationState || SharedPreferencesManager.getInstance(getContext()).getNavStartingPoint() == null) {
                routeManager.drawOnlyEndAnnotation(vec3);
                mapView.moveToPosition(vec3.getX(), vec3.getY(), vec3.getZ(), true);
            } else {
                HDMVec3 startVec = SharedPreferencesManager.getInstance(getContext()).getNavStartingPoint();
                drawRoute(startVec, vec3);
            }
        }
    }

    public void onEvent(ShowRouteMapEvent event) {
        if (isMapReady()) {
            HDMVec3 startVec3;
            if (event.startVec3 != null) {
                startVec3 = event.startVec3;
            } else {
                // With no start vector, the start feature's centre is used and the map switches to
                // that feature's level, so the start is visible.
                startVec3 = FeatureHelper.getFeatureById(mapView, event.startFeatureId).getCenter();
                int level = HDMHelper.getLevelForFeature(mapView, event.startFeatureId);
                setMapLevel(level);
            }
            // Both points are stored before the delayed draw, so onResume finds them even if the
            // fragment pauses before the Runnable runs.
            SharedPreferencesManager.getInstance(getContext()).saveNavStartingPoint(startVec3);

            HDMVec3 endVec3;
            if (event.endVec3 != null) {
                endVec3 = event.endVec3;
            } else {
                endVec3 = FeatureHelper.getFeatureById(mapView, event.endFeatureId).getCenter();
            }
            SharedPreferencesManager.getInstance(getContext()).saveNavEndPoint(endVec3);

            final HDMVec3 startVec = startVec3;
            final HDMVec3 endVec = endVec3;
            // new Handler() binds to the calling thread's looper; the route is drawn 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawRoute(startVec, endVec);
                }
            }, 500);
        }
    }

    private void drawRoute(HDMVec3 startVec3, HDMVec3 endVec3) {
        Location startLocation = HDMHelper.createLocation(startVec3);
        Location endLocation = HDMHelper.createLocation(endVec3);
        // distanceTo gives metres, so points under 1000 apart get a full route with annotations
        // and the toolbar walking time. For example, 250 draws the route, while 1500 draws only
        // the end marker and centres on it.
        if (startLocation.distanceTo(endLocation) < 1000) {
            routeFeature = routeManager.drawRouteWithAnnotations(startVec3, endVec3);
            mapView.moveToFeature(routeFeature.getFeatureId(), true);
            EcondaTrackingHelper.trackMapRoutingActive();
            sendToolBarMapEvent(startVec3, endVec3);
        } else {
            routeManager.drawOnlyEndAnnotation(endVec3);
            mapView.moveToPosition(endVec3.getX(), endVec3.getY(), endVec3.getZ(), true);
        }
    }


    //---------------- Private
    private void initMapView() {
        removeAnnotations();
        mapView.set3DMode(false, false);
        mapView.setTapDelegate(new MapView.TapDelegate() {
            @Override
            public void onSingleTap(List<HDMFeature> list, HDMVec3 hdmVec3) {
                onEvent(new ResetLocateBtnMapEvent());
            }

            @Override
            public void onLongPress(List<HDMFeature> list, HDMVec3 hdmVec3) {
                onEvent(new ResetLocateBtnMapEvent());
                EventBus.getDefault().post(new LongPressMapEvent(hdmVec3));
            }
        });
    }

    private void executeArguments() {
        executeLocateMeButton();
    }

    private boolean showLocateMeButton() {
        // The button is shown unless the arguments set load_tracking to true.
        return !getArguments().getBoolean("load_tracking", false);
    }

    private void executeLocateMeButton() {
        if (showLocateMeButton()) {
            onEvent(new ShowLocateBtnMapEvent());
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The compass only turns while the locate-me button exists, is in heading mode and the map
        // is ready.
        if (mapOptionsView != null && mapOptionsView.getLocateMeButton() != null && isMapReady() && mapOptionsView.getLocateMeButton().isHeading()) {
            // The value is rounded to whole degrees, so 123.6 becomes 124.0.
            float degree = Math.round(event.values[0]);
            mapOptionsView.getLocateMeButton().setCompassRotation(degree);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void sendToolBarMapEvent(HDMVec3 startVec3, HDMVec3 endVec3) {
        if (getContext() != null) {
            // The path length is cast to int before conversion, so a length of 87.9 is converted
            // as 87.
            HDMRoutingPathFeature path = routeManager.getRoutingPathFeature(startVec3, endVec3);
            // %i in the format string is replaced with the walking minutes; the posted event
            // becomes the dialog's toolbar title.
            String toolBarText = getResources().getString(R.string.start_screen_coming_next_distance_format_min)
                    .replace("%i", String.valueOf(HDMHelper.convertLengthToWalkingTimeInMinutes((int) path.getLength())));
            EventBus.getDefault().post(new SetToolbarTextMapEvent(toolBarText));
        }
    }

}
