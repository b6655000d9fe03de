/*
 * Builds an absolute path for each of an installed map's data files by joining the install folder
 * with each name in the resource config. The last result is kept in a static field, which
 * needsNewInitialize checks against the disk.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.util.Log;

import com.prisaza.dm.android.utils.DeepMap;

import java.io.File;

/**
 * The data paths of an installed map, from its map_resources.plist, that the engine loads.
 */
public class DeepMapInfo {
    private static final String TAG = "sdk::DeepMapInfo";
    /**
     * Set by each initialize call and read only by needsNewInitialize.
     */
    private static DeepMapInfo current;

    public String cellFolder, atlasFile, fontFile, sdfIconFile, styleFile, settingPath;
    public String databasePath;

    public static DeepMapInfo initialize(DeepMap deepMap, Context context) {
        MapResourcesConfig config = deepMap.getMapResourceConfig(context);
        String base = deepMap.getInstalledPath(context);
        DeepMapInfo info = new DeepMapInfo();
        info.cellFolder = path(base, config.getCells());
        info.atlasFile = path(base, config.getAtlas());
        info.fontFile = path(base, config.getFont());
        info.sdfIconFile = path(base, config.getSdfIcons());
        info.styleFile = path(base, config.getStyle());
        info.settingPath = path(base, config.getSettings());
        info.databasePath = path(base, config.getDatabase());
        current = info;
        return info;
    }

    private static String path(String base, String name) {
        // A name missing from the config stays null instead of becoming a path to the folder
        // itself.
        return name == null ? null : new File(base, name).getPath();
    }

    /** Whether the last initialised map has its data on disk for the engine to load. */
    public static boolean needsNewInitialize() {
        // False before any initialize, when the config names no cells, or when the cells folder is
        // not on disk.
        return current != null && current.cellFolder != null && new File(current.cellFolder).exists();
    }

    public void logData() {
        Log.d(TAG, "cells: " + cellFolder + ", atlas: " + atlasFile + ", font: " + fontFile + ", sdf icons: "
                + sdfIconFile + ", style: " + styleFile + ", settings: " + settingPath + ", database: " + databasePath);
    }
}
