/*
 * Runs the app's update workers under Robolectric, with its HTTP requests for two host names
 * answered by local handlers registered in start. Each test starts from reset singletons and then
 * records three things: each request as a string (through logged), each RouterEvent route (through
 * onEvent), and a count of UpdateFinisherWorker.ACTION broadcasts. It then checks those records
 * along with database rows, stored settings and unpacked files. run enqueues a single worker and
 * waits through await, which alternates idling the main looper with polling WorkInfo states. The
 * CMS tests first write info.json and pages.zip through publish.
 */
package de.brirevik.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.j256.ormlite.table.TableUtils;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.common.config.Config;
import de.brirevik.data.dao.UpdateDAO;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.data.model.UpdateTaskSettings;
import de.brirevik.datahub.dao.DbMetaInfoDAO;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.dao.PoiDAO;
import de.brirevik.router.RouterEvent;
import de.brirevik.session.SharedPreferencesManager;
import de.brirevik.update.worker.UpdateCmsContentWorker;
import de.brirevik.update.worker.UpdateDatahubWorker;
import de.brirevik.update.worker.UpdateFinisherWorker;
import de.greenrobot.event.EventBus;
import fairservers.CmsServer;
import fairservers.ContentServer;
import fairservers.FairServers;

/** The update jobs, run by the app's WorkManager against the content and CMS servers' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * datahub.json carries this version, so a first load stores it; changes stamped after it
     * (VERSION + 60000) count as new and one stamped VERSION - 1 does not.
     */
    private static final long VERSION = 1800000000000L; // the sample content's
    /**
     * CmsServer serves from this folder, and publish writes into its cms subfolder, which is why
     * CMS requests log as "/cms/...". The folder is new for each test.
     */
    @Rule
    public TemporaryFolder cmsFolder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because entries come from HTTP handlers and event delivery, which may run off
     * the test thread.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> routes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Incremented in onReceive; LocalBroadcastManager delivers on the main looper, which await
     * idles.
     */
    private int broadcasts;
    private ContentServer content;
    private FairServers servers;
    private SharedPreferencesManager prefs;

    @Before
    public void start() throws Exception {
        // Static singletons outlive a test, so they are cleared and rebuilt against this test's
        // application.
        ReflectionHelpers.setStaticField(DmagOrmLiteSqliteHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Config.class, "settings", null);
        // UpdateDAO's instance is kept, so its caches are cleared instead to avoid reading a
        // previous test's settings.
        UpdateDAO.instance(context).clearCaches();
        prefs = SharedPreferencesManager.getInstance(context);
        // The path is relative to the working directory, so the tests must run from the module
        // folder.
        content = new ContentServer(new File("src/main/assets/datahub.json"));
        // Both hosts are wrapped in logged, so every request that reaches either handler lands in
        // requests.
        servers = new FairServers().host("content.fair.test", logged("content", content))
                .host("cms.fair.test", logged("cms", new CmsServer(cmsFolder.getRoot()))).useAsProxy();
        // EventBus calls onEvent by name on registered objects; stop unregisters, so an old test
        // instance never collects later routes.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(UpdateFinisherWorker.ACTION));
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        servers.close();
    }

    public void onEvent(RouterEvent event) {
        routes.add(event.getRoute());
    }

    /** Records each request as "server query-or-path", with " updating" while the flag is set. */
    private HttpHandler logged(String server, HttpHandler handler) {
        // With query "lang=de&since=1800000000000" and the flag set, the entry is "content
        // lang=de&since=1800000000000 updating"; with no query the path is used, as in "cms
        // /cms/info.json".
        return exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The flag is read when the request arrives, so each entry shows whether the update
            // state was on at that moment.
            requests.add(server + " " + (query != null ? query : exchange.getRequestURI().getPath()) + (prefs.getIsUpdating() ? " updating" : ""));
            // Logging happens before handling, so a request is recorded even when its handler
            // fails.
            handler.handle(exchange);
        };
    }

    /** Waits, running the main thread's tasks, until `finished` of the works have finished. */
    private List<WorkInfo> await(Callable<List<WorkInfo>> works, int finished) throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds of waiting, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Tasks posted to the main looper, such as broadcasts, run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = works.call();
            // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so a failed work also ends
            // the wait; run checks for success separately.
            if (infos.stream().filter(info -> info.getState().isFinished()).count() >= finished) {
                // Idled once more so that whatever the last work posted on finishing, such as the
                // finisher broadcast, runs before the assertions.
                shadowOf(Looper.getMainLooper()).idle();
                return infos;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the work did not finish");
    }

    private List<WorkInfo> tagged(Class<?> worker) throws Exception {
        // WorkManager tags each request with its worker's class name, so this also finds work the
        // app enqueued itself.
        return WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get();
    }

    private WorkInfo run(Class<? extends ListenableWorker> worker) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(context).enqueue(request);
        WorkInfo info = await(() -> Collections.singletonList(WorkManager.getInstance(context).getWorkInfoById(request.getId()).get()), 1).get(0);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        return info;
    }

    private DaoHandler db() {
        return DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
    }

    @Test
    public void firstContentLoadFillsAnEmptyDatabase() throws Exception {
        // Every table is emptied, so the worker finds no local version and downloads everything.
        for (Class<?> table : DmagOrmLiteSqliteHelper.TABLES) TableUtils.clearTable(DmagOrmLiteSqliteHelper.instance(context).getConnectionSource(), table);
        run(UpdateDatahubWorker.class);

        // The version check comes before the updating flag is set, and the download, which has no
        // since parameter, comes while it is set.
        assertEquals(Arrays.asList("content version", "content lang=de updating"), requests);
        assertEquals("Alpha Machines", ExhibitorDAO.instance(db()).getExhibitorByLegacyId("EX-1").name);
        assertEquals("Opening tour", EventDAO.instance(db()).getEventByLegacyId("EV-1").name);
        assertNotNull(PoiDAO.instance(db()).getEntranceByName("E-NORTH"));
        assertEquals(VERSION, DbMetaInfoDAO.instance(db()).getDbMetaInfo().mDBVersion);
    }

    @Test
    public void contentUpdateAppliesOnlyTheChangesSinceTheLocalVersion() throws Exception {
        long changed = VERSION + 60000;
        content.put("Exhibitor", "{\"_id\": 5, \"legacyID\": \"EX-5\", \"name\": \"Epsilon Wood\"}", changed);
        content.put("Exhibitor", "{\"_id\": 2, \"legacyID\": \"EX-2\", \"name\": \"Beta Tools Ltd\"}", changed);
        content.delete("Exhibitor", 3, changed);
        // Older than the local version, so the since query leaves it out and EX-4 keeps its sample
        // name, Delta Systems.
        content.put("Exhibitor", "{\"_id\": 4, \"legacyID\": \"EX-4\", \"name\": \"Older change\"}", VERSION - 1);
        run(UpdateDatahubWorker.class);

        // since is the local version, so only changes stamped after it are fetched.
        assertEquals(Arrays.asList("content version", "content lang=de&since=" + VERSION + " updating"), requests);
        ExhibitorDAO exhibitors = ExhibitorDAO.instance(db());
        assertEquals("Epsilon Wood", exhibitors.getExhibitorByLegacyId("EX-5").name);
        assertEquals("Beta Tools Ltd", exhibitors.getExhibitorByLegacyId("EX-2").name);
        assertNull(exhibitors.getExhibitorByLegacyId("EX-3"));
        assertEquals("Delta Systems", exhibitors.getExhibitorByLegacyId("EX-4").name);
        // The stored version moves to the newest applied change, not to the request time.
        assertEquals(changed, DbMetaInfoDAO.instance(db()).getDbMetaInfo().mDBVersion);
        // Running the datahub worker alone still posts one "update" route, clears the flag and
        // sends one finisher broadcast.
        assertEquals(Arrays.asList("update"), routes);
        assertFalse(prefs.getIsUpdating());
        assertEquals(1, broadcasts);
    }

    @Test
    public void aFailedContentDownloadEndsTheUpdatingState() throws Exception {
        content.put("Exhibitor", "{\"_id\": 5, \"legacyID\": \"EX-5\", \"name\": \"Epsilon Wood\"}", VERSION + 60000);
        // Replaces the logging handler: the version query is still answered, but the download
        // (query starting with "lang") gets a 404. Requests are no longer recorded.
        servers.host("content.fair.test", exchange -> {
            if (exchange.getRequestURI().getQuery().startsWith("lang")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else content.handle(exchange);
        });
        OneTimeWorkRequest request = OneTimeWorkRequest.from(UpdateDatahubWorker.class);
        WorkManager.getInstance(context).enqueue(request);
        // Waits for any finished state instead of calling run, because this work need not succeed.
        await(() -> Collections.singletonList(WorkManager.getInstance(context).getWorkInfoById(request.getId()).get()), 1);

        // A failed download still ends with the route, a cleared flag and exactly one broadcast.
        assertEquals(Arrays.asList("update"), routes);
        assertFalse(prefs.getIsUpdating());
        assertEquals(1, broadcasts);
    }

    @Test
    public void nothingIsDownloadedWhenTheServerIsNotNewer() throws Exception {
        // The tables are not cleared here, and the assertions expect the opened database to
        // already hold the server's version.
        run(UpdateDatahubWorker.class);

        assertEquals(Arrays.asList("content version"), requests);
        // Neither term can be negative, so a zero sum means no route and no broadcast.
        assertEquals(0, routes.size() + broadcasts);
    }

    /**
     * Publishes a one-page CMS state stamped with time, formatted in UTC; for example, 0 gives
     * "1970-01-01T00:00:00.000Z".
     */
    private Date publish(long time) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date published = new Date(time);
        File cms = new File(cmsFolder.getRoot(), "cms");
        // mkdirs returns false when the folder exists, which is ignored so that publish can be
        // called again.
        cms.mkdirs();
        Files.write(new File(cms, "info.json").toPath(), ("{\"lastPublished\": \"" + iso.format(published) + "\"}").getBytes(StandardCharsets.UTF_8));
        // Closing the stream writes the zip's directory; putNextEntry closes the previous entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cms, "pages.zip")))) {
            zip.putNextEntry(new ZipEntry("content.json"));
            zip.write("{\"pages\": [{\"id\": \"imprint\", \"baseUrl\": \"imprint.html\"}]}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("imprint.html"));
            zip.write("<h1>Imprint</h1>".getBytes(StandardCharsets.UTF_8));
        }
        return published;
    }

    @Test
    public void newerCmsPagesAreUnpackedAndOlderOnesLeftAlone() throws Exception {
        // A day ahead of now, so it is newer than anything stored.
        Date published = publish(System.currentTimeMillis() + 86400000L);
        assertTrue(run(UpdateCmsContentWorker.class).getOutputData().getBoolean("cms_needed_update", false));

        File external = context.getExternalFilesDir(null);
        assertEquals("<h1>Imprint</h1>", new String(Files.readAllBytes(new File(external, "staticcontent/imprint.html").toPath()), StandardCharsets.UTF_8));
        // The downloaded archive must be gone once it is unpacked.
        assertFalse(new File(external, "cachedb/pages.zip").exists());
        UpdateTaskSettings settings = UpdateDAO.instance(context).getUpdateTaskSettings("update_cms");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(published), settings.version);
        assertEquals(Uri.fromFile(external).toString(), settings.baseUrl);
        assertNotNull(UpdateDAO.instance(context).getStaticPageById("imprint"));

        // A minute older than what is stored: the worker must report no update, keep the version
        // and fetch only info.json.
        publish(published.getTime() - 60000);
        assertFalse(run(UpdateCmsContentWorker.class).getOutputData().getBoolean("cms_needed_update", true));
        assertEquals(settings.version, UpdateDAO.instance(context).getUpdateTaskSettings("update_cms").version);
        // No entry says "updating" because this test never sets the flag.
        assertEquals(Arrays.asList("cms /cms/info.json", "cms /cms/pages.zip", "cms /cms/info.json"), requests);
    }

    @Test
    public void cmsPagesThatCannotBeUnpackedAreDownloadedAgain() throws Exception {
        Date published = publish(System.currentTimeMillis() + 86400000L);
        // Without the archive the first run cannot unpack, yet it must still succeed.
        assertTrue(new File(cmsFolder.getRoot(), "cms/pages.zip").delete());
        run(UpdateCmsContentWorker.class);
        publish(published.getTime());
        // Same publish time as before, so needing an update again shows the failed run did not
        // store the version.
        assertTrue(run(UpdateCmsContentWorker.class).getOutputData().getBoolean("cms_needed_update", false));
        File page = new File(context.getExternalFilesDir(null), "staticcontent/imprint.html");
        assertEquals("<h1>Imprint</h1>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theChainRunsContentCmsAndFinisherInOrderAndTheSchedulerRepeatsIt() throws Exception {
        // Publishing time 0 and having the server not newer mean neither worker downloads
        // anything, so only the two checks are logged.
        publish(0);
        prefs.setIsUpdating(true);
        long before = System.currentTimeMillis();
        UpdateWorkManager.Companion.downloadAndInstallUpdatesInBackground(context, null);
        // The finisher is the last work of the chain, so waiting for it waits for the whole chain.
        await(() -> tagged(UpdateFinisherWorker.class), 1);

        assertEquals(Arrays.asList("content version updating", "cms /cms/info.json updating"), requests);
        for (Class<?> worker : Arrays.asList(UpdateDatahubWorker.class, UpdateCmsContentWorker.class, UpdateFinisherWorker.class)) {
            assertEquals(WorkInfo.State.SUCCEEDED, tagged(worker).get(0).getState());
        }
        // The finisher stores the time of the update and clears the flag.
        assertTrue(prefs.getLastUpdateTimestamp() >= before);
        assertFalse(prefs.getIsUpdating());
        assertEquals(1, broadcasts);

        UpdateScheduler.Companion.start(context);
        // Two starts must leave exactly one scheduler work, still ENQUEUED, while the chain's
        // finisher runs a second time.
        UpdateScheduler.Companion.start(context);
        await(() -> tagged(UpdateFinisherWorker.class), 2);
        List<WorkInfo> scheduled = tagged(UpdateScheduler.class);
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());
    }
}
