/*
 * The task loads the package at dataPath and installs it in the background. deepMap takes the new
 * map only when both initWithPackageInfo and installMap return true; otherwise deepMap is returned
 * as it stood.
 */
package com.prisaza.dm.android.mapsdk.tasks;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.DeepMap;

/**
 * Loads an unpacked map package from a folder and installs it.
 */
public class InitDataPathTask extends DataInitTask {
    private final String dataPath;

    public InitDataPathTask(MapView.DeepMapCallback callback, MapView mapView, String dataPath) {
        super(callback, mapView);
        this.dataPath = dataPath;
    }

    @Override
    protected DeepMap doInBackground(Void... params) {
        DeepMap map = new DeepMap(context);
        // The && skips installMap when initWithPackageInfo fails.
        if (map.initWithPackageInfo(dataPath) && map.installMap(context)) {
            deepMap = map;
        }
        return deepMap;
    }
}
