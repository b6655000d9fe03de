package de.brirevik.config;

import android.content.Context;

/** The app's name for the common Config: the same Settings, saved the same way. */
public class Config extends de.brirevik.common.config.Config {
    private Config(Context context) {
        super(context);
    }

    public static Config instance(Context context) {
        return new Config(context);
    }
}
