/*
 * Drives MapView through MapHost on the sample venue and checks its public features: loading,
 * gestures, camera moves, levels, feature lookup and styling, own geometry, projection, the user
 * location and compass, annotations, spotlights and saved map states. The checks read the view's
 * own getters or the fields of the MapEngine returned by ShadowNativeAPIImpl.engine(), which
 * record what the view sent it. Each test starts from loaded().
 */
package com.prisaza.dm.android.mapsdk;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.prisaza.dm.android.mapsdk.MapHost.gesture;
import static com.prisaza.dm.android.mapsdk.MapHost.loaded;
import static com.prisaza.dm.android.mapsdk.MapHost.screen;
import static com.prisaza.dm.android.mapsdk.MapHost.touch;
import static com.prisaza.dm.android.mapsdk.MapHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import com.prisaza.dm.android.utils.Decompress;
import com.prisaza.dm.android.utils.DeepMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import engine.MapEngine;
import engine.ShadowNativeAPIImpl;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    /**
     * Pointer index 1 shifted into the action's index bits: 1 << 8 is 256, and ORed with
     * ACTION_POINTER_DOWN (5) it gives 261, a second finger going down.
     */
    private static final int POINTER_1 = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    /**
     * Holds the zip, folders and GeoJSON file the tests write; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test, so the views that test showed are paused before the next test loads
     * its own.
     */
    @After
    public void release() {
        MapHost.release();
    }

    private static MapEngine engine() {
        return ShadowNativeAPIImpl.engine();
    }

    private static HDMVec3 center(MapView mapView, long featureId) {
        return mapView.getFeature(featureId).getCenter();
    }

    /**
     * Compares only x and y, each within 1e-6; z is ignored.
     */
    private static void assertNear(HDMVec3 expected, HDMVec3 actual) {
        assertEquals(expected.getX(), actual.getX(), 1e-6);
        assertEquals(expected.getY(), actual.getY(), 1e-6);
    }

    @Test
    public void showsTheSampleVenueFromAssetsAPackageAndAFolder() throws Exception {
        MapView mapView = loaded();
        // Six children once loaded, with the GL surface first and the annotation layer last.
        assertEquals(6, mapView.getChildCount());
        assertTrue(mapView.getChildAt(0) instanceof GLTextureView);
        assertTrue(mapView.getChildAt(5) instanceof AnnotationHolderLayout);
        // The progress view is hidden once loading has finished.
        assertEquals(View.GONE, mapView.mProgress.getVisibility());
        assertTrue(mapView.isNativeInitialized() && mapView.isGLAlive());
        assertEquals("booth", mapView.getFeature(1101).getFeatureType());

        Context context = RuntimeEnvironment.getApplication();
        File zip = tmp.newFile("venue.zip");
        // Copies the asset archive to a real file, since the package and folder loaders take file
        // paths.
        try (InputStream in = context.getAssets().open("DeepMap.zip")) {
            Files.copy(in, zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        List<MapView> ready = new ArrayList<>();
        MapView fromPackage = MapHost.show();
        // ready::add records each view that reports ready, so waitFor can wait for this view in
        // particular.
        fromPackage.loadAsyncDataPackage(zip.getPath(), ready::add);
        waitFor(() -> ready.contains(fromPackage));
        File folder = tmp.newFolder("venue");
        // The unzip must succeed before the same venue can be loaded from the folder.
        assertTrue(new Decompress(context, zip.getPath(), folder.getPath()).unzip());
        MapView fromFolder = MapHost.show();
        fromFolder.loadAsyncDataPath(folder.getPath(), ready::add);
        waitFor(() -> ready.contains(fromFolder));
        // After the folder load, the latest stored DeepMap names the project venue, and the two
        // failed loads below must leave it unchanged.
        assertEquals("venue", DeepMap.getLatestDeepMap(context).projectName);
        // a folder without map.json is ignored
        MapView fromNothing = MapHost.show();
        fromNothing.loadAsyncDataPath(tmp.newFolder("empty").getPath(), ready::add);
        // A failed load is not awaited through the ready list; the test waits for the view's data
        // task to finish instead.
        waitFor(() -> fromNothing.dataInitTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("venue", DeepMap.getLatestDeepMap(context).projectName);
        // and so is a package that is not there
        MapView fromNoPackage = MapHost.show();
        fromNoPackage.loadAsyncDataPackage(new File(folder, "none.zip").getPath(), ready::add);
        waitFor(() -> fromNoPackage.dataInitTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("venue", DeepMap.getLatestDeepMap(context).projectName);
    }

    @Test
    public void gesturesMoveTheCameraAndTapsFindTheBooth() {
        MapView mapView = loaded();
        final List<String> taps = new ArrayList<>();
        mapView.setTapDelegate(new MapView.TapDelegate() {
            public void onSingleTap(List<HDMFeature> features, HDMVec3 coordinate) { taps.add("tap " + features.get(0).getFeatureId()); }
            public void onLongPress(List<HDMFeature> features, HDMVec3 coordinate) { taps.add("press " + features.get(0).getFeatureId()); }
        });
        // The booth's centre projected to pixels, so the touches land on feature 1101.
        HDMVec3 booth = screen(mapView, center(mapView, 1101));
        float x = (float) booth.getX(), y = (float) booth.getY();
        // The 400 ms pause lets this tap count as a single tap; two taps 50 ms apart, as at the
        // end of this test, make a double tap.
        gesture(mapView, 400, touch(ACTION_DOWN, x, y), touch(ACTION_UP, x, y));
        // Holding the finger down for 600 ms before lifting gives the long press.
        gesture(mapView, 600, touch(ACTION_DOWN, x, y));
        gesture(mapView, 0, touch(ACTION_UP, x, y));
        // The test waits until the delegate has recorded both entries before checking them.
        waitFor(() -> taps.size() == 2);
        assertEquals("[tap 1101, press 1101]", taps.toString());

        double[] start = engine().cameraValues();
        // A one-finger drag of 60 px to the right.
        gesture(mapView, 0, touch(ACTION_DOWN, 100, 100), touch(ACTION_MOVE, 130, 100), touch(ACTION_MOVE, 160, 100), touch(ACTION_UP, 160, 100));
        assertTrue(engine().cameraValues()[1] < start[1]); // dragged east: the centre moves west

        double distance = mapView.getDistance();
        // Two fingers 200 px apart spread to 320 px apart, so the camera distance falls.
        gesture(mapView, 0, touch(ACTION_DOWN, 60, 200), touch(ACTION_POINTER_DOWN | POINTER_1, 60, 200, 260, 200),
                touch(ACTION_MOVE, 30, 200, 290, 200), touch(ACTION_MOVE, 0, 200, 320, 200),
                touch(ACTION_POINTER_UP | POINTER_1, 0, 200, 320, 200), touch(ACTION_UP, 0, 200));
        assertTrue(mapView.getDistance() < distance);

        // The first finger stays at (100, 200) while the second swings from (220, 200) to (160,
        // 290) around it, so the bearing must end more than 1 degree from 0.
        gesture(mapView, 0, touch(ACTION_DOWN, 100, 200), touch(ACTION_POINTER_DOWN | POINTER_1, 100, 200, 220, 200),
                touch(ACTION_MOVE, 100, 200, 200, 260), touch(ACTION_MOVE, 100, 200, 160, 290),
                touch(ACTION_POINTER_UP | POINTER_1, 100, 200, 160, 290), touch(ACTION_UP, 100, 200));
        assertNotEquals(0, mapView.getCamera().getBearingAngle(), 1);

        // Both fingers move up together by 80 px and keep their 120 px spacing, which gives the
        // camera a tilt.
        gesture(mapView, 0, touch(ACTION_DOWN, 100, 300), touch(ACTION_POINTER_DOWN | POINTER_1, 100, 300, 220, 300),
                touch(ACTION_MOVE, 100, 270, 220, 270), touch(ACTION_MOVE, 100, 220, 220, 220),
                touch(ACTION_POINTER_UP | POINTER_1, 100, 220, 220, 220), touch(ACTION_UP, 100, 220));
        assertTrue(mapView.getCamera().getTiltBottom() > 0);

        distance = mapView.getDistance();
        // Two taps 50 ms apart form a double tap; after 400 ms the distance has been halved.
        gesture(mapView, 50, touch(ACTION_DOWN, 150, 150), touch(ACTION_UP, 150, 150));
        gesture(mapView, 400, touch(ACTION_DOWN, 150, 150), touch(ACTION_UP, 150, 150));
        assertEquals(distance / 2, mapView.getDistance(), 1e-3);
    }

    @Test
    public void movesTheCameraAndTellsTheDelegate() {
        MapView mapView = loaded();
        final int[] changes = {0};
        // Counts every camera change the view reports.
        mapView.setCameraDelegate(() -> changes[0]++);
        HDMVec3 b01 = center(mapView, 1103);

        mapView.moveToPosition(b01.getX(), b01.getY(), 0, false);
        // The test waits for the look-at to reach the booth's x before the next move.
        waitFor(() -> Math.abs(mapView.getCamera().getLookAt().getX() - b01.getX()) < 1e-9);
        mapView.moveToCenterCoordinate(b01.getX(), b01.getY(), 30, false);
        // With 30 as the third argument, the resulting camera distance is 60.
        assertEquals(60, mapView.getDistance(), 1e-6);
        // Moving to a feature by its original serial also switches to its level: H1-C01 is feature
        // 2101 on level 1.
        mapView.moveToFeature("H1-C01", false);
        assertEquals(1, mapView.getLevel());
        assertNear(center(mapView, 2101), mapView.getCamera().getLookAt());
        mapView.moveToFeature(1101, false);
        assertNear(center(mapView, 1101), mapView.getCamera().getLookAt());
        mapView.moveToFeatures(new long[]{1101, 1102}, false);
        // With two features, the look-at x is the mean of their centres' x.
        assertEquals((center(mapView, 1101).getX() + center(mapView, 1102).getX()) / 2, mapView.getCamera().getLookAt().getX(), 1e-9);
        mapView.zoomToDistance(100, false);
        assertEquals(100, mapView.getDistance(), 1e-6);
        mapView.setDirection(45, true);
        waitFor(() -> mapView.getCamera().getBearingAngle() == 45);
        mapView.resetNorth(true);
        waitFor(() -> mapView.getCamera().getBearingAngle() == 0);
        Location b01Centre = new Location("");
        b01Centre.setLongitude(b01.getX());
        b01Centre.setLatitude(b01.getY());
        // A region centred on the booth moves the look-at onto the booth.
        mapView.setRegion(new HDMMapRegion(b01Centre, new HDMVec2(0.001, 0.0005)), false);
        assertNear(b01, mapView.getCamera().getLookAt());
        mapView.set3DMode(true, false);
        assertTrue(mapView.getCamera().getPerspective());

        HDMMapCamera camera = mapView.getCamera();
        // getCamera() acts on the map directly, so setting its distance changes the map's distance
        // at once; getClonedCamera() below is a snapshot that setCamera restores after later
        // zooms.
        camera.setDistance(250);
        assertEquals(250, mapView.getDistance(), 1e-6);
        HDMMapCamera copy = mapView.getClonedCamera();
        mapView.zoomToDistance(80, false);
        mapView.setCamera(copy, false);
        assertEquals(250, mapView.getDistance(), 1e-6);
        MapHost.idle();
        // At least ten delegate calls over all the moves above, counted after the main looper has
        // run.
        assertTrue(changes[0] >= 10);
    }

    @Test
    public void changesAndNamesLevels() {
        MapView mapView = loaded();
        assertEquals(0, mapView.getMinimumLevel());
        assertEquals(1, mapView.getMaximumLevel());
        // Levels run from 0 to 1, and each is 5 units high in the sample.
        assertEquals(5f, mapView.getMapLevelHeight(), 0);
        mapView.setLevel(1);
        waitFor(() -> mapView.getLevel() == 1);
        // Level 7 is out of range; after idling, the level is still 1.
        mapView.setLevel(7);
        MapHost.idle();
        waitFor(() -> mapView.getLevel() == 1);
        // Floor names are looked up by level and language code; asking for level 0 in fr gives the
        // English name.
        assertEquals("Galerie", mapView.getLocator().getLocalizedFloorName(1, "de"));
        assertEquals("Ground floor", mapView.getLocator().getLocalizedFloorName(0, "fr"));
        assertEquals(1, mapView.getLocator().getMaximumLevel());
    }

    @Test
    public void findsAndMarksFeatures() {
        MapView mapView = loaded();
        HDMLocator locator = mapView.getLocator();
        // The original serial H1-A02 maps to feature id 1102.
        assertEquals(1102, locator.getFeatureIdByOriginalSerial("H1-A02"));
        assertEquals(Arrays.asList(2101L, 2102L), locator.getFeatureIdsWithSql("SELECT id FROM features WHERE type = 'booth' AND level = 1 ORDER BY id"));
        // A query that fails gives an empty list rather than an exception.
        assertTrue(locator.getFeatureIdsWithSql("SELECT nonsense").isEmpty());
        assertNear(center(mapView, 1101), mapView.getCoordinateFromFeature(1101));
        // Booth 1102 has display x 35, against 15 for booth 1101 in the projection test.
        assertEquals(35.0, mapView.projectApiToDisplayCoordinate(center(mapView, 1102)).getX(), 1e-6);

        mapView.selectFeatureWithOriginalSerial("H1-A01");
        mapView.highlightFeatureWithId(1102);
        // The engine lists the features it was told to select and to highlight.
        assertEquals("[1101] [1102]", engine().selected + " " + engine().highlighted);
        // Clearing works across both ways of naming a feature: deselect by id, unhighlight by
        // serial.
        mapView.deselectFeatureWithId(1101);
        mapView.unHighlightFeatureWithOriginalSerial("H1-A02");
        assertTrue(engine().selected.isEmpty() && engine().highlighted.isEmpty());

        mapView.setFeatureAttribute("open", "yes", "H1-A01");
        mapView.setFeatureAttribute("busy", "no", 1101L, false);
        // Removing open by id undoes the set made by serial above, while busy stays.
        mapView.removeFeatureAttribute("open", 1101L);
        assertEquals("no", engine().feature(1101).attributes.get("busy"));
        assertFalse(engine().feature(1101).attributes.containsKey("open"));
        mapView.setGlobalAttribute("night", "1");
        mapView.setFeatureStyle("booth", "color", "#ff0000");
        assertEquals("1", engine().globalAttributes.get("night"));
        assertEquals("#ff0000", engine().featureStyles.get("booth").get("color"));
        mapView.hideFeature("booth");
        assertTrue(engine().hiddenTypes.contains("booth"));
        mapView.showFeature("booth");
        assertTrue(engine().hiddenTypes.isEmpty());
        // A one-letter locale leaves the label locale at en.
        mapView.setMapLabelLocale("d");
        assertEquals("en", engine().labelLocale);
    }

    @Test
    public void addsAndRemovesOwnGeometry() throws Exception {
        MapView mapView = loaded();
        // Counts the existing custom objects, so the test checks only the four it adds.
        int before = engine().customObjects.size();
        long line = mapView.createLine(new HDMVec3[]{new HDMVec3(0, 0, 0), new HDMVec3(10, 5, 0)}, "line");
        long point = mapView.createLocationPoint(new HDMVec3(3, 4, 0), "pin");
        ArrayList<HDMVec2> ring = new ArrayList<>(Arrays.asList(new HDMVec2(0, 0), new HDMVec2(4, 0), new HDMVec2(4, 2)));
        HDMPolygonFeature polygon = new HDMPolygonFeature(new ArrayList<>(Arrays.asList(ring)), "area", 0, 3);
        mapView.addFeature(polygon);
        File geoJson = tmp.newFile("shapes.json");
        Files.write(geoJson.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"geometry\":"
                + "{\"type\":\"Point\",\"coordinates\":[9.8112,52.3212]}}]}").getBytes(StandardCharsets.UTF_8));
        // One GeoJSON Point feature yields one id.
        long[] fromFile = mapView.addFeaturesFrom(geoJson.getPath());

        assertEquals("line pin", engine().customObjects.get(line).style + " " + engine().customObjects.get(point).style);
        assertEquals(2, engine().customObjects.get(line).points.size());
        // addFeature assigns the polygon's id, which keys its engine object.
        assertEquals("area", engine().customObjects.get(polygon.getFeatureId()).style);
        assertEquals(1, fromFile.length);
        assertEquals(before + 4, engine().customObjects.size());
        mapView.removeFeature(line);
        mapView.removeFeature(point);
        mapView.removeFeature(polygon);
        mapView.removeFeature(fromFile[0]);
        // Removing the polygon object resets its id to -1.
        assertEquals(-1, polygon.getFeatureId());
        assertEquals(before, engine().customObjects.size());
    }

    @Test
    public void projectsCoordinatesAndKnowsTheMapsExtent() {
        MapView mapView = loaded();
        HDMVec2 c = mapView.getMapCenter();
        // The map centre, once projected, lands in the middle of the view within one pixel.
        HDMVec3 middle = screen(mapView, new HDMVec3(c.getX(), c.getY(), 0));
        assertEquals(mapView.getWidth() / 2.0, middle.getX(), 1);
        assertEquals(mapView.getHeight() / 2.0, middle.getY(), 1);
        assertEquals(c.getY(), mapView.getCenterCoordinate().getLatitude(), 1e-9);

        HDMVec3 a01 = center(mapView, 1101);
        HDMVec3[] points = {a01};
        mapView.projectApiToDisplayCoordinate(points);
        // The array form projects in place: 1101's display x is 15, and projecting back restores
        // its API coordinate.
        assertEquals(15.0, points[0].getX(), 1e-6);
        mapView.projectDisplayToApiCoordinate(points);
        assertNear(center(mapView, 1101), points[0]);
        assertTrue(mapView.isInsideMap(a01));
        // A point 0.01 east of the booth lies outside the map.
        assertFalse(mapView.isInsideMap(new HDMVec3(a01.getX() + 0.01, a01.getY(), 0)));
    }

    @Test
    public void showsTheUserAndFollowsThemAndTheCompassTurns() {
        MapView mapView = loaded();
        HDMVec3 b01 = center(mapView, 1103);
        Location here = new Location("gps");
        here.setLongitude(b01.getX());
        here.setLatitude(b01.getY());
        // The user location shows as the view's only annotation.
        mapView.setUserLocation(here);
        assertEquals(1, mapView.getAnnotations().size());
        // Follow mode moves the camera onto the user's position.
        mapView.setUserTrackingMode(MapView.HDMUserTrackingMode.HDMUserTrackingModeFollow);
        waitFor(() -> Math.abs(mapView.getCamera().getLookAt().getX() - b01.getX()) < 1e-9);
        mapView.setUserTrackingMode(MapView.HDMUserTrackingMode.HDMUserTrackingModeNone);

        mapView.showCompass(true);
        assertEquals(View.VISIBLE, mapView.mCompassView.getVisibility());
        mapView.setDirection(90, false);
        waitFor(() -> mapView.getCamera().getBearingAngle() == 90);
        // The compass turns to match the bearing, read from its private mCurrentDegree field.
        waitFor(() -> (float) ReflectionHelpers.getField(mapView.mCompassView, "mCurrentDegree") == 90f);
        // Clicking the compass turns the map back to bearing 0.
        mapView.mCompassView.performClick();
        waitFor(() -> mapView.getCamera().getBearingAngle() == 0);

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        // The view is paused and resumed after the sensor is added, so the event below reaches its
        // listener.
        mapView.onPause();
        mapView.onResume();
        // a quarter turn about the vertical axis, to the right: heading east
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0, 0, (float) -Math.sin(Math.PI / 4)}).build());
        // The rotation event sets the user location's bearing to 90.
        assertEquals(90, mapView.getUserLocation().getBearing(), 0.01);
    }

    @Test
    public void placesAnnotationsAndHearsTheirClicks() {
        MapView mapView = loaded();
        HDMVec3 a02 = center(mapView, 1102);
        Annotation pin = new Annotation(a02.getX(), a02.getY(), 0);
        View view = new View(mapView.getContext());
        // A fixed 20 by 20 view, so its centre can be compared with the projected point.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(20, 20));
        pin.setCustomView(view);
        final List<Annotation> clicked = new ArrayList<>();
        pin.setClickListener(clicked::add);
        mapView.addAnnotation(pin);
        MapHost.idle();
        HDMVec3 at = screen(mapView, a02);
        assertEquals(20, view.getWidth());
        // The annotation's view is centred horizontally on the booth's screen point, within a
        // pixel.
        assertEquals(at.getX(), view.getX() + view.getWidth() / 2.0, 1);
        mapView.zoomToDistance(50, false);
        MapHost.idle();
        // After a zoom and an idle, the view has moved to the booth's new screen point.
        assertEquals(screen(mapView, a02).getX(), view.getX() + view.getWidth() / 2.0, 1);
        view.performClick();
        assertEquals(Arrays.asList(pin), clicked);
        mapView.removeAnnotation(pin);
        assertTrue(mapView.getAnnotations().isEmpty());
        // Removing the annotation detaches its view.
        assertEquals(null, view.getParent());
    }

    @Test
    public void addsMovesResizesAndRemovesSpotlights() {
        MapView mapView = loaded();
        Spotlight spotlight = new Spotlight(center(mapView, 1101));
        mapView.addSpotlight(spotlight);
        // The engine keys spotlights by engineSpotlightID; as the asserts read the array, index 0
        // and 1 hold display x and y and index 3 the accuracy radius.
        double[] shown = engine().spotlights.get(spotlight.engineSpotlightID);
        assertEquals(15.0, shown[0], 1e-6);
        mapView.updateSpotlightCoordinate(spotlight, center(mapView, 1102), false);
        mapView.updateSpotlightAccuracyRadius(spotlight, 4f, false);
        shown = engine().spotlights.get(spotlight.engineSpotlightID);
        // Moved to 1102, at display (35, 15), with radius 4.
        assertArrayEquals(new double[]{35, 15, 4}, new double[]{shown[0], shown[1], shown[3]}, 1e-6);
        mapView.removeSpotlight(spotlight);
        assertFalse(engine().spotlights.containsKey(spotlight.engineSpotlightID));
    }

    @Test
    public void savesAndRestoresTheMapState() {
        MapView mapView = loaded();
        mapView.moveToFeature(1103, false);
        // The returned handle stands for the saved camera and level.
        long state = mapView.saveMapState();
        mapView.moveToFeature(2102, false);
        mapView.zoomToDistance(30, false);
        mapView.loadMapState(state);
        assertNear(center(mapView, 1103), mapView.getCamera().getLookAt());
        // Level 0 is back, though 2102 lies on level 1.
        assertEquals(0, mapView.getLevel());
        mapView.eraseMapState(state);
        mapView.zoomToDistance(30, false);
        // After erasing, loading the handle changes nothing: the distance stays at 30.
        mapView.loadMapState(state);
        assertEquals(30, mapView.getDistance(), 1e-6);
    }
}
