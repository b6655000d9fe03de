/*
 * Answers map-data queries (feature lookups by serial, id or SQL, the level range and localized
 * floor names) by forwarding each call to the NativeAPIProvider singleton. The class keeps no
 * state of its own.
 */
package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;

import java.util.ArrayList;
import java.util.List;

public class HDMLocator {
    public HDMLocator() {

    }

    public long getFeatureIdByOriginalSerial(String serial) {
        return NativeAPIProvider.getInstance().getFeatureIdFromOriginalSerial(serial);
    }

    /**
     * Boxes each id from the native long array into a new ArrayList, keeping the order the
     * provider returned.
     */
    public List<Long> getFeatureIdsWithSql(String sqlQuery) {
        long [] ids = NativeAPIProvider.getInstance().getFeatureIdsWithSql(sqlQuery);
        List<Long> idsl = new ArrayList<>();
        for (long i: ids) {
            idsl.add(i);
        }
        return idsl;
    }

    public int getMaximumLevel() {
        return NativeAPIProvider.getInstance().getMaximumLevel();
    }

    public int getMinimumLevel() {
        return NativeAPIProvider.getInstance().getMinimumLevel();
    }

    public HDMFeature getFeatureById(long id) {
        return NativeAPIProvider.getInstance().getFeatureWithId(id);
    }

    public String getLocalizedFloorName(float level, String locale) {
        return NativeAPIProvider.getInstance().getLocalizedFloorName(level, locale);
    }
}
