/*
 * Callers on other threads change the shared flags under this thread's lock and notify it. run
 * takes a snapshot of those flags and of the queued events under the same lock, then calls the
 * engine and renderer outside it, so callers never wait for a frame. getInstance starts one thread
 * per GL version, which serves whichever renderer and surface it was last given.
 */
package com.prisaza.dm.android.mapsdk;

import android.util.Log;
import android.util.SparseArray;

import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.utils.DeepMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The render thread, one for each GL version. Once it has a renderer and a surface size and is
 * resumed, it creates the engine, then calls the renderer's surface callbacks and draws frames in
 * a loop, running the queued events before each frame. It makes no EGL context: the engine draws
 * into whatever surface the platform gives it.
 */
public class GLThread extends Thread {
    private static final String TAG = "sdk::GLThread";
    private static final long FRAME_MS = 16;
    /**
     * Guarded by the synchronized getInstance, so two callers cannot start two threads for one
     * version.
     */
    private static final SparseArray<GLThread> INSTANCES = new SparseArray<>();

    public static DeepMap deepMap;

    public volatile boolean needSetNativeData = true;
    public volatile boolean isInited = false;
    public volatile boolean isCreated = false;

    private final int glVersion;
    private final List<Runnable> events = new ArrayList<>();
    private MapRenderer renderer;
    private boolean engineCreated, surfaceCreated, sizeChanged, surfaceDestroyed;
    private boolean paused = true;
    private int width, height;
    private Object surface;

    private GLThread(int glVersion) {
        super("GLThread " + glVersion);
        this.glVersion = glVersion;
        // A daemon thread, so it never keeps the process alive by itself.
        setDaemon(true);
    }

    public static synchronized GLThread getInstance(int glVersion) {
        GLThread thread = INSTANCES.get(glVersion);
        if (thread == null) {
            thread = new GLThread(glVersion);
            INSTANCES.put(glVersion, thread);
            thread.start();
        }
        return thread;
    }

    public synchronized void setRenderer(MapRenderer renderer) {
        this.renderer = renderer;
        // A new renderer gets onSurfaceCreated and then onSurfaceChanged with the current size
        // before its first frame.
        surfaceCreated = false;
        sizeChanged = true;
        notifyAll();
    }

    /** A new surface replaces the last; a destroyed surface that is no longer the last is ignored. */
    synchronized void onSurfaceChanged(Object surface, int width, int height) {
        this.surface = surface;
        surfaceDestroyed = false;
        this.width = width;
        this.height = height;
        sizeChanged = true;
        notifyAll();
    }

    synchronized void onSurfaceDestroyed(Object surface) {
        if (surface != this.surface) {
            return;
        }
        surfaceDestroyed = true;
        notifyAll();
    }

    public synchronized void onResume() {
        paused = false;
        notifyAll();
    }

    public synchronized void onPause() {
        // No notify is needed: the loop sees the flag the next time it checks before a frame, and
        // then waits.
        paused = true;
    }

    public synchronized void queueEvent(Runnable runnable) {
        events.add(runnable);
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (true) {
                MapRenderer frameRenderer;
                List<Runnable> frameEvents;
                boolean create, changed, destroyed;
                int w, h;
                synchronized (this) {
                    // Waits until there is a renderer, the thread is resumed and a surface has a
                    // size. A pending destroy passes even without a size, so the renderer still
                    // hears about it.
                    while (renderer == null || paused || (width == 0 && !surfaceDestroyed)) {
                        wait();
                    }
                    frameRenderer = renderer;
                    frameEvents = new ArrayList<>(events);
                    events.clear();
                    create = !surfaceCreated;
                    changed = sizeChanged;
                    destroyed = surfaceDestroyed;
                    surfaceCreated = true;
                    sizeChanged = false;
                    surfaceDestroyed = false;
                    w = width;
                    h = height;
                    if (destroyed) {
                        // A zero size makes the loop wait for the next surface, and the next pass
                        // reports that surface as created again.
                        width = height = 0;
                        surfaceCreated = false;
                    }
                }
                try {
                    if (destroyed) {
                        frameRenderer.onSurfaceDestroyed(null);
                        continue;
                    }
                    if (!engineCreated) {
                        // The engine is created once per thread, before the first onSurfaceCreated
                        // call.
                        NativeAPIProvider.getInstance().create(glVersion);
                        engineCreated = true;
                    }
                    if (create) {
                        frameRenderer.onSurfaceCreated(null, null);
                    }
                    if (changed) {
                        frameRenderer.onSurfaceChanged(null, w, h);
                    }
                    for (Runnable event : frameEvents) {
                        event.run();
                    }
                    frameRenderer.onDrawFrame(null);
                } catch (RuntimeException e) {
                    // A failing frame is logged and skipped so the loop keeps running; events
                    // after the failing one in that frame do not run.
                    Log.e(TAG, "frame failed", e);
                }
                // Limits the loop to about 60 passes a second at most; the time spent drawing adds
                // to this pause.
                Thread.sleep(FRAME_MS);
            }
        } catch (InterruptedException e) {
            // Interrupting the thread is the only way out of the loop.
            Log.d(TAG, "render thread stopped");
        }
    }
}
