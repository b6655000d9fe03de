/*
 * Settings load once into a static field shared by every Config instance. The JSON saved under
 * "settings" takes precedence over the asset. save replaces the cached Settings and writes it as
 * JSON under the given key.
 */
package de.brirevik.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * Gives the app's one Settings: as saved under "settings" in the preferences file "config", else
 * from the asset settings.json.
 */
public class Config {
    private static Settings settings;
    private final Context context;

    protected Config(Context context) {
        this.context = context;
    }

    public static Config instance(Context context) {
        return new Config(context);
    }

    public Settings getSettings() {
        if (settings == null) {
            String saved = preferences().getString("settings", null);
            // try-with-resources closes whichever reader was opened, and an unreadable asset
            // becomes a RuntimeException.
            try (Reader reader = saved != null ? new StringReader(saved)
                    : new InputStreamReader(context.getAssets().open("settings.json"), "UTF-8")) {
                settings = new Gson().fromJson(reader, Settings.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return settings;
    }

    public void save(String key, Settings value) {
        settings = value;
        // apply writes asynchronously, but the static cache is already updated, so reads in this
        // process see the new value at once.
        preferences().edit().putString(key, new Gson().toJson(value)).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
