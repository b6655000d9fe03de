package com.prisaza.dm.android.mapsdk.utils;

import android.support.annotation.IntRange;

public interface LoggerConfiguration {

    /**
     * priority spans 2 to 6, the android.util.Log levels VERBOSE through ERROR.
     */
    boolean isLoggable(String tag, @IntRange(from = 2L, to = 6L) int priority);

    boolean showThreadInformation();
}
