package com.prisaza.dm.android.mapsdk.tasks;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.DeepMap;

/**
 * Loads the map bundled with the app (the asset DeepMap.zip) and installs it.
 */
public class InitAssetsTask extends DataInitTask {

    public InitAssetsTask(MapView.DeepMapCallback callback, MapView mapView) {
        super(callback, mapView);
    }

    @Override
    protected DeepMap doInBackground(Void... params) {
        deepMap = DeepMap.getAssetsDeepMap(context);
        if (deepMap != null) {
            deepMap.installMap(context);
        }
        return deepMap;
    }
}
