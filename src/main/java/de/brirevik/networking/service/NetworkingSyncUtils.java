package de.brirevik.networking.service;

import android.content.Context;

import de.brirevik.common.config.Config;
import de.brirevik.common.config.Settings;
import de.brirevik.data.bookmark.Session;

/** When the networking data may be synced with the server. */
public class NetworkingSyncUtils {
    /** With the networking enabled and the user logged in. */
    public static boolean networkingSyncAllowed(Context context) {
        return Config.instance(context).getSettings().isNetworking() == Settings.NetworkingState.ENABLED
                && Session.instance(context).isLoggedIn();
    }
}
