/*
 * Base for fragments that show the venue map. onCreateView builds the views in code and a
 * RouteManager on the map. onResume starts one asynchronous load. When it completes, the levels go
 * into the options panel, the subclass's onMapReady runs and a MapReadyMapEvent carrying this
 * fragment is posted. Event bus, compass and map lifecycle follow start, resume, pause and stop.
 * onDestroyView frees the map and resets the load state so a new view loads again. Subclasses
 * share one annotation slot and can save and restore the camera and level per map type.
 */
package de.brirevik.screens.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisaza.dm.android.mapsdk.Annotation;
import com.prisaza.dm.android.mapsdk.HDMMapCamera;
import com.prisaza.dm.android.mapsdk.HDMRoutingPathFeature;
import com.prisaza.dm.android.mapsdk.MapView;

import de.brirevik.analytics.TrackType;
import de.brirevik.app.R;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.events.map.MapReadyMapEvent;
import de.brirevik.events.map.MoveToMeMapEvent;
import de.brirevik.events.map.ResetLocateBtnMapEvent;
import de.brirevik.events.map.ShowLocateBtnMapEvent;
import de.brirevik.events.map.ShowMeMapEvent;
import de.brirevik.map.HDMHelper;
import de.brirevik.map.MapOptionsListAdapter;
import de.brirevik.map.MapOptionsView;
import de.brirevik.map.RouteManager;
import de.brirevik.session.MapViewStateSession;
import de.brirevik.util.venuestate.VenueStateManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a map view of the sample venue with its options (levels, 2D/3D, locate me): forwards the
 * lifecycle, loads the map, then calls onMapReady and posts MapReadyMapEvent. Receives map events
 * from onStart to onStop and the compass while resumed.
 */
public abstract class BaseNestedMapFragment extends Fragment implements SensorEventListener {
    protected MapView mapView;
    protected int currentLevel;
    protected RouteManager routeManager;
    protected HDMRoutingPathFeature routeFeature;
    protected MapOptionsView mapOptionsView;
    private View overlay;
    /**
     * True from the load callback until onDestroyView.
     */
    private boolean mapReady;
    /**
     * Set when a load starts, so later resumes do not start another. It is reset together with the
     * view.
     */
    private boolean loading;
    private boolean restoredView;
    /**
     * The single annotation on the map. Setting a new one removes the old one.
     */
    private Annotation annotation;
    private TrackType trackType;

    abstract void onMapReady();

    protected abstract MapOptionsListAdapter.OnLevelChooseListener getOnLevelChooseListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        mapView = new MapView(getContext());
        mapView.setId(R.id.map_view);
        root.addView(mapView);
        mapOptionsView = new MapOptionsView(getContext());
        // Added after the map, so the options draw above it. The overlay, added last, covers both.
        root.addView(mapOptionsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        overlay = new View(getContext());
        overlay.setBackgroundResource(R.color.map_overlay);
        overlay.setVisibility(View.GONE);
        root.addView(overlay);
        mapOptionsView.getLocateMeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = VenueStateManager.instance(getContext()).getCurrentLocation(true);
                // Nothing happens without a current location, or once the view is gone.
                if (location == null || mapView == null) return;
                // The button toggles. When it is already heading, this fragment resets it directly
                // without posting. Otherwise it posts show and move events for the location and
                // marks the button as heading.
                if (mapOptionsView.getLocateMeButton().isHeading()) {
                    onEvent(new ResetLocateBtnMapEvent());
                } else {
                    EventBus.getDefault().post(new ShowMeMapEvent(location));
                    EventBus.getDefault().post(new MoveToMeMapEvent(HDMHelper.createVec3(location)));
                    mapOptionsView.getLocateMeButton().setHeading(true);
                }
            }
        });
        routeManager = new RouteManager(mapView);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws when an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor may be absent, in which case no compass updates arrive.
        Sensor compass = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (compass != null) sensors.registerListener(this, compass, SensorManager.SENSOR_DELAY_UI);
        if (!loading) {
            loading = true;
            mapView.loadAsync(new MapView.ReadyDelegate() {
                @Override
                public void onReady(MapView view) {
                    // Ignores a callback for a map view that onDestroyView has already dropped or
                    // a new view has replaced.
                    if (mapView != view) return;
                    mapReady = true;
                    currentLevel = mapView.getLevel();
                    List<Integer> levels = new ArrayList<>();
                    // Every level from minimum to maximum, inclusive: -1 to 2 gives [-1, 0, 1, 2].
                    for (int level = mapView.getMinimumLevel(); level <= mapView.getMaximumLevel(); level++) levels.add(level);
                    mapOptionsView.setLevels(levels, getOnLevelChooseListener());
                    // The subclass's setup runs before the event is posted, so listeners see a
                    // prepared map.
                    onMapReady();
                    EventBus.getDefault().post(new MapReadyMapEvent(BaseNestedMapFragment.this));
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensors != null) sensors.unregisterListener(this);
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Map events are handled only between onStart and onStop.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        // Cleared so that isMapReady and the null checks treat the map as gone until a new view is
        // built.
        mapView = null;
        mapReady = false;
        loading = false;
        annotation = null;
    }

    public boolean isMapReady() {
        return mapReady && mapView != null;
    }

    public void onEvent(ShowLocateBtnMapEvent event) {
        if (mapOptionsView != null) mapOptionsView.getLocateMeButton().setVisibility(View.VISIBLE);
    }

    public void onEvent(ResetLocateBtnMapEvent event) {
        if (mapOptionsView != null) mapOptionsView.getLocateMeButton().setHeading(false);
    }

    protected void setMapLevel(Integer level) {
        // A null level or a missing view changes nothing.
        if (level == null || mapView == null) return;
        mapView.setLevel(level);
        currentLevel = level;
    }

    protected boolean hasAnnotations() {
        return annotation != null;
    }

    protected void removeAnnotations() {
        if (annotation != null && mapView != null) mapView.removeAnnotation(annotation);
        annotation = null;
    }

    /**
     * Needs a live mapView, unlike removeAnnotations, which only skips the map call.
     */
    protected void setAnnotations(Annotation annotation) {
        removeAnnotations();
        this.annotation = annotation;
        mapView.addAnnotation(annotation);
    }

    protected void safeViewState(MapViewStateSession.MapType type) {
        // Saved only while the map is ready and its view exists.
        if (isMapReady()) MapViewStateSession.save(type, mapView.getClonedCamera(), currentLevel);
    }

    protected void restoreViewState(MapViewStateSession.MapType type) {
        HDMMapCamera camera = MapViewStateSession.getCamera(type);
        // restoredView records whether a saved camera existed, so subclasses can check it through
        // isRestoredView. The level is set before the camera.
        restoredView = camera != null;
        if (restoredView) {
            setMapLevel(MapViewStateSession.getLevel(type));
            mapView.setCamera(camera, false);
        }
    }

    protected boolean isRestoredView() {
        return restoredView;
    }

    /** The booth whose map feature id is given. */
    protected PoiAreaMapping getPoiFromArguments(Long id) {
        return PoiAreaMappingDAO.instance(DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler()).getBooth(id);
    }

    protected void setOverlayVisibility(boolean visible) {
        if (overlay != null) overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setTrackType(TrackType trackType) {
        this.trackType = trackType;
    }
}
