/*
 * Covers unpacking and installing of map packages, and what DeepMap keeps about them in shared
 * preferences. Packages are built with MapPackages into a per-test temporary folder or read from
 * the bundled assets. The tests check that a package lands in its installed path, that its
 * resource and map configs can be read, that it is listed among the installed maps, and that the
 * latest map can be stored, read back and reset.
 */
package com.prisaza.dm.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepMapTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unzipsAFileAndAnAssetAndSkipsEntriesOutsideTheTarget() throws Exception {
        File zip = MapPackages.zip(tmp.newFile("p.zip"), "a/b.txt", "hello", "../evil.txt", "x");
        File out = tmp.newFolder("out");
        // Two entries are written: one under the target folder and one whose path climbs out of
        // it. Only the first ends up on disk.
        assertTrue(new Decompress(context, zip.getPath(), out.getPath()).unzip());
        assertEquals("hello", MapPackages.read(new File(out, "a/b.txt")));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

        File fromAssets = tmp.newFolder("assets");
        assertTrue(new Decompress(context, "assets://DeepMap.zip", fromAssets.getPath()).unzip());
        assertTrue(new File(fromAssets, "map_resources.plist").isFile());
        assertFalse(new Decompress(context, "assets://missing.zip", fromAssets.getPath()).unzip());
    }

    @Test
    public void loadsAPackageFromDiskAndInstallsIt() throws Exception {
        File zip = MapPackages.mapPackage(tmp.newFile("venue.zip"), "venue.zip", "2026-09-01T10:00:00");
        // Building a DeepMap from a zip path reads the package and installs it, so the checks
        // below need no separate install step.
        DeepMap map = new DeepMap(context, zip.getPath());

        assertEquals("venue", map.projectName);
        assertTrue(map.isValid(context));
        assertTrue(map.isExist(context));
        assertTrue(new File(map.getInstalledPath(context), "config.json").isFile());
        assertEquals("config.json", map.getMapResourceConfig(context).getMapConfig());
        // This package's camera distance is 250, unlike the 400 of the bundled map, which shows
        // the value comes from the package's own map config.
        assertEquals(250.0, map.getMapConfig(context).camera_distance, 0);
        assertEquals(9.8, map.getMapConfig(context).getCameraTarget().getX(), 0);
        List<DeepMap> installed = DeepMap.getInstalledMaps(context);
        assertEquals(1, installed.size());
        assertEquals(map, installed.get(0));
    }

    @Test
    public void aPackageWithoutItsMapJsonIsNotInstalled() throws Exception {
        new DeepMap(context, MapPackages.zip(tmp.newFile("bare.zip"), "config.json", "{}").getPath());
        // Only a config.json is present, so the package is not counted among the installed maps.
        assertTrue(DeepMap.getInstalledMaps(context).isEmpty());
    }

    @Test
    public void readsTheBundledDefaultMap() {
        DeepMap map = DeepMap.getDefaultMap(context);
        assertEquals("venue", map.projectName);
        assertTrue(map.isValid(context));
        assertEquals(map, DeepMap.getAssetsDeepMap(context));
        // the second read comes from the stored copy
        assertEquals(map, DeepMap.getAssetsDeepMap(context));
        // The bundled map's version is recorded under MAP_ASSETS_VERSION in the MAPS_INSTALLED
        // preferences.
        assertTrue(context.getSharedPreferences(DeepMap.MAPS_INSTALLED, 0).contains(DeepMap.MAP_ASSETS_VERSION));
    }

    @Test
    public void storesAndReadsBackTheLatestAndInstalledMaps() {
        // A fresh context has no latest map and nothing installed.
        assertNull(DeepMap.getLatestDeepMap(context));
        assertTrue(DeepMap.getInstalledMaps(context).isEmpty());
        DeepMap map = DeepMap.getDefaultMap(context);
        assertTrue(map.installMap(context));
        // The configs are read here, before storing, so that the stored form contains them.
        map.getMapConfig(context);

        DeepMap.setLatestDeepMap(context, map);
        DeepMap latest = DeepMap.getLatestDeepMap(context);
        assertEquals(map, latest);
        // the configs survive the stored form
        assertEquals("map_config.json", latest.getMapResourceConfig(context).getMapConfig());
        assertEquals(400.0, latest.getMapConfig(context).camera_distance, 0);
        assertEquals(1, DeepMap.getInstalledMaps(context).size());

        // Once reset, the latest map reads back as null again.
        DeepMap.resetLatestDeepMap(context);
        assertNull(DeepMap.getLatestDeepMap(context));
    }
}
