/*
 * Keeps the last camera and level saved for each map type in static maps, so they last as long as
 * the process and are shared by every caller. save stores both values together. The getters return
 * null for a type never saved, or after clear.
 */
package de.brirevik.session;

import com.prisaza.dm.android.mapsdk.HDMMapCamera;

import java.util.EnumMap;
import java.util.Map;

/** The last camera and level of each map while the app runs. */
public class MapViewStateSession {
    public enum MapType { MainMap, NavigationMap }

    private static final Map<MapType, HDMMapCamera> cameras = new EnumMap<>(MapType.class);
    private static final Map<MapType, Integer> levels = new EnumMap<>(MapType.class);

    public static void save(MapType type, HDMMapCamera camera, int level) {
        cameras.put(type, camera);
        levels.put(type, level);
    }

    public static HDMMapCamera getCamera(MapType type) {
        return cameras.get(type);
    }

    /**
     * Integer rather than int, so a level that was never saved comes back as null instead of a
     * default.
     */
    public static Integer getLevel(MapType type) {
        return levels.get(type);
    }

    public static void clear() {
        cameras.clear();
        levels.clear();
    }
}
