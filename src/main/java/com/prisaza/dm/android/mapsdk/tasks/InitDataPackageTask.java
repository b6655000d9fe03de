/*
 * Installs a zipped map package off the main thread and leaves the result in the inherited deepMap
 * field, which is null when installation fails.
 */
package com.prisaza.dm.android.mapsdk.tasks;

import android.text.TextUtils;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.DeepMap;

public class InitDataPackageTask extends DataInitTask {

    String dataPackagePath;

    public InitDataPackageTask(MapView.DeepMapCallback callback, MapView mapView, String dataPackagePath) {
        super(callback, mapView);
        this.dataPackagePath = dataPackagePath;
        // A null or empty path falls back to DeepMap.zip.
        if(TextUtils.isEmpty(dataPackagePath)) {
            this.dataPackagePath = "DeepMap.zip";
        }
    }

    @Override
    protected DeepMap doInBackground(Void... params) {
        deepMap = new DeepMap(context, dataPackagePath);
        // a package that is missing, fails to unzip or lacks map.json is not installed or published
        if (!deepMap.installMap(context)) {
            deepMap = null;
        }
        // The base onPostExecute reads deepMap, so the null returned here is not used.
        return null;
    }
}
