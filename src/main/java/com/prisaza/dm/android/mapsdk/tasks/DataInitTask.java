/*
 * Base for background tasks that prepare a DeepMap package: subclasses fill the deepMap field in
 * doInBackground, and onPostExecute, on the main thread, stores it as the latest map for the
 * context and passes it to the callback. The result travels through the field, not through the
 * value doInBackground returns.
 */
package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.DeepMap;

public abstract class DataInitTask extends AsyncTask<Void, Void, DeepMap> {

    private static final String TAG = "sdk::DataInitTask";

    /**
     * A ThreadLocal keeps the view only for the thread that built the task, so get() in
     * onPostExecute sees it only when the task was created on the main thread.
     */
    final ThreadLocal<MapView> mapViewThreadLocal = new ThreadLocal<MapView>();
    final MapView.DeepMapCallback dataCallback;
    final Context context;

    DeepMap deepMap = null;

    DataInitTask(final MapView.DeepMapCallback inputCallback, final MapView inputMapView) {
        mapViewThreadLocal.set(inputMapView);
        dataCallback = inputCallback;
        context = inputMapView.getContext();
    }

    @Override
    protected void onPostExecute(final DeepMap params) {
        super.onPostExecute(params);

        if (!isCancelled()) {
            Log.i(TAG, "DataInit: " + getClass().getSimpleName() + " setData");

            Log.i(TAG, "Create map data...");

            if (mapViewThreadLocal.get() != null && deepMap != null) {
                DeepMap.setLatestDeepMap(context, deepMap);
            } else {
                Log.w(TAG, "onPostExecute: MapView:" + String.valueOf(mapViewThreadLocal.get()) + " DeepMap: " + String.valueOf(deepMap));
            }

            if (dataCallback != null) {
                // The callback runs even when deepMap is null, so it must handle a failed install.
                dataCallback.onDeepMap(deepMap);
            }

            Log.i(TAG, "MapData created.");
        }
    }
}
