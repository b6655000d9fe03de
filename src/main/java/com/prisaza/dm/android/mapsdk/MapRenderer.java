package com.prisaza.dm.android.mapsdk;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What the render thread calls; onDrawFrame tells whether a frame was drawn.
 */
public interface MapRenderer {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onSurfaceDestroyed(GL10 gl);

    boolean onDrawFrame(GL10 gl);
}
