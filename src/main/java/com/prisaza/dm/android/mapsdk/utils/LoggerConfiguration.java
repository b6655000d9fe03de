/*
 * Decides per tag and priority whether a message is logged, and whether thread details are shown.
 */
package com.prisaza.dm.android.mapsdk.utils;

import android.support.annotation.IntRange;
import android.util.Log;

public interface LoggerConfiguration {

    boolean isLoggable(String tag, @IntRange(from = Log.VERBOSE, to = Log.ERROR) int priority);

    boolean showThreadInformation();
}
