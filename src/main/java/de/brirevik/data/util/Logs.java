package de.brirevik.data.util;

import android.util.Log;

/** The data layer's log. */
public class Logs {
    private static final String TAG = "Logs";

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /** Logs an error message, which may be null (an exception's message). */
    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
