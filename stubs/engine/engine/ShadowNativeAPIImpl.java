// Stand-in for the native map engine (libhdmmapcore) under Robolectric: serves NativeAPIImpl's natives. It is not
// the real engine: it draws nothing, but keeps and computes what the Java side reads back (see MapEngine).
package engine;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * nativeCreate makes a fresh MapEngine and sets the real object's nativePointer; every other native goes to that
 * engine. The "animated" flags are ignored: moves are immediate.
 */
@Implements(NativeAPIImpl.class)
public class ShadowNativeAPIImpl {
    private static MapEngine engine;
    private static long created;

    @RealObject
    private NativeAPIImpl real;

    /** The engine of the last nativeCreate, or null. */
    public static synchronized MapEngine engine() {
        return engine;
    }

    private static MapEngine e() {
        MapEngine current = engine();
        if (current == null) throw new IllegalStateException("no map engine: nativeCreate was not called");
        return current;
    }

    /** Drops the engine and sets its NativeAPIImpl's pointer back to 0. */
    @Resetter
    public static synchronized void reset() {
        if (engine != null) {
            engine.close();
            ReflectionHelpers.setField(engine.api, "nativePointer", 0L);
        }
        engine = null;
    }

    // ---- lifecycle and data ----

    @Implementation
    protected static void nativeInit() {
    }

    @Implementation
    protected void nativeCreate(int type) {
        synchronized (ShadowNativeAPIImpl.class) {
            reset();
            engine = new MapEngine(real, type);
            ReflectionHelpers.setField(real, "nativePointer", ++created);
        }
    }

    @Implementation
    protected void nativeDestroy() {
        reset();
        ReflectionHelpers.setField(real, "nativePointer", 0L);
    }

    @Implementation
    protected void nativeSetData(String board, String cellFile, String asciiFontFile, String sdfFontFile, String styleFile, String resourcePath, String assetPath) {
        // Only board and resourcePath reach MapEngine; the cell, ASCII font, SDF font, style and
        // asset paths that the native call receives are dropped here.
        e().setData(board, resourcePath);
    }

    @Implementation
    protected boolean nativeRender() {
        return e().isLoaded();
    }

    @Implementation
    protected void nativeResize(int width, int height) {
        e().resize(width, height);
    }

    @Implementation
    protected void nativeLowMemory() {
        e().lowMemory();
    }

    @Implementation
    protected void nativeReloadMap() {
        e().reloadMap();
    }

    @Implementation
    protected void nativeUpdateStyle() {
        e().updateStyle();
    }

    @Implementation
    protected void nativeSetStyle(String path) {
        e().setStyle(path, null);
    }

    @Implementation
    protected void nativeSetStyle(String path, String pathToAttrs) {
        e().setStyle(path, pathToAttrs);
    }

    @Implementation
    protected void nativeSetMapLabelLocale(String lang) {
        e().setLabelLocale(lang);
    }

    // ---- camera ----

    @Implementation
    protected double[] nativeGetCameraValues() {
        return e().cameraValues();
    }

    @Implementation
    protected void nativeSetCameraValues(double lat, double lon, double alt, double bearing, double cameraTiltLow, double cameraTiltHigh, double distance, double maxHeightLow, double maxHeightHigh, int easingMode, boolean isIndoor, boolean animate) {
        e().setCameraValues(lat, lon, alt, bearing, cameraTiltLow, cameraTiltHigh, distance, maxHeightLow, maxHeightHigh, easingMode, isIndoor);
    }

    @Implementation
    protected void nativeSetCameraTiltLow(double cameraTiltLow) {
        e().setTiltLow(cameraTiltLow);
    }

    @Implementation
    protected void nativeSetCameraTiltHigh(double cameraTiltHigh) {
        e().setTiltHigh(cameraTiltHigh);
    }

    @Implementation
    protected void nativeSetRegion(double lat, double lon, double lat_offset, double lon_offset, boolean animate) {
        e().fitRegion(lat, lon, lat_offset, lon_offset);
    }

    @Implementation
    protected void nativeSetBearing(double bearing) {
        e().setBearing(bearing);
    }

    @Implementation
    protected void nativeSetBearingAnimated(double bearing, boolean animate) {
        e().setBearing(bearing);
    }

    @Implementation
    protected void setDirectionNative(double newNorthAngle, boolean animated) {
        e().setBearing(newNorthAngle);
    }

    @Implementation
    protected void moveToPositionNative(double x, double y, double z, boolean animated) {
        // The z coordinate is not passed on: MapEngine.moveTo always gets 0 in its place.
        e().moveTo(x, y, 0);
    }

    @Implementation
    protected void moveToPositionWithRadiusNative(double x, double y, double z, double radius, boolean animated) {
        e().moveTo(x, y, 2 * radius);
    }

    /** The Java side passes (longitude, latitude, radius), whatever the native parameter names say. */
    @Implementation
    protected void moveToCoordinateWithRadiusNative(double lon, double lat, double radius, boolean animated) {
        e().moveTo(lon, lat, 2 * radius);
    }

    @Implementation
    protected void moveToPositionWithBearingNative(double x, double y, double z, double bearing, boolean animated) {
        e().moveTo(x, y, 0, bearing);
    }

    @Implementation
    protected void nativeZoomToDistance(double distance, boolean animated) {
        e().zoomToDistance(distance);
    }

    @Implementation
    protected float nativeGetDistance() {
        return (float) e().distance();
    }

    @Implementation
    protected void moveToFeatureNative(long serial, boolean animated) {
        e().moveToFeature(serial, 0);
    }

    @Implementation
    protected void moveToFeatureWithRadiusNative(long serial, double radius, boolean animated) {
        e().moveToFeature(serial, radius);
    }

    @Implementation
    protected void moveToFeatureSerialNative(String serial, boolean animated) {
        e().moveToFeature(e().id(serial), 0);
    }

    @Implementation
    protected void moveToFeaturesNative(long[] serials, boolean animated) {
        e().fitFeatures(serials);
    }

    @Implementation
    protected void moveToFeaturesSerialsNative(String[] serials, boolean animated) {
        e().fitFeatures(e().ids(serials));
    }

    @Implementation
    protected void zoomInToFeatureWithIdNative(long id, boolean animated) {
        e().fitFeatures(id);
    }

    @Implementation
    protected void zoomInToFeatureWithOriginalSerialNative(String serial, boolean animated) {
        e().fitFeatures(e().id(serial));
    }

    @Implementation
    protected void set3DModeNative(boolean enabled, boolean animated) {
        e().set3DMode(enabled);
    }

    @Implementation
    protected void nativeStopAllCameraAnimations() {
    }

    @Implementation
    protected long nativeSaveMapState() {
        return e().saveState();
    }

    @Implementation
    protected void nativeLoadMapState(long state) {
        e().loadState(state);
    }

    @Implementation
    protected void nativeEraseMapState(long state) {
        e().eraseState(state);
    }

    // ---- levels and extent ----

    @Implementation
    protected int getLevelNative() {
        return e().level();
    }

    @Implementation
    protected void setLevelNative(int level) {
        e().setLevel(level);
    }

    @Implementation
    protected int nativeGetMinimumLevel() {
        return e().minLevel();
    }

    @Implementation
    protected int nativeGetMaximumLevel() {
        return e().maxLevel();
    }

    @Implementation
    protected float nativeMapFloorHeight() {
        return e().floorHeight();
    }

    @Implementation
    protected String nativeGetLocalizedFloorName(float height, String lang) {
        return e().floorName(height, lang);
    }

    @Implementation
    protected double[] nativeGetMapCenter() {
        return e().mapCenter();
    }

    @Implementation
    protected double[] nativeGetMapBoundsUTM() {
        return e().mapBounds();
    }

    // ---- projections ----

    @Implementation
    protected void projectionApiToDisplayNative(double[] src, int len) {
        e().project(src, len, true);
    }

    @Implementation
    protected void projectionDisplayToApiNative(double[] src, int len) {
        e().project(src, len, false);
    }

    @Implementation
    protected void projectCoordinateToScreenPointsNative(double[] p, int len) {
        e().projectToScreen(p, len);
    }

    // ---- gestures ----

    @Implementation
    protected void nativeStartTouch(float x, float y) {
        e().startTouch(x, y);
    }

    @Implementation
    protected void nativeHandleMoveTouch(float x, float y) {
        e().moveTouch(x, y);
    }

    @Implementation
    protected void nativeHandleStartScale(float scale) {
        // The scale value at the start of a pinch is dropped; only the later values in
        // nativeHandleScale reach MapEngine.
        e().startScale();
    }

    @Implementation
    protected void nativeHandleScale(float scale) {
        e().scale(scale);
    }

    /**
     * The body is empty, so ending a pinch changes nothing in MapEngine.
     */
    @Implementation
    protected void nativeHandleStopScale() {
    }

    @Implementation
    protected void nativeHandleRotateStart(float rotation) {
        // The rotation value at the start of the gesture is dropped; only the later values in
        // nativeHandleRotate reach MapEngine.
        e().startRotate();
    }

    @Implementation
    protected void nativeHandleRotate(float rotation) {
        e().rotate(rotation);
    }

    @Implementation
    protected void nativeStartTilt(float y) {
        e().startTilt(y);
    }

    @Implementation
    protected void nativeMoveTilt(float y) {
        e().moveTilt(y);
    }

    @Implementation
    protected void nativeHandleDoubleTap(float x, float y) {
        e().doubleTap(x, y);
    }

    @Implementation
    protected void nativeHandleSingleTap(float x, float y) {
        e().tap(x, y, "onSingleTap");
    }

    @Implementation
    protected void nativeHandleLongPressTap(float x, float y) {
        e().tap(x, y, "onLongPress");
    }

    // ---- features ----

    @Implementation
    protected long nativeGetFeatureIdFromOriginalSerial(String serial) {
        return e().id(serial);
    }

    @Implementation
    protected HDMFeature nativeGetFeatureWithId(long id) {
        return e().featureWithId(id);
    }

    @Implementation
    protected double[] nativeGetFeatureCoordinateById(long id) {
        return e().featureCoordinate(id);
    }

    @Implementation
    protected long[] nativeGetFeatureIdsWithSql(String sql) {
        return e().idsWithSql(sql);
    }

    @Implementation
    protected void selectFeatureNative(long featureID) {
        e().select(featureID, true);
    }

    @Implementation
    protected void nativeDeselectFeature(long featureID) {
        e().select(featureID, false);
    }

    @Implementation
    protected void nativeHighlightFeature(long featureID) {
        e().highlight(featureID, true);
    }

    @Implementation
    protected void nativeUnHighlightFeature(long featureID) {
        e().highlight(featureID, false);
    }

    @Implementation
    protected void nativeSetFeatureAttribute(String key, String value, String originalSerial) {
        e().setAttribute(key, value, e().id(originalSerial));
    }

    @Implementation
    protected void nativeSetFeatureAttribute(String key, String value, long id) {
        e().setAttribute(key, value, id);
    }

    @Implementation
    protected void nativeSetFeatureAttribute(String key, String value, long id, boolean emit) {
        // The emit flag is dropped here, as in every other attribute, style and show or hide call
        // in this stub.
        e().setAttribute(key, value, id);
    }

    @Implementation
    protected void nativeSetFeatureAttribute(String key, String value, String originalSerial, boolean emit) {
        e().setAttribute(key, value, e().id(originalSerial));
    }

    @Implementation
    protected void nativeRemoveFeatureAttribute(String key, String originalSerial) {
        e().setAttribute(key, null, e().id(originalSerial));
    }

    @Implementation
    protected void nativeRemoveFeatureAttribute(String key, long id) {
        e().setAttribute(key, null, id);
    }

    @Implementation
    protected void nativeRemoveFeatureAttribute(String key, long id, boolean emit) {
        e().setAttribute(key, null, id);
    }

    @Implementation
    protected void nativeRemoveFeatureAttribute(String key, String originalSerial, boolean emit) {
        e().setAttribute(key, null, e().id(originalSerial));
    }

    @Implementation
    protected void nativeSetGlobalAttribute(String key, String value, boolean emit) {
        e().setGlobalAttribute(key, value);
    }

    @Implementation
    protected void nativeRemoveGlobalAttribute(String key, boolean emit) {
        e().setGlobalAttribute(key, null);
    }

    @Implementation
    protected void nativeSetFeatureStyle(String serial, String style, String styleValue, boolean emit) {
        e().setFeatureStyle(serial, style, styleValue);
    }

    @Implementation
    protected void nativeShowFeature(String serial, boolean emit) {
        e().setShown(serial, true);
    }

    @Implementation
    protected void nativeHideFeature(String serial, boolean emit) {
        e().setShown(serial, false);
    }

    // ---- custom objects and spotlights ----

    @Implementation
    protected int createLocationPointNative(double x, double y, double z, String color) {
        return (int) e().addObject("point", color, Collections.singletonList(new double[]{x, y, z}));
    }

    @Implementation
    protected int addCustomLineNative(double[] pathPoints, int pathPointsSize, String styleName) {
        return (int) e().addLine(pathPoints, pathPointsSize, styleName);
    }

    @Implementation
    protected long nativeCreatePolygonFeature(int numrings, int[] points_per_ring, double[] points, String style_name, float zmin, float zmax) {
        // zmax is dropped; only zmin reaches MapEngine.addPolygon.
        return e().addPolygon(numrings, points_per_ring, points, style_name, zmin);
    }

    @Implementation
    protected long[] nativeAddFeaturesFrom(String fileName) {
        return e().addFeaturesFrom(fileName);
    }

    @Implementation
    protected void removeCustomObjectNative(long id) {
        e().removeObject(id);
    }

    @Implementation
    protected int nativeAddSpotlight(double x, double y, double z) {
        return e().addSpotlight(x, y, z);
    }

    @Implementation
    protected void nativeUpdateSpotlightCoordinate(long id, double x, double y, double z, boolean animated) {
        e().moveSpotlight(id, x, y, z);
    }

    @Implementation
    protected void nativeUpdateSpotlightAccuracyRadius(long id, float r, boolean animated) {
        e().setSpotlightRadius(id, r);
    }

    @Implementation
    protected void nativeRemoveSpotlight(long id) {
        e().removeSpotlight(id);
    }
}
