/*
 * Shows the main venue map with a selected booth or hall and bookmark markers for the current
 * level, driven by map taps, event-bus events, fragment arguments and an async bookmark load. When
 * the map is ready, initMapView installs the tap handler and restores the saved view and last
 * selection, then executeArguments handles a booth passed in the arguments and draws bookmark
 * markers. Selecting a booth or hall computes a walking time from the current location through the
 * route manager, shows one annotation and posts detail and toolbar events. The static selection
 * fields outlive the fragment instance, so a new instance reselects what the previous one showed.
 */
package de.brirevik.screens.map;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.prisaza.dm.android.mapsdk.Annotation;
import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.HDMRoutingPathFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapView;

import de.greenrobot.event.EventBus;
import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.async.BookmarkListAsyncManager;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.econda.EcondaTrackingHelper;
import de.brirevik.events.map.FilterBookmarksMapEvent;
import de.brirevik.events.map.HideBoothDetailMapEvent;
import de.brirevik.events.map.MoveToMeMapEvent;
import de.brirevik.events.map.ResetLocateBtnMapEvent;
import de.brirevik.events.map.Set3DMapEvent;
import de.brirevik.events.map.SetToolbarTextMapEvent;
import de.brirevik.events.map.ShowBoothDetailMapEvent;
import de.brirevik.events.map.ShowLocateBtnMapEvent;
import de.brirevik.events.map.ShowMeMapEvent;
import de.brirevik.map.AnnotationFabric;
import de.brirevik.map.FeatureHelper;
import de.brirevik.map.HDMHelper;
import de.brirevik.map.MapOptionsListAdapter;
import de.brirevik.session.MapViewStateSession;
import de.brirevik.util.venuestate.VenueStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainNestedMapFragment extends BaseNestedMapFragment{

    /**
     * Static so the selection survives recreation of the fragment; -1 means no booth is selected.
     * Set by a booth tap or an argument teleport, reset to -1 when the booth annotation is
     * clicked.
     */
    private static long boothFeatureId = -1;
    /**
     * Last tapped hall, also static; restoreViewState uses it only when boothFeatureId is -1, so a
     * booth takes precedence.
     */
    private static HDMFeature featureHall;
    /**
     * Markers currently on the map for bookmarks, kept so the next updateAnnotations can remove
     * exactly these before adding the new set.
     */
    private List<Annotation> bookmarkAnnotations = new ArrayList<>();

    private BookmarkListAsyncManager bookmarkListAsyncManager;
    private BookmarkListAsyncManager.OnLoadFinishedListener onLoadFinishedListener;
    /**
     * Bookmark load result keyed by bookmark type number; stays null until the first load
     * finishes, and updateAnnotations does nothing until then.
     */
    private HashMap<Integer, List<PoiAreaMapping>> poiMap;

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt on each onStart; when a load finishes it stores the result and redraws markers
        // for the current level.
        onLoadFinishedListener = new BookmarkListAsyncManager.OnLoadFinishedListener() {
            @Override
            public void onLoadFinished(HashMap<Integer, List<PoiAreaMapping>> bookmarkableBooths) {
                poiMap = bookmarkableBooths;
                updateAnnotations(currentLevel);
            }
        };
    }

    @Override
    protected MapOptionsListAdapter.OnLevelChooseListener getOnLevelChooseListener(){
        return new MapOptionsListAdapter.OnLevelChooseListener() {
            @Override
            public void onLevelChoose(int level) {
                // The level is stored in currentLevel before redrawing, so updateAnnotations
                // filters against the newly chosen level.
                mapView.setLevel(level);
                currentLevel = level;
                updateAnnotations(currentLevel);
            }
        };
    }

    @Override
    void onMapReady() {
        // Order matters: initMapView restores the saved view and selection first, so a booth
        // passed in the arguments, selected afterwards, overrides it.
        initMapView();
        executeArguments();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the camera state under the main-map key for restoreViewState, and stops any
        // bookmark load still running.
        safeViewState(MapViewStateSession.MapType.MainMap);
        if(bookmarkListAsyncManager != null && bookmarkListAsyncManager.isRunning()){bookmarkListAsyncManager.stop();}
    }

    // EVENTS

    public void onEvent(Set3DMapEvent event){
        // Ignored until the map is ready.
        if(isMapReady()) {
            mapView.set3DMode(event.show3D, event.withAnimatin);
        }
    }

    public void onEvent(ShowMeMapEvent event){
        // Only turns on the user-location marker; the event's position is checked for null but not
        // passed to the map.
        if(event.myPosition == null || isUnsave()){return;}
        mapView.showUserLocation(true);
    }

    public void onEvent(MoveToMeMapEvent event){
        if(isUnsave()){return;}
        // The event must carry a position; its x, y and z go straight into an animated move.
        mapView.moveToPosition(event.myPosition.getX(), event.myPosition.getY(), event.myPosition.getZ(), true);
    }


    public void onEvent(FilterBookmarksMapEvent event){
        ArrayList<String> types = new ArrayList<>();
        // A null or empty type list becomes an empty list rather than null. Each event stops the
        // running load and starts a new load manager.
        if(event.types != null && event.types.size() > 0) {
            for (String string : event.types) {
                types.add(string);
            }
        }
        if(bookmarkListAsyncManager != null && bookmarkListAsyncManager.isRunning()){bookmarkListAsyncManager.stop();}
        bookmarkListAsyncManager = new BookmarkListAsyncManager();
        bookmarkListAsyncManager.start(getContext(),types, onLoadFinishedListener);
    }

    private void initMapView(){
        if(isUnsave()){return;}
        mapView.showUserLocation(false);
        mapView.set3DMode(false, false);
        // One tap selects the first booth among the tapped features, or else the tapped hall; a
        // tap that hits no features is ignored.
        mapView.setTapDelegate(new MapView.TapDelegate() {
            @Override
            public void onSingleTap(List<HDMFeature> features, HDMVec3 hdmVec3) {
                if(!(features != null && features.size() > 0)){return;}
                HDMFeature booth = FeatureHelper.getFirstBooth(features);

                //select booths first, halls otherwise
                if(booth != null) {
                    //Econda
                    EcondaTrackingHelper.trackMapBooth();

                    // Stored before selecting so restoreViewState and updateAnnotations can find
                    // the booth later.
                    boothFeatureId = booth.getFeatureId();
                    selectBooth(boothFeatureId);
                } else {
                    HDMFeature hall = FeatureHelper.getHall(features);
                    if(hall != null) {
                        // Kept for restoreViewState, which uses it only when boothFeatureId is -1.
                        featureHall = hall;
                        selectHall(hall);
                    }
                }
            }

            @Override
            public void onLongPress(List<HDMFeature> list, HDMVec3 hdmVec3) {
                // Calls the onEvent overload for ResetLocateBtnMapEvent directly instead of
                // posting it on the bus.
                onEvent(new ResetLocateBtnMapEvent());
            }
        });
        // Centers without animation; restoreViewState then applies the saved state on top of this.
        mapView.moveToCenter(false);

        //restore the last view-state
        restoreViewState();
    }

    /**
     * Restores the saved camera, then reselects the static booth (switching to its level) or else
     * the hall, and jumps to it without animation.
     */
    private void restoreViewState() {
        if(isUnsave()) return;
        restoreViewState(MapViewStateSession.MapType.MainMap);

        if (boothFeatureId != -1) {//select last selected booth
            selectBooth(boothFeatureId);
            mapView.moveToFeature(boothFeatureId, false);
        } else if(featureHall != null){// selected last selected hall
            selectHall(featureHall);
            mapView.moveToFeature(featureHall.getFeatureId(), false);
        }
    }

    /**
     * A walking time of -1 means no current location is known. Clicking the hall annotation
     * removes annotations, clears featureHall and hides the detail view.
     */
    private void selectHall(HDMFeature hall){
        if(isUnsave()) return;
        //set annotation-view
        Location currentPosition = VenueStateManager.instance(getContext()).getCurrentLocation(true);
        int walkingTimeInMinutes = -1;
        if(currentPosition != null) {//calc routing-path
            HDMRoutingPathFeature routingPathFeature = routeManager.getRoutingPathFeature(HDMHelper.createVec3(currentPosition), hall.getCenter());
            // Route from the current location to the hall center; its length is cast to int before
            // conversion to minutes.
            walkingTimeInMinutes = HDMHelper.convertLengthToWalkingTimeInMinutes((int) routingPathFeature.getLength());
        }
        Annotation annotation = AnnotationFabric.createHallAnnotation(getContext(), hall, walkingTimeInMinutes, new Annotation.OnAnnotationClickListener() {
            @Override
            public void onAnnotationClick(Annotation annotation) {
                // The hasAnnotations check makes a click after the annotations are already gone do
                // nothing.
                if(hasAnnotations()){
                    removeAnnotations();
                    featureHall = null;
                    EventBus.getDefault().post(new HideBoothDetailMapEvent());
                }
            }
        });

        setAnnotations(annotation);
    }

    //select booth and switch to its level
    private void selectBooth(long featureId){
        selectBooth(featureId, true);
    }

    /**
     * setLevel false is used by updateAnnotations, which has already checked that the booth lies
     * on the level being drawn.
     */
    private void selectBooth(long featureId, boolean setLevel){
        if(isUnsave()) return;
        //select booth on map
        mapView.selectFeatureWithId(featureId);

        if(setLevel){
            //set map level
            Integer level = HDMHelper.getLevelForFeature(mapView, featureId);
            setMapLevel(level);
        }

        //set annotation-view
        Location currentPosition = VenueStateManager.instance(getContext()).getCurrentLocation(true);
        int walkingTimeInMinutes = -1;
        if(currentPosition != null) {//calc routing-path
            // getFeatureById must find the feature, since getCenter is called on its result.
            HDMRoutingPathFeature routingPathFeature = routeManager.getRoutingPathFeature(HDMHelper.createVec3(currentPosition), FeatureHelper.getFeatureById(mapView, featureId).getCenter());
            walkingTimeInMinutes = HDMHelper.convertLengthToWalkingTimeInMinutes((int) routingPathFeature.getLength());
        }

        Annotation annotation = AnnotationFabric.createBoothAnnotation(getContext(), mapView, featureId, walkingTimeInMinutes, new Annotation.OnAnnotationClickListener() {
            @Override
            public void onAnnotationClick(Annotation annotation) {
                if(hasAnnotations()){
                    removeAnnotations();
                    mapView.deselectFeatureWithId(featureId);
                    boothFeatureId = -1;
                    EventBus.getDefault().post(new HideBoothDetailMapEvent());
                }
            }
        });

        setAnnotations(annotation);

        //show booth detail
        EventBus.getDefault().post(new ShowBoothDetailMapEvent(featureId));

        // No location gives -1, which the toolbar shows as 0 minutes.
        if(walkingTimeInMinutes == -1){
            walkingTimeInMinutes = 0;
        }
        if(getContext() != null) {
            // Only the literal "%i" in the format string is replaced, e.g. a walking time of 7
            // puts "7" in its place.
            String toolBarText = getResources().getString(R.string.start_screen_coming_next_distance_format_min).replace("%i", String.valueOf(walkingTimeInMinutes));
            EventBus.getDefault().post(new SetToolbarTextMapEvent(toolBarText));
        }
        //reset locate me button
        onEvent(new ResetLocateBtnMapEvent());
    }

    private void executeArguments(){
        executeLoadBookmarks();
    }
    
    /**
     * The "id" argument is a string parsed as a long. With "no_interstitial" it is used directly
     * as the geo id; otherwise it is looked up through getPoiFromArguments and that mapping's
     * geo_id is used. The locate button and bookmark markers are shown in every case.
     */
    private void executeLoadBookmarks(){
        if(isUnsave()) return;
        //teleporting to exhibitor
        if (getArguments().containsKey("id")) {
            if (getArguments().containsKey("no_interstitial")) {
                // Long.valueOf throws NumberFormatException if the id string is not numeric.
                long geo_id = Long.valueOf(getArguments().getString("id"));
                setAnnotationAndBoothDetail(geo_id);
            } else {
                Long id = Long.valueOf(getArguments().getString("id"));

                PoiAreaMapping poi = getPoiFromArguments(id);
                if (poi != null) {//found booth by id
                    setAnnotationAndBoothDetail(poi.geo_id);
                } else if(!isRestoredView()){
                    //no booth found in arguments
                }
            }
        } else if(!isRestoredView()){
            //no  booth in arguments
        }
        onEvent(new ShowLocateBtnMapEvent());
        updateAnnotations(currentLevel);

    }

    /**
     * Rebuilds all bookmark markers: removes the previous ones, then adds one per POI whose
     * feature lies on the level, skipping the POI passed in the arguments so its booth annotation
     * isn't covered. A null level means currentLevel.
     */
    private void updateAnnotations(@Nullable Integer level){
        if(poiMap == null || !isMapReady() || isUnsave()) return;

        if(level == null){
            level = currentLevel;
        }

        //FIXME just replacing every-time not just the disappeared
        if(bookmarkAnnotations.size() > 0) {
            mapView.removeAnnotations(bookmarkAnnotations);
            bookmarkAnnotations.clear();
        }

        for(Map.Entry<Integer, List<PoiAreaMapping>> poiEntry : poiMap.entrySet()){
            if(isFilled(poiEntry.getValue())){
                for(PoiAreaMapping poi : poiEntry.getValue()){

                    // The arguments are read and the id parsed again for each POI.
                    Bundle bundle = getArguments();
                    if (bundle.containsKey("id")) {//dont add annotation on id-position (teleport)
                        Long id = Long.valueOf(bundle.getString("id"));
                        PoiAreaMapping argumentPoi = getPoiFromArguments(id);
                        if (argumentPoi != null && poi.geo_id == argumentPoi.geo_id) {
                            continue;
                        }
                    }
                    //add annotation just if poi level equals with level param
                    Integer levelFromPOI = HDMHelper.getLevelForFeature(mapView, poi.geo_id);
                    if(levelFromPOI != null && levelFromPOI.equals(level)){
                        // A key equal to the Exhibitor type number gives a BookmarkExhibitor
                        // marker; any other key gives BookmarkEvent.
                        bookmarkAnnotations.add(AnnotationFabric.createBookmarkAnnotation(getContext(), HDMHelper.createVec3(poi, mapView), poiEntry.getKey().intValue() == Bookmark.getTypeAsNumber("com.prisaza.dm.dmvenue.domain.Exhibitor") ? AnnotationFabric.Type.BookmarkExhibitor : AnnotationFabric.Type.BookmarkEvent));
                    }
                }
            }
        }
        // Runs even when the list is empty.
        mapView.addAnnotations(bookmarkAnnotations);

        // A selected booth's annotation is kept only if the booth lies on this level: it is
        // reselected without a level change, otherwise removed while boothFeatureId stays set, so
        // returning to its level shows it again.
        if (hasAnnotations() && boothFeatureId != -1){
            //booth annotation level equals level param
            Integer levelFromPOI = HDMHelper.getLevelForFeature(mapView, boothFeatureId);
            if(levelFromPOI != null && levelFromPOI.equals(level)){
                selectBooth(boothFeatureId, false);
            } else {
                removeAnnotations();
            }
        }
    }

    /**
     * Unlike selectBooth, the annotation gets no click listener and no toolbar text is posted. If
     * no booth with a positive geo_id is found, only the feature selection and annotation removal
     * take effect.
     */
    private void setAnnotationAndBoothDetail(long geoID){
        if(isUnsave()) return;
        mapView.selectFeatureWithId(geoID);
        removeAnnotations();

        DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler();
        PoiAreaMapping poi = PoiAreaMappingDAO.instance(daoHandler).getBooth(geoID);
        if(poi != null && poi.geo_id > 0){//all ok
            Location currentPosition = VenueStateManager.instance(getContext()).getCurrentLocation(true);
            int walkingTimeInMinutes = -1;
            if(currentPosition != null) {//calc routing-path
                // Routes to the position HDMHelper builds from the mapping, not to a feature
                // center.
                HDMRoutingPathFeature routingPathFeature = routeManager.getRoutingPathFeature(HDMHelper.createVec3(currentPosition), HDMHelper.createVec3(poi, mapView));
                walkingTimeInMinutes = HDMHelper.convertLengthToWalkingTimeInMinutes((int) routingPathFeature.getLength());
            }
            Annotation annotation = AnnotationFabric.createBoothAnnotation(getContext(), poi, mapView, walkingTimeInMinutes);
            boothFeatureId = poi.geo_id;

            setAnnotations(annotation);

            //move to booth and adjust level
            mapView.moveToFeature(poi.geo_id, false);
            setMapLevel(HDMHelper.getLevelForFeature(mapView, poi.geo_id));

            //show booth detail
            EventBus.getDefault().post(new ShowBoothDetailMapEvent(poi.geo_id));
        }
    }

    private boolean isFilled(List<PoiAreaMapping> pois){
        return pois != null && pois.size() > 0;
    }

    /**
     * True while mapView is null; every method that touches the map returns early on it.
     */
    private boolean isUnsave(){
        return mapView == null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(mapOptionsView != null && mapOptionsView.getLocateMeButton() != null && isMapReady() && mapOptionsView.getLocateMeButton().isHeading()) {
            // The first sensor value is rounded to whole degrees before rotating the compass, and
            // only while the locate-me button is in heading mode.
            float degree = Math.round(event.values[0]);
            mapOptionsView.getLocateMeButton().setCompassRotation(degree);
        }
    }

}
