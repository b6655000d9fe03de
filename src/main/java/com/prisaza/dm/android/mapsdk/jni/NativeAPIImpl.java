/*
 * Wraps a native map engine behind the NativeAPI interface as one object, built when the class
 * first initializes, after the C++ runtime and core library are loaded and nativeInit has run.
 * Nearly every public method follows the same path: log the call name, run checkState to refuse
 * work while nativePointer is zero, then pass the arguments to a matching private native method
 * and return its result unchanged. create and destroy skip that check. Events travel the other way
 * through private methods such as onCameraChanged and requestRender. Each of those sends the event
 * to every NativeAPICallback held in a SparseArray keyed by hashCode, while holding that array's
 * lock.
 */
package com.prisaza.dm.android.mapsdk.jni;

import android.util.Log;
import android.util.SparseArray;

import com.prisaza.dm.android.mapsdk.BuildConfig;
import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIException;
import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIIllegalStateException;
import com.prisaza.dm.android.mapsdk.utils.Logger;

/**
 * The class is final and its constructor is private, so INSTANCE is the only object of this type.
 * Every native method except nativeInit is an instance method, so under JNI the native side
 * receives this object as the receiver on each call.
 */
final public class NativeAPIImpl implements NativeAPI {

    /**
     * Used by the static block and by the extra debug line in moveToFeature; instance logging goes
     * through the logger field, which has its own tag.
     */
    private static final String TAG = "sdk::native-api";

    /**
     * Assigned once, as the last step of the static block, so the object can only exist after both
     * libraries are loaded and nativeInit has returned.
     */
    private static final NativeAPIImpl INSTANCE;

    static {
        // A Logger is created on the spot here because no instance, and so no logger field, exists
        // yet during class initialization.
        new Logger(TAG).v("load static");
        // Load native libraries, the shared C++ runtime before the core library that needs it
        System.loadLibrary("c++_shared");
        // If either load fails, System.loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails, so the class is unusable and later references raise
        // NoClassDefFoundError.
        System.loadLibrary("hdmmapcore");
        // Init native stuff
        Log.v(TAG, "native init");
        // nativeInit is static and runs before INSTANCE is assigned, so it cannot rely on any
        // instance field.
        nativeInit();
        // Both values come from BuildConfig constants generated at build time; nothing here reads
        // them back.
        Log.v(TAG, "MAPSDK VERSION_NAME: " + BuildConfig.DEEPMAP_VERSION_STRING);
        Log.v(TAG, "MAPSDK GIT_REVISION: " + BuildConfig.GIT_REVISION_SHORT);
        INSTANCE = new NativeAPIImpl();
    }

    /**
     * Returns the object built during class initialization. If nothing else has touched the class
     * yet, the first call is what triggers the library loading in the static block.
     */
    public synchronized static NativeAPIImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The gate for checkState: zero means every checked wrapper throws. It is volatile so a value
     * written on one thread is seen by checkState on another. The Java code in this class writes
     * only zero, in the constructor and in finalize.
     */
    private volatile long nativePointer;
    /**
     * Instance logger used by every wrapper and dispatch method; its tag differs from TAG, so the
     * two sets of lines show up under different tags.
     */
    private final Logger logger = new Logger("map-sdk::native-api");
    /**
     * Listener registry keyed by callback.hashCode(). Every read and write, including dispatch,
     * synchronizes on this array itself, so it is also the lock object.
     */
    private final SparseArray<NativeAPICallback> callbacks = new SparseArray<>();

    private NativeAPIImpl() {
        // Starting at zero means every wrapper that calls checkState throws until the pointer
        // holds a nonzero value.
        nativePointer = 0x00000000;
    }

    @Override
    public void setCameraValues(double lat, double lon, double alt, double bearing, double cameraTiltLow,
                                double cameraTiltHigh, double distance, int heightMaxBottom,
                                int heightMaxTop, int easingMode, boolean perspective, boolean animated) throws NativeAPIException {
        // The same three steps repeat in each wrapper below: log the method name, run checkState,
        // then call the native method. An exception from checkState stops the call before anything
        // reaches native code.
        logger.i("setCameraValues");
        checkState();
        // heightMaxBottom and heightMaxTop are ints, but the native parameters are doubles, so
        // Java widens them; for example, 30 arrives as 30.0. Arguments bind by position, so
        // perspective and animated land in the slots the native declaration names isIndoor and
        // animate.
        nativeSetCameraValues(lat, lon, alt, bearing, cameraTiltLow, cameraTiltHigh, distance, heightMaxBottom, heightMaxTop, easingMode, perspective, animated);

    }

    @Override
    public double[] getCameraValues() throws NativeAPIException {
        logger.i("getCameraValues");
        checkState();
        // The native array is returned as is. Java checks neither its length nor whether it is
        // null.
        return nativeGetCameraValues();
    }

    @Override
    public void setCameraTiltLow(double cameraTiltLow) throws NativeAPIException {
        logger.i("setCameraTiltLow");
        checkState();
        nativeSetCameraTiltLow(cameraTiltLow);
    }

    @Override
    public void setCameraTiltHigh(double cameraTiltHigh) throws NativeAPIException {
        logger.i("setCameraTiltHigh");
        checkState();
        // Tilt low and tilt high can also be set together through setCameraValues; these two
        // forward a single value each.
        nativeSetCameraTiltHigh(cameraTiltHigh);
    }

    @Override
    public void setRegion(double north, double west, double south, double east, boolean animated) throws NativeAPIException {
        logger.i("setRegion");
        checkState();
        // Arguments bind by position: north, west, south and east fill the native slots named lat,
        // lon, lat_offset and lon_offset.
        nativeSetRegion(north, west, south, east, animated);
    }

    @Override
    public void projectCoordinateToScreenPoints(double[] xyzArr, int arrSize) throws NativeAPIException {
        // The logged name is "projectionPoints", not the method name, so search the logs for that
        // string.
        logger.i("projectionPoints");
        checkState();
        // len is passed separately from xyzArr.length, so the caller decides how many values the
        // native side is told to handle.
        projectCoordinateToScreenPointsNative(xyzArr, arrSize);
    }


    @Override
    public void projectionApiToDisplay(double[] src, int len) throws NativeAPIException {
        logger.i("projectionApiToDisplay");
        checkState();
        // Like the other projection calls, this forwards the array and a caller-supplied count.
        // Java neither reads nor copies src here.
        projectionApiToDisplayNative(src, len);
    }

    @Override
    public void projectionDisplayToApi(double[] src, int len) throws NativeAPIException {
        logger.i("projectionDisplayToApi");
        checkState();
        projectionDisplayToApiNative(src, len);
    }

    @Override
    public boolean render() throws NativeAPIException {
        logger.i("render");
        checkState();
        // The boolean comes straight from native code; the Java side gives it no meaning of its
        // own.
        return nativeRender();
    }

    @Override
    public void setData(String cellFolder, String atlasFile, String fontFile, String sdfIconFile, String styleFile, String settingPath, String databasePath) throws NativeAPIException {
        logger.i("setData");
        checkState();
        // Seven paths are forwarded in order. The native declaration uses different parameter
        // names, so the order, not the names, decides which path lands in which slot.
        nativeSetData(cellFolder, atlasFile, fontFile, sdfIconFile, styleFile, settingPath, databasePath);
    }

    @Override
    public void resize(int width, int height) throws NativeAPIException {
        logger.i("resize");
        checkState();
        nativeResize(width, height);
    }

    @Override
    public void create(int type) throws NativeAPIException {
        logger.i("create");
        // No checkState here, so this runs even while nativePointer is zero, a state in which
        // every checked wrapper throws.
        nativeCreate(type);
    }

    @Override
    public void onLowMemory() throws NativeAPIException {
        logger.i("onLowMemory");
        checkState();
        nativeLowMemory();
    }

    @Override
    public void destroy() throws NativeAPIException {
        logger.i("destroy");
        // Skips checkState as well, and leaves nativePointer untouched here, unlike finalize,
        // which zeroes it after its own nativeDestroy.
        nativeDestroy();
    }


    @Override
    public void handleRotate(float rotation) throws NativeAPIException {
        logger.i("handleRotate");
        checkState();
        // The gesture methods pass screen values straight through. Java keeps no gesture state
        // between calls, so calling start, move and stop in a matching order is left to the caller
        // and the native side.
        nativeHandleRotate(rotation);
    }

    @Override
    public void handleRotateStart(float rotation) throws NativeAPIException {
        logger.i("handleRotateStart");
        checkState();
        nativeHandleRotateStart(rotation);
    }

    @Override
    public void handleMoveTouch(float x, float y) throws NativeAPIException {
        logger.i("handleMoveTouch");
        checkState();
        nativeHandleMoveTouch(x, y);
    }

    @Override
    public void handleLongPressTap(float x, float y) throws NativeAPIException {
        logger.i("handleLongPressTap");
        checkState();
        nativeHandleLongPressTap(x, y);
    }

    @Override
    public void handleStopScale() throws NativeAPIException {
        logger.i("handleStopScale");
        checkState();
        // Takes no arguments; the native side is only told that scaling ended.
        nativeHandleStopScale();
    }

    @Override
    public void startTouch(float x, float y) throws NativeAPIException {
        logger.i("startTouch");
        checkState();
        nativeStartTouch(x, y);
    }

    @Override
    public void handleStartScale(float scale) throws NativeAPIException {
        logger.i("handleStartScale");
        checkState();
        nativeHandleStartScale(scale);
    }

    @Override
    public void handleScale(float scale) throws NativeAPIException {
        logger.i("handleScale");
        checkState();
        nativeHandleScale(scale);
    }

    @Override
    public void handleDoubleTap(float x, float y) throws NativeAPIException {
        logger.i("handleDoubleTap");
        checkState();
        nativeHandleDoubleTap(x, y);
    }

    @Override
    public void handleSingleTap(float x, float y) throws NativeAPIException {
        logger.i("handleSingleTap");
        checkState();
        nativeHandleSingleTap(x, y);
    }

    @Override
    public void moveTilt(float y) throws NativeAPIException {
        logger.i("moveTilt");
        checkState();
        nativeMoveTilt(y);
    }

    @Override
    public void startTilt(float y) throws NativeAPIException {
        logger.i("startTilt");
        checkState();
        nativeStartTilt(y);
    }

    @Override
    public void reloadMap() throws NativeAPIException {
        logger.i("reloadMap");
        checkState();
        // No arguments and no result; any reload effect is visible only through later native calls
        // or callbacks.
        nativeReloadMap();
    }

    @Override
    public void setMapLabelLocale(String locale) throws NativeAPIException {
        logger.i("setMapLabelLocale");
        checkState();
        // The locale string is forwarded as given, with no format check in Java.
        nativeSetMapLabelLocale(locale);
    }

    @Override
    public void moveToPositionWithBearing(double x, double y, double z, float bearing, boolean animated) throws NativeAPIException {
        logger.i("moveToPositionWithBearing");
        checkState();
        // bearing is a float, but the native parameter is a double, so it is widened; for example,
        // 90.5f arrives as 90.5.
        moveToPositionWithBearingNative(x, y, z, bearing, animated);
    }

    @Override
    public double[] getMapBoundsUTM() throws NativeAPIException {
        logger.i("getMapBoundsUTM");
        checkState();
        // As with the other array getters, the native array is returned without a length check in
        // Java.
        return nativeGetMapBoundsUTM();
    }

    @Override
    public double[] getMapCenter() throws NativeAPIException {
        logger.i("getMapCenter");
        checkState();
        return nativeGetMapCenter();
    }

    @Override
    public long getFeatureIdFromOriginalSerial(String originalSerial) throws NativeAPIException {
        logger.i("getFeatureIdFromOriginalSerial");
        checkState();
        // Turns an original serial into the long id that the id-based overloads below accept.
        return nativeGetFeatureIdFromOriginalSerial(originalSerial);
    }

    @Override
    public String getLocalizedFloorName(float floorNumber, String language) throws NativeAPIException {
        logger.i("getLocalizedFloorName");
        checkState();
        // floorNumber goes into the native slot named height; language goes into lang.
        return nativeGetLocalizedFloorName(floorNumber, language);
    }

    @Override
    public double[] getFeatureCoordinateById(long featureId) throws NativeAPIException {
        logger.i("getFeatureCoordinateById");
        checkState();
        return nativeGetFeatureCoordinateById(featureId);
    }

    @Override
    public HDMFeature getFeatureWithId(long featureId) throws NativeAPIException {
        logger.i("getFeatureWithId");
        checkState();
        // The HDMFeature object is built by native code and returned unchanged.
        return nativeGetFeatureWithId(featureId);
    }

    @Override
    public long[] getFeatureIdsWithSql(String sql) throws NativeAPIException {
        logger.i("getFeatureIdsWithSql");
        checkState();
        // The query string is passed through exactly as given, and the id array comes back as is.
        return nativeGetFeatureIdsWithSql(sql);
    }

    @Override
    public int addSpotlight(double x, double y, double z) throws NativeAPIException {
        logger.i("addSpotlight");
        checkState();
        // z lands in the native slot named radius. The int result widens without change to the
        // long id parameters of the spotlight update and remove methods.
        return nativeAddSpotlight(x, y, z);
    }

    @Override
    public void updateSpotlightCoordinate(long id, double x, double y, double z, boolean animated) throws NativeAPIException {
        logger.i("updateSpotlightCoordinate");
        checkState();
        nativeUpdateSpotlightCoordinate(id, x, y, z, animated);
    }

    @Override
    public void updateSpotlightAccuracyRadius(long id, float r, boolean animated) throws NativeAPIException {
        logger.i("updateSpotlightAccuracyRadius");
        checkState();
        // r stays a float all the way through; only id is a long.
        nativeUpdateSpotlightAccuracyRadius(id, r, animated);
    }

    @Override
    public void removeSpotlight(long id) throws NativeAPIException {
        logger.i("removeSpotlight");
        checkState();
        nativeRemoveSpotlight(id);
    }

    @Override
    public void setFeatureAttribute(String key, String value, String originalSerial) throws NativeAPIException {
        logger.i("setFeatureAttribute");
        checkState();
        // The four setFeatureAttribute overloads differ by the third argument's type: a String
        // picks the serial variant and a long picks the id variant. The boolean forms pass
        // triggerUpdate into the native slot named emit.
        nativeSetFeatureAttribute(key, value, originalSerial);
    }

    @Override
    public void setFeatureAttribute(String key, String value, long id) throws NativeAPIException {
        logger.i("setFeatureAttribute");
        checkState();
        nativeSetFeatureAttribute(key, value, id);
    }

    @Override
    public void setFeatureAttribute(String key, String value, long id, boolean triggerUpdate) throws NativeAPIException {
        logger.i("setFeatureAttribute");
        checkState();
        nativeSetFeatureAttribute(key, value, id, triggerUpdate);
    }

    @Override
    public void setFeatureAttribute(String key, String value, String originalSerial, boolean triggerUpdate) throws NativeAPIException {
        logger.i("setFeatureAttribute");
        checkState();
        nativeSetFeatureAttribute(key, value, originalSerial, triggerUpdate);
    }

    @Override
    public int getLevel() throws NativeAPIException {
        logger.i("getLevel");
        checkState();
        // Level values are ints; getMinimumLevel and getMaximumLevel report the range from native
        // code.
        return getLevelNative();
    }

    @Override
    public void removeFeatureAttribute(String key, String originalSerial) throws NativeAPIException {
        logger.i("removeFeatureAttribute");
        checkState();
        nativeRemoveFeatureAttribute(key, originalSerial);
    }

    @Override
    public void removeFeatureAttribute(String key, long id) throws NativeAPIException {
        logger.i("removeFeatureAttribute");
        checkState();
        nativeRemoveFeatureAttribute(key, id);
    }

    @Override
    public void removeFeatureAttribute(String key, long id, boolean triggerUpdate) throws NativeAPIException {
        logger.i("removeFeatureAttribute");
        checkState();
        nativeRemoveFeatureAttribute(key, id, triggerUpdate);
    }

    @Override
    public void removeFeatureAttribute(String key, String originalSerial, boolean triggerUpdate) throws NativeAPIException {
        logger.i("removeFeatureAttribute");
        checkState();
        // Mirrors the setFeatureAttribute overloads: String or long picks the target kind, and the
        // boolean becomes the native emit flag.
        nativeRemoveFeatureAttribute(key, originalSerial, triggerUpdate);
    }

    @Override
    public void updateStyle() throws NativeAPIException {
        logger.i("updateStyle");
        checkState();
        nativeUpdateStyle();
    }

    @Override
    public void setStyle(String path) throws NativeAPIException {
        logger.i("setStyle");
        checkState();
        nativeSetStyle(path);
    }

    @Override
    public void setStyle(String path, String pathToAttrs) throws NativeAPIException {
        logger.i("setStyle");
        checkState();
        // This overload forwards a second path alongside the style path; the one-argument form
        // forwards only the style path.
        nativeSetStyle(path, pathToAttrs);
    }

    @Override
    public void removeCustomObject(long id) throws NativeAPIException {
        logger.i("removeCustomObject");
        checkState();
        removeCustomObjectNative(id);
    }

    @Override
    public long createPolygonFeature(int numrings, int[] points_per_ring, double[] points, String style_name, float zmin, float zmax) throws NativeAPIException {
        logger.i("createPolygonFeature");
        checkState();
        // The ring count, per-ring point counts and flat point array are passed through untouched,
        // so their consistency is up to the caller and the native side.
        return nativeCreatePolygonFeature(numrings, points_per_ring, points, style_name, zmin, zmax);
    }

    @Override
    public long[] addFeaturesFrom(String fileName) throws NativeAPIException {
        logger.i("addFeaturesFrom");
        checkState();
        // Returns the native long array for the features added from the file, unchanged.
        return nativeAddFeaturesFrom(fileName);
    }

    @Override
    public int getMinimumLevel() throws NativeAPIException {
        logger.i("getMinimumLevel");
        checkState();
        return nativeGetMinimumLevel();
    }

    @Override
    public int getMaximumLevel() throws NativeAPIException {
        logger.i("getMaximumLevel");
        checkState();
        return nativeGetMaximumLevel();
    }

    @Override
    public long addCustomLine(double[] pathPoints, int pathPointsSize, String styleName) throws NativeAPIException {
        logger.i("addCustomLine");
        checkState();
        // The native method returns an int, which widens to the long this method returns; for
        // example, 7 becomes 7L, so returned ids stay within int range.
        return addCustomLineNative(pathPoints, pathPointsSize, styleName);
    }

    @Override
    public long createLocationPoint(double x, double y, double z, String styleName) throws NativeAPIException {
        logger.i("createLocationPoint");
        checkState();
        // styleName fills the native slot named color, and the native int result widens to long,
        // as in addCustomLine.
        return createLocationPointNative(x, y, z, styleName);
    }

    @Override
    public void set3DMode(boolean enabled, boolean animated) throws NativeAPIException {
        logger.i("set3DMode");
        checkState();
        set3DModeNative(enabled, animated);
    }

    @Override
    public float mapFloorHeight() throws NativeAPIException {
        logger.i("mapFloorHeight");
        checkState();
        return nativeMapFloorHeight();
    }

    @Override
    public void setDirection(double newNorthAngle, boolean animated) throws NativeAPIException {
        logger.i("setDirection");
        checkState();
        // The angle and the animation flag are forwarded without range normalisation in Java.
        setDirectionNative(newNorthAngle, animated);
    }

    @Override
    public void setLevel(int level) throws NativeAPIException {
        logger.i("setLevel");
        checkState();
        setLevelNative(level);
    }

    @Override
    public void moveToCoordinateWithRadius(double longitude, double latitude, double radius, boolean animated) throws NativeAPIException {
        logger.i("moveToCoordinateWithRadius");
        checkState();
        // Takes longitude before latitude, the reverse of setCameraValues, which takes lat then
        // lon; swapping them silently moves the camera elsewhere.
        moveToCoordinateWithRadiusNative(longitude, latitude, radius, animated);
    }

    @Override
    public void moveToPositionWithRadius(double x, double y, double z, double radius, boolean animated) throws NativeAPIException {
        logger.i("moveToPositionWithRadius");
        checkState();
        moveToPositionWithRadiusNative(x, y, z, radius, animated);
    }

    @Override
    public void moveToPosition(double x, double y, double z, boolean animated) throws NativeAPIException {
        logger.i("moveToPosition");
        checkState();
        // Same x, y, z order as the other position-based moves; only the radius and bearing
        // variants add arguments.
        moveToPositionNative(x, y, z, animated);
    }

    @Override
    public void unHighlightFeature(long id) throws NativeAPIException {
        logger.i("unHighlightFeature");
        checkState();
        nativeUnHighlightFeature(id);
    }

    @Override
    public void highlightFeature(long id) throws NativeAPIException {
        logger.i("highlightFeature");
        checkState();
        // Highlighting and selection each have their own pair of calls, all keyed by the same long
        // feature id.
        nativeHighlightFeature(id);
    }

    @Override
    public void deselectFeature(long id) throws NativeAPIException {
        logger.i("deselectFeature");
        checkState();
        nativeDeselectFeature(id);
    }

    @Override
    public void selectFeature(long id) throws NativeAPIException {
        logger.i("selectFeature");
        checkState();
        selectFeatureNative(id);
    }

    @Override
    public void stopAllCameraAnimations() throws NativeAPIException {
        logger.i("stopAllCameraAnimations");
        checkState();
        // Takes no arguments; it is the only wrapper that stops camera motion in one call.
        nativeStopAllCameraAnimations();
    }

    @Override
    public float getDistance() throws NativeAPIException {
        logger.i("getDistance");
        checkState();
        // Returns a float, while zoomToDistance takes a double, so a value read here and passed
        // back is widened on the way in.
        return nativeGetDistance();
    }

    @Override
    public void zoomToDistance(double distance, boolean animated) throws NativeAPIException {
        logger.i("zoomToDistance");
        checkState();
        nativeZoomToDistance(distance, animated);
    }

    @Override
    public void moveToFeatureWithRadius(long id, double radius, boolean animated) throws NativeAPIException {
        logger.i("moveToFeatureWithRadius");
        checkState();
        // The feature id fills the native slot named serial.
        moveToFeatureWithRadiusNative(id, radius, animated);
    }

    @Override
    public void zoomInToFeatureWithOriginalSerial(String originalSerial, boolean animated) throws NativeAPIException {
        logger.i("zoomInToFeatureWithOriginalSerial");
        checkState();
        zoomInToFeatureWithOriginalSerialNative(originalSerial, animated);
    }

    @Override
    public void zoomInToFeatureWithId(long id, boolean animated) throws NativeAPIException {
        logger.i("zoomInToFeatureWithId");
        checkState();
        zoomInToFeatureWithIdNative(id, animated);
    }

    @Override
    public void moveToFeaturesSerials(String[] originalSerials, boolean animated) throws NativeAPIException {
        logger.i("moveToFeaturesSerials");
        checkState();
        // The whole String array is forwarded; Java does not check for nulls in it.
        moveToFeaturesSerialsNative(originalSerials, animated);
    }

    @Override
    public void moveToFeature(long id, boolean animated) throws NativeAPIException {
        logger.i("moveToFeature");
        // Logged twice, once through logger and once directly at debug level under TAG.
        Log.d(TAG, "moveToFeature");
        checkState();
        moveToFeatureNative(id, animated);
    }

    @Override
    public void moveToFeatures(long[] ids, boolean animated) throws NativeAPIException {
        logger.i("moveToFeatures");
        checkState();
        // The long id array fills the native slot named serials.
        moveToFeaturesNative(ids, animated);
    }

    @Override
    public void moveToFeatureSerial(String originalSerial, boolean animated) throws NativeAPIException {
        logger.i("moveToFeatureSerial");
        checkState();
        moveToFeatureSerialNative(originalSerial, animated);
    }

    @Override
    public void setGlobalAttribute(String key, String value, boolean triggerUpdate) throws NativeAPIException {
        logger.i("setGlobalAttribute");
        checkState();
        // Global attributes take only a key, with no feature target; triggerUpdate goes into the
        // native emit slot.
        nativeSetGlobalAttribute(key, value, triggerUpdate);
    }

    @Override
    public void removeGlobalAttribute(String key, boolean triggerUpdate) throws NativeAPIException {
        logger.i("removeGlobalAttribute");
        checkState();
        nativeRemoveGlobalAttribute(key, triggerUpdate);
    }

    @Override
    public long saveMapState() throws NativeAPIException {
        logger.i("saveMapState");
        checkState();
        // The long returned here is the value that loadMapState and eraseMapState take as their
        // state argument.
        return nativeSaveMapState();
    }

    @Override
    public void loadMapState(long state) throws NativeAPIException {
        logger.i("loadMapState");
        checkState();
        nativeLoadMapState(state);
    }

    @Override
    public void eraseMapState(long state) throws NativeAPIException {
        logger.i("eraseMapState");
        checkState();
        // Takes the same long handle that saveMapState returned.
        nativeEraseMapState(state);
    }

    @Override
    public void showFeature(String originalSerial, boolean triggerUpdate) throws NativeAPIException {
        logger.i("showFeature");
        checkState();
        nativeShowFeature(originalSerial, triggerUpdate);
    }

    @Override
    public void hideFeature(String originalSerial, boolean triggerUpdate) throws NativeAPIException {
        logger.i("hideFeature");
        checkState();
        // Show and hide both address a feature by original serial only; there is no id-based
        // overload.
        nativeHideFeature(originalSerial, triggerUpdate);
    }

    @Override
    public void setFeatureStyle(String originalSerial, String styleName, String styleValue, boolean triggerUpdate) throws NativeAPIException {
        logger.i("setFeatureStyle");
        checkState();
        // Four arguments, forwarded in order: the serial, the style name, the style value and the
        // emit flag.
        nativeSetFeatureStyle(originalSerial, styleName, styleValue, triggerUpdate);
    }

    /*****************************************************************/
    /** STARTCALLBACKS **/
    /*****************************************************************/

    private void onCameraChanged() {
        // The dispatch methods all share this loop: walk the registry by index, fetch each
        // callback by its key and invoke it while holding the registry lock. An empty registry
        // does nothing, and addCallback or removeCallback from another thread waits until every
        // listener has returned.
        logger.i("onCameraChanged");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                int key = callbacks.keyAt(i);
                // get the object by the key.
                NativeAPICallback callback = callbacks.get(key);
                callback.onCameraChanged();
            }
        }
    }

    private void onStartLoad() {
        // Same loop as onCameraChanged, calling onStartLoad on each listener.
        logger.i("onStartLoad");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                int key = callbacks.keyAt(i);
                // get the object by the key.
                NativeAPICallback callback = callbacks.get(key);
                callback.onStartLoad();
            }
        }
    }

    private void onFailLoad(int internalError) {
        logger.i("onFailLoad");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                int key = callbacks.keyAt(i);
                // get the object by the key.
                NativeAPICallback callback = callbacks.get(key);
                // internalError is handed to each listener unchanged.
                callback.onFailLoad(internalError);
            }
        }
    }

    private void onFinishLoad() {
        logger.i("onFinishLoad");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                int key = callbacks.keyAt(i);
                // get the object by the key.
                NativeAPICallback callback = callbacks.get(key);
                // Same loop as onCameraChanged, calling onFinishLoad on each listener.
                callback.onFinishLoad();
            }
        }
    }

    private void onSingleTap(long[] ids, double[] pos) {
        logger.i("onSingleTap");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                int key = callbacks.keyAt(i);
                // get the object by the key.
                NativeAPICallback callback = callbacks.get(key);
                // Every listener receives the same ids and pos array objects, so a listener that
                // changes their contents changes what later listeners see.
                callback.onSingleTap(ids, pos);
            }
        }
    }

    private void onLongPress(long[] ids, double[] pos) {
        logger.i("onLongPress");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                int key = callbacks.keyAt(i);
                // get the object by the key.
                NativeAPICallback callback = callbacks.get(key);
                // Same sharing as onSingleTap: one ids array and one pos array go to all
                // listeners.
                callback.onLongPress(ids, pos);
            }
        }
    }

    private void requestRender() {
        logger.i("requestRender");
        synchronized (callbacks) {
            for (int i = 0; i < callbacks.size(); i++) {
                int key = callbacks.keyAt(i);
                // get the object by the key.
                NativeAPICallback callback = callbacks.get(key);
                // Passes no data; each listener only gets the request.
                callback.requestRender();
            }
        }
    }


    /*****************************************************************/
    /** ENDCALLBACKS **/
    /*****************************************************************/

    @Override
    public void addCallback(NativeAPICallback callback) {
        synchronized (callbacks) {
            // Keys are hash codes, so adding the same object twice leaves one entry. A different
            // callback with an equal hashCode replaces the earlier one, and a null callback throws
            // NullPointerException inside the lock.
            callbacks.put(callback.hashCode(), callback);
        }
    }

    @Override
    public void removeCallback(NativeAPICallback callback) {
        synchronized (callbacks) {
            // Removes whichever entry has this hash code, even if it belongs to a different
            // object. A key that is absent is simply ignored.
            callbacks.remove(callback.hashCode());
        }
    }

    @Override
    public void resetCallback(NativeAPICallback callback) {
        synchronized (callbacks) {
            // Clears every registered callback, whichever callback is passed in.
            callbacks.clear();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        logger.i("finalize");
        try {
            // nativeDestroy is called only when the pointer is nonzero, and the pointer is zeroed
            // afterward, so checkState rejects any later checked call on this object.
            if (nativePointer != 0x00000000) {
                logger.i("native destroy!");
                nativeDestroy();
                nativePointer = 0x00000000;
            }
        } finally {
            // Placed in finally so super.finalize still runs if nativeDestroy throws.
            super.finalize();
        }
    }

    /**
     * The shared guard for every checked wrapper: throws with a fixed message whenever
     * nativePointer is zero and does nothing otherwise.
     */
    private void checkState() throws NativeAPIIllegalStateException {
        if (nativePointer == 0x00000000) {
            throw new NativeAPIIllegalStateException("Native pointer points to memory address 0");
        }
    }

    /**
     * The only static native method; the static block calls it once, before any instance exists.
     */
    private static native void nativeInit();

    /**
     * The two height parameters are doubles here but ints in the public wrapper, so Java widens
     * them at the call.
     */
    private native void nativeSetCameraValues(double lat, double lon, double alt, double bearing, double cameraTiltLow, double cameraTiltHigh, double distance, double maxHeightLow, double maxHeightHigh, int easingMode, boolean isIndoor, boolean animate);

    private native double[] nativeGetCameraValues();

    private native void nativeSetCameraTiltLow(double cameraTiltLow);

    private native void nativeSetCameraTiltHigh(double cameraTiltHigh);

    /**
     * The names here differ from the wrapper's north, west, south and east; the wrapper binds by
     * position.
     */
    private native void nativeSetRegion(double lat, double lon, double lat_offset, double lon_offset, boolean animate);

    private native boolean nativeRender();

    /**
     * These parameter names do not match the wrapper's path names, so argument order decides which
     * path lands where.
     */
    private native void nativeSetData(String board, String cellFile, String asciiFontFile, String sdfFontFile, String styleFile, String resourcePath, String assetPath);

    private native void nativeResize(int width, int height);

    private native void nativeCreate(int type);

    private native void nativeDestroy();

    private native void nativeLowMemory();

    private native void nativeSetBearing(double bearing);

    private native void nativeSetBearingAnimated(double bearing, boolean animate);

    private native void nativeHandleRotate(float rotation);

    private native void nativeHandleRotateStart(float rotation);

    private native void nativeHandleMoveTouch(float x, float y);

    private native void nativeHandleLongPressTap(float x, float y);

    private native void nativeHandleStopScale();

    private native void nativeStartTouch(float x, float y);

    private native void nativeHandleStartScale(float scale);

    private native void nativeHandleScale(float scale);

    private native void nativeHandleDoubleTap(float x, float y);

    private native void nativeHandleSingleTap(float x, float y);

    private native void nativeMoveTilt(float y);

    private native void nativeStartTilt(float y);

    private native void nativeReloadMap();

    /**
     * Takes an array together with a separate count, like the two projection natives that follow.
     */
    private native void projectCoordinateToScreenPointsNative(double[] p, int len);

    private native void projectionApiToDisplayNative(double[] src, int len);

    private native void projectionDisplayToApiNative(double[] src, int len);

    private native void nativeSetMapLabelLocale(String lang);

    private native void moveToPositionWithBearingNative(double x, double y, double z, double bearing, boolean animated);

    private native double[] nativeGetMapBoundsUTM();

    private native double[] nativeGetMapCenter();

    /**
     * Returns the long id for a serial; the id-based methods in this class take that same long
     * type.
     */
    private native long nativeGetFeatureIdFromOriginalSerial(String serial);

    private native String nativeGetLocalizedFloorName(float height, String lang);

    private native double[] nativeGetFeatureCoordinateById(long id);

    private native HDMFeature nativeGetFeatureWithId(long id);

    private native long[] nativeGetFeatureIdsWithSql(String sql);

    /**
     * The third parameter is named radius here, but the wrapper passes its z coordinate into it.
     */
    private native int nativeAddSpotlight(double x, double y, double radius);

    private native void nativeUpdateSpotlightCoordinate(long id, double x, double y, double z, boolean animated);

    private native void nativeUpdateSpotlightAccuracyRadius(long id, float r, boolean animated);

    private native void nativeRemoveSpotlight(long id);

    /**
     * String-targeted and long-targeted overloads; JNI tells them apart by their signatures, so
     * each Java overload reaches its own native entry.
     */
    private native void nativeSetFeatureAttribute(String key, String value, String originalSerial);

    private native void nativeSetFeatureAttribute(String key, String value, long id);

    private native void nativeSetFeatureAttribute(String key, String value, long id, boolean emit);

    private native void nativeSetFeatureAttribute(String key, String value, String originalSerial, boolean emit);

    private native int getLevelNative();

    private native void nativeRemoveFeatureAttribute(String key, String originalSerial);

    private native void nativeRemoveFeatureAttribute(String key, long id);

    private native void nativeRemoveFeatureAttribute(String key, long id, boolean emit);

    private native void nativeRemoveFeatureAttribute(String key, String originalSerial, boolean emit);

    private native void nativeUpdateStyle();

    private native void nativeSetStyle(String path);

    private native void nativeSetStyle(String path, String pathToAttrs);

    private native void removeCustomObjectNative(long id);

    private native long nativeCreatePolygonFeature(int numrings, int[] points_per_ring, double[] points, String style_name, float zmin, float zmax);

    private native long[] nativeAddFeaturesFrom(String fileName);

    private native int nativeGetMinimumLevel();

    private native int nativeGetMaximumLevel();

    /**
     * Returns an int, which the public addCustomLine widens to long.
     */
    private native int addCustomLineNative(double[] pathPoints, int pathPointsSize, String styleName);

    /**
     * The last parameter is named color, but the wrapper fills it with its styleName.
     */
    private native int createLocationPointNative(double x, double y, double z, String color);

    private native void set3DModeNative(boolean enabled, boolean animated);

    private native float nativeMapFloorHeight();

    private native void setDirectionNative(double newNorthAngle, boolean animated);

    private native void setLevelNative(int level);

    private native void moveToCoordinateWithRadiusNative(double longitude, double latitude, double radius, boolean animated);

    private native void moveToPositionWithRadiusNative(double x, double y, double z, double radius, boolean animated);

    private native void moveToPositionNative(double x, double y, double z, boolean animated);

    private native void nativeUnHighlightFeature(long featureID);

    private native void nativeHighlightFeature(long featureID);

    private native void nativeDeselectFeature(long featureID);

    private native void selectFeatureNative(long featureID);

    private native void nativeStopAllCameraAnimations();

    private native float nativeGetDistance();

    private native void nativeZoomToDistance(double distance, boolean animated);

    /**
     * Named serial here, but the wrapper passes a numeric feature id.
     */
    private native void moveToFeatureWithRadiusNative(long serial, double radius, boolean animated);

    private native void zoomInToFeatureWithOriginalSerialNative(String serial, boolean animated);

    private native void zoomInToFeatureWithIdNative(long id, boolean animated);

    private native void moveToFeaturesSerialsNative(String[] serials, boolean animated);

    /**
     * The long parameter is named serial, while the wrapper passes a feature id.
     */
    private native void moveToFeatureNative(long serial, boolean animated);

    private native void moveToFeaturesNative(long[] serials, boolean animated);

    private native void moveToFeatureSerialNative(String serial, boolean animated);

    private native void nativeSetGlobalAttribute(String key, String value, boolean emit);

    private native void nativeRemoveGlobalAttribute(String key, boolean emit);

    /**
     * Returns the long handle that nativeLoadMapState and nativeEraseMapState take.
     */
    private native long nativeSaveMapState();

    private native void nativeLoadMapState(long state);

    private native void nativeEraseMapState(long state);

    private native void nativeShowFeature(String serial, boolean emit);

    private native void nativeHideFeature(String serial, boolean emit);

    /**
     * Like the other emit-flag natives, the last boolean comes from the wrapper's triggerUpdate
     * argument.
     */
    private native void nativeSetFeatureStyle(String serial, String style, String styleValue, boolean emit);

}
