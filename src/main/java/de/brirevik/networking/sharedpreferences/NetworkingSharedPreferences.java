package de.brirevik.networking.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The networking's preferences (file "networking"): the time of the last sync. */
public class NetworkingSharedPreferences {
    private static final String LAST_TIME_SYNCED = "last_time_synced";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("networking", Context.MODE_PRIVATE);
    }

    /** The time (epoch ms) of the last sync, null before the first. */
    public static Long getLastTimeSynced(Context context) {
        SharedPreferences preferences = preferences(context);
        return preferences.contains(LAST_TIME_SYNCED) ? preferences.getLong(LAST_TIME_SYNCED, 0) : null;
    }

    public static void setLastTimeSynced(Context context, long time) {
        preferences(context).edit().putLong(LAST_TIME_SYNCED, time).apply();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
