/*
 * Initialises the native router once the map engine is ready. Paths are read on the main thread,
 * the background step waits on the callback's readiness flag and then calls Router.Init, and
 * afterwards the callback is told that routing is ready.
 */
package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisaza.dm.android.mapsdk.DeepMapInfo;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.routing.Router;

public class RouteInitTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "sdk::RouteInitTask";

    MapView.DeepMapCallback dataCallback;
    DeepMapInfo deepMapInfo;
    Context context;
    String cachePath;
    String dataPath;

    public RouteInitTask(MapView.DeepMapCallback callback, Context context, DeepMapInfo deepMapInfo) {
        dataCallback = callback;
        this.deepMapInfo = deepMapInfo;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // These are read on the main thread before doInBackground starts, so the background step
        // only uses the stored strings.
        cachePath = MapView.getCachePath(context);
        dataPath = deepMapInfo.databasePath;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean isNativeInitialized = false;
        // Keeps polling, with no pause, until the callback reports native initialisation. The
        // floor height is taken from the map, so router distances use the same floor spacing as
        // the map.
        while (!isNativeInitialized) {
            if(dataCallback.isNativeInitialized()) {
                isNativeInitialized = true;
                Router.Init(dataPath, cachePath, NativeAPIProvider.getInstance().mapFloorHeight());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (dataCallback != null) {
            dataCallback.onRouterInit();
        }
        Log.i(TAG, "Routing is ready");
    }
}
