package com.prisaza.dm.android.mapsdk.jni;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIException;

/**
 * Java-side contract for the native map engine. Every call declares NativeAPIException except the
 * three callback methods and the two camera-tilt setters, so callers can use those without a
 * handler.
 */
public interface NativeAPI
{
    /**
     * settings is passed as one int, with no further structure at this level.
     */
    void create(int settings) throws NativeAPIException;

    void destroy() throws NativeAPIException;

    void reloadMap() throws NativeAPIException;

    void resize(int width, int height) throws NativeAPIException;

    void onLowMemory() throws NativeAPIException;

    /**
     * Seven positional strings of one type, so a swapped argument still compiles; keep the order:
     * cell folder, atlas, font, SDF icon and style files, settings path, database path.
     */
    void setData(String cellFolder, String atlasFile, String fontFile, String sdfIconFile, String styleFile, String settingPath, String databasePath) throws NativeAPIException;

    /**
     * Returns an int, while the spotlight update and remove calls take a long callerId; an int
     * widens to long without loss.
     */
    int addSpotlight(double x, double y, double z) throws NativeAPIException;

    void updateSpotlightAccuracyRadius(long callerId, float accuracy, boolean animated) throws NativeAPIException;

    void updateSpotlightCoordinate(long callerId, double longitude, double latitude, double altitude, boolean animated) throws NativeAPIException;

    void removeSpotlight(long callerId) throws NativeAPIException;

    void updateStyle() throws NativeAPIException;

    /**
     * Touch has a start and a move call, but no end call in this interface.
     */
    void startTouch(float x, float y) throws NativeAPIException;

    /**
     * Tilt takes only the y value, for both start and move.
     */
    void startTilt(float y) throws NativeAPIException;

    void moveTilt(float y) throws NativeAPIException;

    /**
     * Scaling is split into start, update and stop calls; rotation has start and update, but no
     * stop.
     */
    void handleStartScale(float scale) throws NativeAPIException;

    void handleScale(float scale) throws NativeAPIException;

    void handleStopScale() throws NativeAPIException;

    void handleRotate(float angle) throws NativeAPIException;

    void handleRotateStart(float angle) throws NativeAPIException;

    void handleMoveTouch(float x, float y) throws NativeAPIException;

    void handleDoubleTap(float x, float y) throws NativeAPIException;

    void handleSingleTap(float x, float y) throws NativeAPIException;

    void handleLongPressTap(float x, float y) throws NativeAPIException;

    boolean render() throws NativeAPIException;

    void zoomToDistance(double distance, boolean animated) throws NativeAPIException;

    void moveToPosition(double x, double y, double z, boolean animated) throws NativeAPIException;

    void moveToCoordinateWithRadius(double longitude, double latitude, double radius, boolean animated) throws NativeAPIException;

    void stopAllCameraAnimations() throws NativeAPIException;

    /**
     * The region's corners in the order north, west, south, east, so latitude comes before
     * longitude in each pair.
     */
    void setRegion(double north, double west, double south, double east, boolean animated) throws NativeAPIException;

    float getDistance() throws NativeAPIException;

    void setDirection(double direction, boolean animated) throws NativeAPIException;

    /**
     * Save current state of the Map.
     *
     * @return
     * @throws NativeAPIException
     */
    long saveMapState() throws NativeAPIException;

    /**
     * Load previous state of the Map.
     *
     * @param state saved state id
     * @throws NativeAPIException
     */
    void loadMapState(long state) throws NativeAPIException;

    /**
     * Erase state.
     *
     * @param state
     * @throws NativeAPIException
     */
    void eraseMapState(long state) throws NativeAPIException;

    /**
     * Return the current state of the camera
     *
     * @return array
     * @throws NativeAPIException
     */
    double[] getCameraValues() throws NativeAPIException;

    /**
     * Move camera to the given values.
     *
     * @throws NativeAPIException
     */
    void setCameraValues(double lat, double lon, double alt, double bearing, double cameraTiltLow, double cameraTiltHigh, double distance, int heightMaxBottom, int heightMaxTop, int easingMode, boolean perspective, boolean animated) throws NativeAPIException;

    /**
     * Override built-in style
     *
     * @param styleJson JSON describing style
     * @throws NativeAPIException
     */
    void setStyle(String styleJson) throws NativeAPIException;

    /**
     * Override built-in style, but provide theme name information.
     *
     * @param themeName  theme name
     * @param themeValue JSON describing style
     * @throws NativeAPIException
     */
    void setStyle(String themeName, String themeValue) throws NativeAPIException;


    /**
     * Enable or disable 3d view.
     *
     * @param value
     * @param isAnimated Animation if changing directly from 2d to 3d or other way.
     * @throws NativeAPIException
     */
    void set3DMode(boolean value, boolean isAnimated) throws NativeAPIException;

    /**
     * Coordinates come back as a bare double array; the implementation decides its length and
     * component order.
     */
    double[] getFeatureCoordinateById(long id) throws NativeAPIException;

    void moveToFeatureWithRadius(long id, double radius, boolean animated) throws NativeAPIException;

    float mapFloorHeight() throws NativeAPIException;

    /**
     * floorNumber is a float, even though setLevel and getLevel use int.
     */
    String getLocalizedFloorName(float floorNumber, String language) throws NativeAPIException;

    void setGlobalAttribute(String attribName, String attribValue, boolean triggerUpdate) throws NativeAPIException;

    void removeGlobalAttribute(String attribName, boolean triggerUpdate) throws NativeAPIException;

    void showFeature(String id, boolean triggerUpdate) throws NativeAPIException;

    void hideFeature(String id, boolean triggerUpdate) throws NativeAPIException;

    /**
     * The feature id comes before the style here, unlike setFeatureAttribute, where the feature id
     * is last.
     */
    void setFeatureStyle(String featureId, String style, String styleValue,
                         boolean triggerUpdate) throws NativeAPIException;

    void setLevel(int level) throws NativeAPIException;

    int getLevel() throws NativeAPIException;

    int getMinimumLevel() throws NativeAPIException;

    int getMaximumLevel() throws NativeAPIException;

    /**
     * Like getMapCenter and getCameraValues, this returns an untyped double array whose index
     * layout is set by the implementation.
     */
    double[] getMapBoundsUTM() throws NativeAPIException;

    double[] getMapCenter() throws NativeAPIException;

    void addCallback(NativeAPICallback callback);

    void removeCallback(NativeAPICallback callback);

    void resetCallback(NativeAPICallback callback);

    /**
     * Ids come back as long, the type that selectFeature, moveToFeature and the other id-based
     * calls take.
     */
    long[] addFeaturesFrom(String pathToGeoJson) throws NativeAPIException;

    /**
     * This method returns ID of feature, which has ID already set during creation.
     *
     * @param originalID ID set by map creator.
     * @return feature ID recognized in this application.
     * @throws NativeAPIException
     */
    long getFeatureIdFromOriginalSerial(String originalID) throws NativeAPIException;

    /**
     * Takes the creator's serial as a String; zoomInToFeatureWithId is the variant for a numeric
     * id.
     */
    void zoomInToFeatureWithOriginalSerial(String originalID, boolean animated) throws NativeAPIException;

    long[] getFeatureIdsWithSql(String sql) throws NativeAPIException;

    /**
     * Returns a long, the type that removeCustomObject takes.
     */
    long createLocationPoint(double longitude, double latitude, double altitude, String style) throws NativeAPIException;

    /**
     * size is passed beside the buffer rather than read from its length.
     */
    long addCustomLine(double[] coordinatesBuffer, int size, String style) throws NativeAPIException;

    /**
     * Elevation bounds are float while the coordinates are double, so callers holding doubles must
     * narrow them.
     */
    long createPolygonFeature(int ringCount, int[] pointsPerRing, double[] coordinatesBuffer, String style, float minElevationUTM, float maxElevationUTM) throws NativeAPIException;

    /**
     * Takes a long, which matches the ids returned by createLocationPoint, addCustomLine and
     * createPolygonFeature.
     */
    void removeCustomObject(long callerId) throws NativeAPIException;

    void selectFeature(long id) throws NativeAPIException;

    void deselectFeature(long id) throws NativeAPIException;

    void highlightFeature(long id) throws NativeAPIException;

    void unHighlightFeature(long id) throws NativeAPIException;

    void moveToFeature(long id, boolean animated) throws NativeAPIException;

    void moveToFeatureSerial(String id, boolean animated) throws NativeAPIException;

    void zoomInToFeatureWithId(long id, boolean animated) throws NativeAPIException;

    void moveToFeatures(long[] ids, boolean animated) throws NativeAPIException;

    void moveToPositionWithRadius(double longitude, double latitude, double altitude, double radius, boolean animated) throws NativeAPIException;

    void moveToFeaturesSerials(String[] ids, boolean animated) throws NativeAPIException;

    void moveToPositionWithBearing(double longitude, double latitude, double altitude, float bearing, boolean animated) throws NativeAPIException;

    /**
     * Returns nothing, so projected values can only come back by being written into the passed
     * array.
     */
    void projectCoordinateToScreenPoints(double[] coordinatesBuffer, int size) throws NativeAPIException;

    /**
     * Follows the same array-in, array-out pattern as projectCoordinateToScreenPoints, in both
     * projection directions.
     */
    void projectionDisplayToApi(double[] pointsBuffer, int size) throws NativeAPIException;

    void projectionApiToDisplay(double[] pointsBuffer, int size) throws NativeAPIException;

    HDMFeature getFeatureWithId(long id) throws NativeAPIException;

    void setCameraTiltHigh(double tilt);

    void setCameraTiltLow(double tilt);

    void setMapLabelLocale(String isoLang) throws NativeAPIException;

    /**
     * Set attribute of the specified feature.
     *
     * @param featureId   feature to assign attribute to
     * @param attribName  attribute name
     * @param attribValue attribute value
     * @param triggerUpdate should app trigger update of overlay
     * @throws NativeAPIException when implementation encounters any error.
     */
    void setFeatureAttribute(String attribName, String attribValue, String featureId, boolean triggerUpdate) throws NativeAPIException;

    /**
     * Set attribute of the specified feature.
     *
     * @param featureId   feature to assign attribute to
     * @param attribName  attribute name
     * @param attribValue attribute value
     * @throws NativeAPIException when implementation encounters any error.
     */
    void setFeatureAttribute(String attribName, String attribValue, String featureId) throws NativeAPIException;

    /**
     * Set attribute of the specified feature.
     *
     * @param featureId   feature to assign attribute to
     * @param attribName  attribute name
     * @param attribValue attribute value
     * @param triggerUpdate should app trigger update of overlay
     * @throws NativeAPIException when implementation encounters any error.
     */
    void setFeatureAttribute(String attribName, String attribValue, long featureId, boolean triggerUpdate) throws NativeAPIException;

    /**
     * Set attribute of the specified feature.
     *
     * @param featureId   feature to assign attribute to
     * @param attribName  attribute name
     * @param attribValue attribute value
     * @throws NativeAPIException when implementation encounters any error.
     */
    void setFeatureAttribute(String attribName, String attribValue, long featureId) throws NativeAPIException;

    /**
     * Remove attribute from the specified feature.
     *
     * @param featureId feature to remove attribute from
     * @param attribId  attribute identifier
     * @throws NativeAPIException when implementation encounters any error.
     */
    void removeFeatureAttribute(String attribId, long featureId) throws NativeAPIException;

    /**
     * Remove attribute from the specified feature.
     *
     * @param featureId feature to remove attribute from
     * @param attribId  attribute identifier
     * @param triggerUpdate should app trigger update of overlay
     * @throws NativeAPIException when implementation encounters any error.
     */
    void removeFeatureAttribute(String attribId, long featureId, boolean triggerUpdate) throws NativeAPIException;

    /**
     * Remove attribute from the specified feature.
     *
     * @param featureId feature to remove attribute from
     * @param attribId  attribute identifier
     * @throws NativeAPIException when implementation encounters any error.
     */
    void removeFeatureAttribute(String attribId, String featureId) throws NativeAPIException;

    /**
     * Remove attribute from the specified feature.
     *
     * @param featureId feature to remove attribute from
     * @param attribId  attribute identifier
     * @param triggerUpdate should app trigger update of overlay
     * @throws NativeAPIException when implementation encounters any error.
     */
    void removeFeatureAttribute(String attribId, String featureId, boolean triggerUpdate) throws NativeAPIException;
}
