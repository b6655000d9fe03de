/*
 * Each level method passes its Android priority to log. log asks the shared CONFIGURATION whether
 * to write the line at all and whether to prefix it with the current thread's name.
 */
package com.prisaza.dm.android.mapsdk.utils;

import android.util.Log;

import com.prisaza.dm.android.mapsdk.BuildConfig;

/**
 * Logs under one tag; each level goes through the LoggerConfiguration.
 */
public class Logger {

    private static final LoggerConfiguration CONFIGURATION = new LoggerConfiguration() {
        @Override
        public boolean isLoggable(String tag, int priority) {
            // Debug builds log every level, and other builds drop VERBOSE and DEBUG.
            return BuildConfig.DEBUG || priority >= Log.INFO;
        }

        @Override
        public boolean showThreadInformation() {
            return BuildConfig.DEBUG;
        }
    };

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void v(String msg) { log(Log.VERBOSE, msg); }

    public void d(String msg) { log(Log.DEBUG, msg); }

    public void i(String msg) { log(Log.INFO, msg); }

    public void w(String msg) { log(Log.WARN, msg); }

    public void e(String msg) { log(Log.ERROR, msg); }

    private void log(int priority, String msg) {
        if (CONFIGURATION.isLoggable(tag, priority)) {
            // For example, in a debug build a call on the main thread writes "[main] msg".
            Log.println(priority, tag, CONFIGURATION.showThreadInformation()
                    ? "[" + Thread.currentThread().getName() + "] " + msg : msg);
        }
    }
}
