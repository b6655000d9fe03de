package com.prisaza.dm.android.mapsdk.jni;

/**
 * What the engine reports back through NativeAPIImpl's dispatchers.
 */
public interface NativeAPICallback {
    void onCameraChanged();

    void onStartLoad();

    void onFailLoad(int error);

    void onFinishLoad();

    void onSingleTap(long[] ids, double[] components);

    void onLongPress(long[] ids, double[] components);

    void requestRender();
}
