/*
 * Checks MapDownloader and DeepMap's update calls against a local MapServer that serves a folder
 * tree built in the temporary folder. Setup writes a maps.json listing one version of one project
 * and two versions of another, packs only the newer of those versions as a zip, and writes a
 * customer_projects.json that includes an unnamed entry and one with an unparseable timestamp. The
 * tests list maps and projects, compare creation dates to find updates, download and install zips,
 * and poll the main looper until asynchronous delegate and callback calls have arrived.
 */
package com.prisaza.dm.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mapserver.MapServer;

@RunWith(RobolectricTestRunner.class)
public class MapDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File live;
    private MapServer server;

    @Before
    public void startServer() throws IOException {
        // Server paths take the form customer/instance under map/v2, which is also the shape of
        // the remote path checked below.
        live = new File(tmp.getRoot(), "map/v2/fair/live");
        assertTrue(live.mkdirs());
        write(new File(live, "maps.json"), "{\"instance\":\"live\",\"customer_name\":\"fair\",\"maps\":["
                + "{\"project_name\":\"hall\",\"versions\":[{\"map_updated\":\"2026-10-01T10:00:00\",\"map_file\":\"hall.zip\",\"map_size\":1}]},"
                + "{\"project_name\":\"venue\",\"versions\":["
                + "{\"map_updated\":\"2026-07-01T10:00:00\",\"map_comment\":\"old\",\"map_file\":\"venue-1.zip\",\"map_size\":1},"
                + "{\"map_updated\":\"2026-09-01T10:00:00\",\"map_comment\":\"new\",\"map_file\":\"venue-2.zip\",\"map_size\":1}]}]}");
        // hall.zip and venue-1.zip are listed but never written, so any download of them fails.
        MapPackages.mapPackage(new File(live, "venue-2.zip"), "venue-2.zip", "2026-09-01T10:00:00");
        // customer_projects.json sits one level up, in the customer folder, beside the instance
        // folders.
        write(new File(live.getParentFile(), "customer_projects.json"), "{\"projects_live\":["
                + "{\"name\":\"venue\",\"last_updated\":\"2026-09-01T10:00:00\"},{\"name\":\"\",\"last_updated\":\"2026-09-01T10:00:00\"}],"
                + "\"projects_testing\":[{\"name\":\"draft\",\"last_updated\":\"2026-09-02T10:00:00\"},{\"name\":\"bad\",\"last_updated\":\"soon\"}]}");
        // The server is created over the whole temporary root and closed after each test.
        server = new MapServer(tmp.getRoot()).useAsProxy();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void listsTheServersMapsAndAProjectsMaps() {
        MapDownloader downloader = new MapDownloader(context, "fair", true);
        List<DeepMap> maps = downloader.fetchAvailableMaps();
        // The three maps are hall's one version and venue's two, with the newer venue version
        // listed third.
        assertEquals(3, maps.size());
        assertEquals("fair/live/venue-2.zip", maps.get(2).getRemotePath());
        assertTrue(maps.get(2).isLive);
        assertEquals(2, downloader.getAvailableMaps("venue").size());
        // An empty project name matches every listed map.
        assertEquals(3, downloader.getAvailableMaps("").size());
        // An unknown customer gives null rather than an empty list.
        assertNull(new MapDownloader(context, "nobody", true).fetchAvailableMaps());
    }

    @Test
    public void findsANewerMap() throws Exception {
        DeepMap installed = DeepMap.getDefaultMap(context);
        MapDownloader downloader = new MapDownloader(context, "fair", true);
        DeepMap newer = downloader.checkForUpdate(installed);
        assertEquals("venue-2.zip", newer.fileName);

        // When the installed map is 90 days newer than the server's newest, checkForUpdate hands
        // back the same installed instance.
        installed.creationDate = newer.creationDate + 1000L * 3600 * 24 * 90;
        assertSame(installed, downloader.checkForUpdate(installed));

        installed.creationDate = 0;
        DeepMap.setLatestDeepMap(context, installed);
        final List<Object> result = new ArrayList<>();
        // The callback arrives asynchronously, so the loop below idles the main looper for up to
        // 500 × 10 ms until it has run.
        DeepMap.checkForMapUpdate(context, (available, map) -> { result.add(available); result.add(map); });
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, result.get(0));
        // With creationDate 0 the asynchronous check reports an update and hands over venue-1.zip.
        assertEquals("venue-1.zip", ((DeepMap) result.get(1)).fileName);
    }

    @Test
    public void downloadsAndInstallsAMap() throws Exception {
        // A successful install also makes the map the latest one and keeps its zip in the map
        // files folder.
        assertTrue(MapDownloader.downloadAndInstallMap(context, pick("venue-2.zip")));
        DeepMap latest = DeepMap.getLatestDeepMap(context);
        assertEquals("venue-2.zip", latest.fileName);
        assertTrue(latest.isExist(context));
        assertTrue(new File(DeepMap.getMapFilesPath(context), "venue-2.zip").isFile());

        // This overload takes a base URL of its own and still succeeds against the same server.
        assertTrue(MapDownloader.downloadAndInstallMap(context, "http://update.maps.example/map/v2/", pick("venue-2.zip")));
        try {
            // hall.zip is listed but absent on the server, so the download throws an IOException.
            MapDownloader.downloadAndInstallMap(context, pick("hall.zip"));
            throw new AssertionError("a missing zip must fail");
        } catch (IOException expected) {
        }
    }

    @Test
    public void installsTheUpdateOfTheLatestMapWithItsDelegate() throws Exception {
        DeepMap.setLatestDeepMap(context, DeepMap.getDefaultMap(context));
        final List<String> calls = new ArrayList<>();
        DeepMap.MapInstallDelegate delegate = new DeepMap.MapInstallDelegate() {
            public void onStart(DeepMap map) { calls.add("start " + map.fileName); }
            public void onFinish(DeepMap map) { calls.add("finish " + map.fileName); }
            public void onFailed(String error) { calls.add("failed"); }
        };
        // With no map given, the update for the stored latest map is found and installed
        // synchronously, and start and finish are both called for venue-2.zip.
        DeepMap.installMapUpdateSync(context, delegate);
        assertEquals("[start venue-2.zip, finish venue-2.zip]", calls.toString());

        calls.clear();
        DeepMap.installMapUpdateSync(context, pick("hall.zip"), delegate);
        // A failed download still calls onStart first, then onFailed instead of onFinish.
        assertEquals("[start hall.zip, failed]", calls.toString());

        calls.clear();
        DeepMap.installMapUpdate(context, pick("venue-2.zip"), delegate);
        for (int i = 0; i < 500 && calls.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[start venue-2.zip, finish venue-2.zip]", calls.toString());
        assertEquals("venue-2.zip", DeepMap.getLatestDeepMap(context).fileName);
    }

    /**
     * Tags a call made off the main looper, so the sorted list of calls proves where each one was
     * delivered.
     */
    private static String onMain(String call) {
        return Looper.myLooper() == Looper.getMainLooper() ? call : call + " off main";
    }

    @Test
    public void answersOnTheMainLooperAlsoToAThreadWithoutOne() throws Exception {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final DeepMap.MapInstallDelegate delegate = new DeepMap.MapInstallDelegate() {
            public void onStart(DeepMap map) { calls.add(onMain("start")); }
            public void onFinish(DeepMap map) { calls.add(onMain("finish")); }
            public void onFailed(String error) { calls.add(onMain("failed")); }
        };
        // no latest map stored yet
        DeepMap.installMapUpdate(context, delegate);
        // With nothing stored, onFailed has already been called by the time installMapUpdate
        // returns, and on the main looper.
        assertEquals("[failed]", calls.toString());

        calls.clear();
        DeepMap.setLatestDeepMap(context, DeepMap.getDefaultMap(context));
        final DeepMap hall = pick("hall.zip");
        // The caller thread has no looper of its own; both answers still have to reach the main
        // looper.
        Thread caller = new Thread(() -> {
            DeepMap.checkForMapUpdate(context, (available, map) -> calls.add(onMain("update " + map.fileName)));
            DeepMap.installMapUpdate(context, hall, delegate);
        });
        caller.start();
        caller.join();
        for (int i = 0; i < 500 && calls.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The callback and the delegate calls run on separate paths, so they are sorted before
        // comparing and their order is not relied on.
        Collections.sort(calls);
        // All three entries lack the off-main tag, and the hall install ends in failure.
        assertEquals("[failed, start, update venue-2.zip]", calls.toString());
    }

    @Test
    public void listsACustomersValidProjects() {
        List<DeepMap.DeepMapProject> projects = MapDownloader.getProjectsForCustomer(context, "fair");
        // The unnamed live entry and the testing entry with an unparseable timestamp are dropped,
        // which leaves venue and draft.
        assertEquals(2, projects.size());
        // toString starts with the customer, the project name and the instance.
        assertTrue(projects.get(0).toString().startsWith("fair venue live "));
        assertTrue(projects.get(1).toString().startsWith("fair draft testing "));
        // Unlike fetchAvailableMaps, an unknown customer gives an empty list here.
        assertTrue(MapDownloader.getProjectsForCustomer(context, "nobody").isEmpty());
    }

    /**
     * Fetches a fresh list from the server on each call and returns the first map with a matching
     * fileName; otherwise it fails with that name.
     */
    private DeepMap pick(String file) {
        for (DeepMap map : new MapDownloader(context, "fair", true).fetchAvailableMaps()) {
            if (file.equals(map.fileName)) return map;
        }
        throw new AssertionError(file);
    }
}
