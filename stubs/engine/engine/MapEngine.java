// Stand-in for the native map engine (libhdmmapcore) under Robolectric. It is not the real engine: it draws
// nothing, but keeps and computes what the Java side reads back (venue data, camera, features, custom objects).
package engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The engine one nativeCreate makes. Frames: API (x = lon, y = lat, z = level * floorHeight), display (metres
 * east and north of the venue's origin) and screen (fractions of the viewport, y up; or pixels from top-left).
 * State changes run under the engine's lock; the callbacks into NativeAPIImpl run outside it.
 */
public final class MapEngine {
    static final double METRES_PER_DEGREE_LON = 111320, METRES_PER_DEGREE_LAT = 110540, MAX_TILT = 80;
    private static final String[] GEOJSON_TYPES = {"Point", "LineString", "Polygon"}, KINDS = {"point", "line", "polygon"};

    /** A feature of features.json; centre and outline in display coordinates. */
    public static final class Feature {
        public final long id;
        public final String serial, type, name;
        public final int level;
        public final double x, y;
        public final double[][] outline;
        final double[] box;
        public final Map<String, String> attributes = new LinkedHashMap<>();

        Feature(JSONObject o) throws JSONException {
            id = o.getLong("id");
            serial = o.optString("serial");
            type = o.optString("type");
            name = o.optString("name");
            level = o.optInt("level");
            JSONArray c = o.getJSONArray("center"), ol = o.optJSONArray("outline");
            x = c.getDouble(0);
            y = c.getDouble(1);
            outline = new double[ol == null ? 0 : ol.length()][];
            box = new double[]{x, y, x, y};
            for (int i = 0; i < outline.length; i++) {
                outline[i] = new double[]{ol.getJSONArray(i).getDouble(0), ol.getJSONArray(i).getDouble(1)};
                grow(box, outline[i][0], outline[i][1]);
            }
        }

        boolean contains(double px, double py) {
            boolean in = false;
            for (int i = 0, j = outline.length - 1; i < outline.length; j = i++) {
                double[] a = outline[i], b = outline[j];
                if ((a[1] > py) != (b[1] > py) && px < (b[0] - a[0]) * (py - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
            }
            return in;
        }

        double area() {
            double twice = 0;
            for (int i = 0, j = outline.length - 1; i < outline.length; j = i++) {
                twice += outline[j][0] * outline[i][1] - outline[i][0] * outline[j][1];
            }
            return Math.abs(twice) / 2;
        }
    }

    /** A custom object: kind (point, line or polygon), style and points as display {x, y, z}. */
    public static final class CustomObject {
        public final String kind, style;
        public final List<double[]> points;

        CustomObject(String kind, String style, List<double[]> points) {
            this.kind = kind;
            this.style = style;
            this.points = points;
        }
    }

    /** Camera state: centre (display), level, distance and its allowed range, bearing, tilts, easing, 3D flag. */
    static final class Camera implements Cloneable {
        double x, y, distance, bearing, tiltLow, tiltHigh, maxHeightLow = 20, maxHeightHigh = 1500;
        int level, easingMode;
        boolean perspective;

        Camera copy() {
            try {
                return (Camera) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    final NativeAPIImpl api;
    public final int type;
    private Camera cam = new Camera();
    private int width, height;
    private boolean loaded;
    private double lon0, lat0, lonScale = METRES_PER_DEGREE_LON;
    private float floorHeight;
    private int minLevel, maxLevel;
    private Map<Integer, JSONObject> levelNames = Collections.emptyMap();
    private Map<Long, Feature> features = Collections.emptyMap();
    private double[] bounds = new double[4];
    private SQLiteDatabase db;

    // What the Java side sets and a test can read.
    public final Set<Long> selected = new LinkedHashSet<>(), highlighted = new LinkedHashSet<>();
    public final Set<String> hiddenTypes = new LinkedHashSet<>();
    public final Map<String, String> globalAttributes = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> featureStyles = new LinkedHashMap<>();
    public final Map<Long, CustomObject> customObjects = new LinkedHashMap<>();
    public final Map<Long, double[]> spotlights = new LinkedHashMap<>();
    private final Map<Long, Camera> states = new HashMap<>();
    private long nextObjectId = 100, nextSpotlightId = 1, nextStateHandle = 1;
    public String labelLocale, style, styleAttributes;
    public int lowMemoryCalls, reloadCalls, styleUpdates;

    // Gesture starts.
    private float touchX, touchY, tiltStartY;
    private double scaleStartDistance, rotateStartBearing, tiltStartLow, tiltStartHigh;

    MapEngine(NativeAPIImpl api, int type) {
        this.api = api;
        this.type = type;
    }

    synchronized void close() {
        if (db != null) db.close();
        db = null;
    }

    // ---- data ----

    /** Reads settings.json and cellFolder/features.json, then reports onStartLoad and onFinishLoad (or onFailLoad(1)). */
    public void setData(String cellFolder, String settingsPath) {
        boolean loadedNow;
        try {
            load(Paths.get(cellFolder, "features.json"), Paths.get(settingsPath));
            loadedNow = true;
        } catch (IOException | JSONException | RuntimeException e) {
            loadedNow = false;
        }
        call("onStartLoad");
        if (loadedNow) call("onFinishLoad");
        else call("onFailLoad", ClassParameter.from(int.class, 1));
    }

    private void load(Path featuresFile, Path settingsFile) throws IOException, JSONException {
        JSONObject settings = new JSONObject(read(settingsFile));
        JSONArray list = new JSONArray(read(featuresFile)), origin = settings.getJSONArray("origin");
        JSONArray levels = settings.optJSONArray("levels");
        double lon = origin.getDouble(0), lat = origin.getDouble(1), height = settings.getDouble("floorHeight");
        Map<Integer, JSONObject> names = new HashMap<>();
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            names.put(l.getInt("level"), l.optJSONObject("names"));
            lo = Math.min(lo, l.getInt("level"));
            hi = Math.max(hi, l.getInt("level"));
        }
        Map<Long, Feature> fs = new LinkedHashMap<>();
        double[] box = box();
        for (int i = 0; i < list.length(); i++) {
            Feature f = new Feature(list.getJSONObject(i));
            fs.put(f.id, f);
            grow(box, f.box);
            lo = Math.min(lo, f.level);
            hi = Math.max(hi, f.level);
        }
        synchronized (this) {
            lon0 = lon;
            lat0 = lat;
            lonScale = METRES_PER_DEGREE_LON * Math.cos(Math.toRadians(lat0));
            floorHeight = (float) height;
            levelNames = names;
            minLevel = lo > hi ? 0 : lo;
            maxLevel = lo > hi ? 0 : hi;
            features = fs;
            bounds = fs.isEmpty() ? new double[4] : box;
            close();
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE features(id INTEGER, serial TEXT, type TEXT, level INTEGER, name TEXT, x REAL, y REAL)");
            for (Feature f : fs.values()) {
                db.execSQL("INSERT INTO features VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{f.id, f.serial, f.type, f.level, f.name, f.x, f.y});
            }
            cam.level = minLevel;
            cam.bearing = 0;
            fit(bounds);
            loaded = true;
        }
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized void resize(int w, int h) {
        width = w;
        height = h;
    }

    public synchronized float floorHeight() {
        return floorHeight;
    }

    public synchronized int minLevel() {
        return minLevel;
    }

    public synchronized int maxLevel() {
        return maxLevel;
    }

    public synchronized String floorName(float level, String lang) {
        JSONObject names = levelNames.get(Math.round(level));
        return names == null ? "" : names.optString(lang, names.optString("en", ""));
    }

    /** [lon, lat] of the data's bounding-box centre. */
    public synchronized double[] mapCenter() {
        return toApi((bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2);
    }

    /** [cx, cy, halfW, halfH] of the data's bounding box, display coordinates. */
    public synchronized double[] mapBounds() {
        return new double[]{(bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2,
                (bounds[2] - bounds[0]) / 2, (bounds[3] - bounds[1]) / 2};
    }

    // ---- projections ----

    double[] toDisplay(double lon, double lat) {
        return new double[]{(lon - lon0) * lonScale, (lat - lat0) * METRES_PER_DEGREE_LAT};
    }

    double[] toApi(double x, double y) {
        return new double[]{x / lonScale + lon0, y / METRES_PER_DEGREE_LAT + lat0};
    }

    /** Converts len packed API points (x, y, z) to display coordinates in place, or back; z unchanged. */
    public synchronized void project(double[] buf, int len, boolean toDisplay) {
        for (int i = 0; i < len; i++) {
            double[] p = toDisplay ? toDisplay(buf[3 * i], buf[3 * i + 1]) : toApi(buf[3 * i], buf[3 * i + 1]);
            buf[3 * i] = p[0];
            buf[3 * i + 1] = p[1];
        }
    }

    /** Replaces len packed API points (x, y, z) with their screen fractions fx, fy (y up); z kept. */
    public synchronized void projectToScreen(double[] buf, int len) {
        double s = height / cam.distance, b = Math.toRadians(cam.bearing);
        for (int i = 0; i < len; i++) {
            double[] p = toDisplay(buf[3 * i], buf[3 * i + 1]);
            double dx = p[0] - cam.x, dy = p[1] - cam.y;
            buf[3 * i] = 0.5 + (dx * Math.cos(b) - dy * Math.sin(b)) * s / width;
            buf[3 * i + 1] = 0.5 + (dx * Math.sin(b) + dy * Math.cos(b)) * s / height;
        }
    }

    /** The display point under a screen pixel (from the top-left). */
    private double[] fromPixel(double px, double py) {
        double s = height / cam.distance, b = Math.toRadians(cam.bearing);
        double u = (px - width / 2.0) / s, v = (height / 2.0 - py) / s;
        return new double[]{cam.x + u * Math.cos(b) + v * Math.sin(b), cam.y - u * Math.sin(b) + v * Math.cos(b)};
    }

    // ---- camera ----

    /** Applies a camera change under the lock, then reports onCameraChanged. */
    private void camera(Runnable change) {
        synchronized (this) {
            change.run();
        }
        call("onCameraChanged");
    }

    private void setDistance(double d) {
        cam.distance = Math.max(cam.maxHeightLow, Math.min(cam.maxHeightHigh, d));
    }

    private int clampLevel(double level) {
        return (int) Math.max(minLevel, Math.min(maxLevel, Math.round(level)));
    }

    private void centre(double lon, double lat) {
        double[] p = toDisplay(lon, lat);
        cam.x = p[0];
        cam.y = p[1];
    }

    /** Centres on a display box and sets the distance that shows it whole. */
    private void fit(double[] box) {
        double aspect = width > 0 && height > 0 ? (double) height / width : 1;
        cam.x = (box[0] + box[2]) / 2;
        cam.y = (box[1] + box[3]) / 2;
        setDistance(Math.max(box[3] - box[1], (box[2] - box[0]) * aspect) * 1.2);
    }

    /** [lat, lon, z, bearing, tiltLow, tiltHigh, distance, maxHeightLow, maxHeightHigh, easingMode, perspective]. */
    public synchronized double[] cameraValues() {
        double[] a = toApi(cam.x, cam.y);
        return new double[]{a[1], a[0], cam.level * floorHeight, cam.bearing, cam.tiltLow, cam.tiltHigh, cam.distance,
                cam.maxHeightLow, cam.maxHeightHigh, cam.easingMode, cam.perspective ? 1 : 0};
    }

    public void setCameraValues(double lat, double lon, double alt, double bearing, double tiltLow, double tiltHigh,
                                double distance, double maxHeightLow, double maxHeightHigh, int easingMode, boolean perspective) {
        camera(() -> {
            centre(lon, lat);
            cam.level = clampLevel(alt / floorHeight);
            cam.bearing = bearing;
            cam.tiltLow = tiltLow;
            cam.tiltHigh = tiltHigh;
            if (maxHeightLow > 0) cam.maxHeightLow = maxHeightLow;
            if (maxHeightHigh > 0) cam.maxHeightHigh = maxHeightHigh;
            cam.easingMode = easingMode;
            cam.perspective = perspective;
            setDistance(distance);
        });
    }

    public void setTiltLow(double tilt) {
        camera(() -> cam.tiltLow = tilt);
    }

    public void setTiltHigh(double tilt) {
        camera(() -> cam.tiltHigh = tilt);
    }

    public synchronized int level() {
        return cam.level;
    }

    public synchronized double distance() {
        return cam.distance;
    }

    public void setLevel(int level) {
        camera(() -> cam.level = clampLevel(level));
    }

    public void setBearing(double bearing) {
        camera(() -> cam.bearing = bearing);
    }

    public void set3DMode(boolean on) {
        camera(() -> cam.perspective = on);
    }

    public void zoomToDistance(double distance) {
        camera(() -> setDistance(distance));
    }

    /** Centres on an API point; a distance above 0 is set too. */
    public void moveTo(double lon, double lat, double distance) {
        camera(() -> {
            centre(lon, lat);
            if (distance > 0) setDistance(distance);
        });
    }

    public void moveTo(double lon, double lat, double distance, double bearing) {
        camera(() -> {
            centre(lon, lat);
            if (distance > 0) setDistance(distance);
            cam.bearing = bearing;
        });
    }

    /** Fits the box of two API corners. */
    public void fitRegion(double lat1, double lon1, double lat2, double lon2) {
        camera(() -> {
            double[] box = box(), p = toDisplay(lon1, lat1), q = toDisplay(lon2, lat2);
            grow(box, p[0], p[1]);
            grow(box, q[0], q[1]);
            fit(box);
        });
    }

    /** Centres on a feature and switches to its level; a radius above 0 sets the distance to 2r. */
    public void moveToFeature(long id, double radius) {
        Feature f = feature(id);
        if (f == null) return;
        camera(() -> {
            cam.level = f.level;
            cam.x = f.x;
            cam.y = f.y;
            if (radius > 0) setDistance(2 * radius);
        });
    }

    /** Fits the box of the known features among ids and switches to the first one's level. */
    public void fitFeatures(long... ids) {
        List<Feature> fs = Arrays.stream(ids).mapToObj(this::feature).filter(Objects::nonNull).collect(Collectors.toList());
        if (fs.isEmpty()) return;
        double[] box = box();
        fs.forEach(f -> grow(box, f.box));
        camera(() -> {
            cam.level = fs.get(0).level;
            fit(box);
        });
    }

    public synchronized long saveState() {
        states.put(nextStateHandle, cam.copy());
        return nextStateHandle++;
    }

    public void loadState(long handle) {
        Camera saved;
        synchronized (this) {
            saved = states.get(handle);
        }
        if (saved != null) camera(() -> cam = saved.copy());
    }

    public synchronized void eraseState(long handle) {
        states.remove(handle);
    }

    // ---- gestures (screen pixels) ----

    public synchronized void startTouch(float x, float y) {
        touchX = x;
        touchY = y;
    }

    /** Pans so that the world point under the last finger position comes under the new one. */
    public void moveTouch(float x, float y) {
        camera(() -> {
            double[] from = fromPixel(touchX, touchY), to = fromPixel(x, y);
            cam.x += from[0] - to[0];
            cam.y += from[1] - to[1];
            touchX = x;
            touchY = y;
        });
    }

    public synchronized void startScale() {
        scaleStartDistance = cam.distance;
    }

    public void scale(float s) {
        camera(() -> setDistance(scaleStartDistance / s));
    }

    public synchronized void startRotate() {
        rotateStartBearing = cam.bearing;
    }

    public void rotate(float degrees) {
        camera(() -> cam.bearing = rotateStartBearing + degrees);
    }

    public synchronized void startTilt(float y) {
        tiltStartY = y;
        tiltStartLow = cam.tiltLow;
        tiltStartHigh = cam.tiltHigh;
    }

    public void moveTilt(float y) {
        camera(() -> {
            double delta = (tiltStartY - y) * 0.25;
            cam.tiltLow = Math.max(0, Math.min(MAX_TILT, tiltStartLow + delta));
            cam.tiltHigh = Math.max(0, Math.min(MAX_TILT, tiltStartHigh + delta));
        });
    }

    /** Zooms in by 2, keeping the world point under the tap where it is on screen. */
    public void doubleTap(float x, float y) {
        camera(() -> {
            double[] p = fromPixel(x, y);
            double before = cam.distance;
            setDistance(before / 2);
            double k = cam.distance / before;
            cam.x = p[0] - (p[0] - cam.x) * k;
            cam.y = p[1] - (p[1] - cam.y) * k;
        });
    }

    /** Reports the shown features of the current level under a pixel (smallest first) and the API point to callback. */
    public void tap(float x, float y, String callback) {
        long[] ids;
        double[] pos;
        synchronized (this) {
            double[] p = fromPixel(x, y), a = toApi(p[0], p[1]);
            ids = features.values().stream()
                    .filter(f -> f.level == cam.level && !hiddenTypes.contains(f.type) && f.contains(p[0], p[1]))
                    .sorted(Comparator.comparingDouble(Feature::area)).mapToLong(f -> f.id).toArray();
            pos = new double[]{a[0], a[1], cam.level * floorHeight};
        }
        call(callback, ClassParameter.from(long[].class, ids), ClassParameter.from(double[].class, pos));
    }

    // ---- features ----

    public synchronized Feature feature(long id) {
        return features.get(id);
    }

    /** The id of the feature with this original serial, or -1. */
    public synchronized long id(String serial) {
        for (Feature f : features.values()) if (f.serial.equals(serial)) return f.id;
        return -1;
    }

    public long[] ids(String[] serials) {
        return Arrays.stream(serials).mapToLong(this::id).toArray();
    }

    public synchronized HDMFeature featureWithId(long id) {
        Feature f = features.get(id);
        if (f == null) return null;
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("name", f.name);
        attributes.put("serial", f.serial);
        attributes.put("level", String.valueOf(f.level));
        attributes.putAll(f.attributes);
        double[] a = toApi(f.x, f.y);
        return new HDMFeature(a[0], a[1], f.level * floorHeight, f.id, f.type, attributes);
    }

    /** [lon, lat, z] of a feature's centre, or null. */
    public synchronized double[] featureCoordinate(long id) {
        Feature f = features.get(id);
        if (f == null) return null;
        double[] a = toApi(f.x, f.y);
        return new double[]{a[0], a[1], f.level * floorHeight};
    }

    /** The first column of the query over the features table; empty when there is no data or the query fails. */
    public synchronized long[] idsWithSql(String sql) {
        if (db == null) return new long[0];
        try (Cursor c = db.rawQuery(sql, null)) {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) ids[i] = c.getLong(0);
            return ids;
        } catch (RuntimeException e) {
            return new long[0];
        }
    }

    /** Sets a feature attribute, or removes it when value is null; unknown ids are ignored. */
    public synchronized void setAttribute(String key, String value, long id) {
        Feature f = features.get(id);
        if (f == null) return;
        if (value == null) f.attributes.remove(key);
        else f.attributes.put(key, value);
    }

    public synchronized void setGlobalAttribute(String key, String value) {
        if (value == null) globalAttributes.remove(key);
        else globalAttributes.put(key, value);
    }

    public synchronized void setFeatureStyle(String name, String style, String value) {
        featureStyles.computeIfAbsent(name, k -> new LinkedHashMap<>()).put(style, value);
    }

    public synchronized void setShown(String type, boolean shown) {
        if (shown) hiddenTypes.remove(type);
        else hiddenTypes.add(type);
    }

    public synchronized void select(long id, boolean on) {
        if (on) selected.add(id);
        else selected.remove(id);
    }

    public synchronized void highlight(long id, boolean on) {
        if (on) highlighted.add(id);
        else highlighted.remove(id);
    }

    // ---- calls that are only recorded ----

    public synchronized void lowMemory() {
        lowMemoryCalls++;
    }

    public synchronized void reloadMap() {
        reloadCalls++;
    }

    public synchronized void updateStyle() {
        styleUpdates++;
    }

    public synchronized void setStyle(String path, String attributesPath) {
        style = path;
        styleAttributes = attributesPath;
    }

    public synchronized void setLabelLocale(String locale) {
        labelLocale = locale;
    }

    // ---- custom objects and spotlights (display coordinates) ----

    public synchronized long addObject(String kind, String style, List<double[]> points) {
        customObjects.put(nextObjectId, new CustomObject(kind, style, points));
        return nextObjectId++;
    }

    public long addLine(double[] packed, int n, String style) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < n; i++) points.add(Arrays.copyOfRange(packed, 3 * i, 3 * i + 3));
        return addObject("line", style, points);
    }

    /** A polygon of rings packed x, y; its points get z = zmin. */
    public long addPolygon(int rings, int[] pointsPerRing, double[] packed, String style, float zmin) {
        List<double[]> points = new ArrayList<>();
        for (int r = 0, i = 0; r < rings; r++) {
            for (int k = 0; k < pointsPerRing[r]; k++, i++) points.add(new double[]{packed[2 * i], packed[2 * i + 1], zmin});
        }
        return addObject("polygon", style, points);
    }

    /** One custom object per Point, LineString or Polygon of a GeoJSON FeatureCollection (lon/lat to display). */
    public synchronized long[] addFeaturesFrom(String file) {
        List<Long> ids = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(read(Paths.get(file))).getJSONArray("features");
            for (int i = 0; i < list.length(); i++) {
                JSONObject geometry = list.getJSONObject(i).getJSONObject("geometry");
                int depth = Arrays.asList(GEOJSON_TYPES).indexOf(geometry.getString("type"));
                if (depth < 0) continue;
                List<double[]> points = new ArrayList<>();
                collect(geometry.getJSONArray("coordinates"), depth, points);
                ids.add(addObject(KINDS[depth], null, points));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // An unreadable file adds nothing more.
        }
        return ids.stream().mapToLong(Long::longValue).toArray();
    }

    private void collect(JSONArray coordinates, int depth, List<double[]> points) throws JSONException {
        if (depth == 0) {
            double[] p = toDisplay(coordinates.getDouble(0), coordinates.getDouble(1));
            points.add(new double[]{p[0], p[1], coordinates.optDouble(2, 0)});
        } else {
            for (int i = 0; i < coordinates.length(); i++) collect(coordinates.getJSONArray(i), depth - 1, points);
        }
    }

    public synchronized void removeObject(long id) {
        customObjects.remove(id);
    }

    public synchronized int addSpotlight(double x, double y, double z) {
        spotlights.put(nextSpotlightId, new double[]{x, y, z, 0});
        return (int) nextSpotlightId++;
    }

    /** Moves a spotlight {x, y, z, radius}; unknown ids are ignored. */
    public synchronized void moveSpotlight(long id, double x, double y, double z) {
        double[] s = spotlights.get(id);
        if (s != null) {
            s[0] = x;
            s[1] = y;
            s[2] = z;
        }
    }

    public synchronized void setSpotlightRadius(long id, double radius) {
        double[] s = spotlights.get(id);
        if (s != null) s[3] = radius;
    }

    public synchronized void removeSpotlight(long id) {
        spotlights.remove(id);
    }

    // ---- helpers ----

    private void call(String callback, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(api, callback, args);
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /** An empty box {minX, minY, maxX, maxY}. */
    static double[] box() {
        return new double[]{Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
    }

    static void grow(double[] box, double x, double y) {
        box[0] = Math.min(box[0], x);
        box[1] = Math.min(box[1], y);
        box[2] = Math.max(box[2], x);
        box[3] = Math.max(box[3], y);
    }

    static void grow(double[] box, double[] other) {
        grow(box, other[0], other[1]);
        grow(box, other[2], other[3]);
    }
}
