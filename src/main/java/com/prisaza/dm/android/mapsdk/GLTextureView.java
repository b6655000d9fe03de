package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.view.TextureView;

/**
 * The map's drawing surface; it tells the render thread its size and when it goes away.
 */
public class GLTextureView extends TextureView {
    private GLThread glThread;

    public GLTextureView(Context context) {
        super(context);
    }

    public void setGlThread(GLThread glThread) {
        this.glThread = glThread;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (glThread != null) {
            glThread.onSurfaceChanged(this, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (glThread != null) {
            glThread.onSurfaceDestroyed(this);
        }
        super.onDetachedFromWindow();
    }
}
