/*
 * Checks that each screen-tracking call of EcondaTrackingHelper becomes one page view in the
 * shared TrackingSession, with the expected content path and tour name. It also checks the fixed
 * properties that init adds and that toggle stops and restarts sending. The test first resets
 * static config and tracking state, then calls init, and only then makes the tracking calls. The
 * assertions read the session's pageViews list directly.
 */
package de.brirevik.econda;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import de.econda.droidtrack.TrackingPageView;
import de.econda.droidtrack.TrackingSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.brirevik.common.config.Config;

@RunWith(RobolectricTestRunner.class)
public class EcondaTrackingHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The pageViews list of the session that getInstance returns serves as the record of what was
     * sent; the field initializer runs before each test.
     */
    private final List<TrackingPageView> sent = TrackingSession.getInstance(context, "", true, 10).pageViews;

    @Test
    public void theScreensTrackingCallsReachTheSession() {
        // Nulling the static Config.settings field means init does not start from settings left
        // behind by an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(Config.class, "settings", null);
        // Tracking is switched off before init, and the calls below must still arrive, so the
        // expectations rely on init leaving tracking enabled.
        EcondaTrackingHelper.toggle(false, context);
        // The 42 passed here reappears as cmsid=build_42 in the property check further down.
        EcondaTrackingHelper.init(context, 42, true);
        // Clearing keeps only this test's views, so list index 0 matches the first call below and
        // index 22 matches the 23rd.
        sent.clear();
        EcondaTrackingHelper.trackExhibitor("alpha", "Alpha Machines");
        EcondaTrackingHelper.trackStartingPageMenu("tickets");
        EcondaTrackingHelper.trackMyMesseTourenActionSheet("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenNeu();
        EcondaTrackingHelper.trackMyMesseTourenActionSheetEdit("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenActionSheetName("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenActionSheetDelete("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenActionSheetClose("Day 1");
        EcondaTrackingHelper.trackKarteTourPrev("Day 1");
        EcondaTrackingHelper.trackKarteTourNext("Day 1");
        EcondaTrackingHelper.trackMapRoutingStartPosition();
        EcondaTrackingHelper.trackMapRoutingLongPress();
        EcondaTrackingHelper.trackMapRouting();
        EcondaTrackingHelper.trackMapBooth();
        EcondaTrackingHelper.trackMapRoutingActive();
        EcondaTrackingHelper.trackMyMesseTourenShortestAbort("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenShortestCalc("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenEditBack("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenEditTourPoints("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenEditTourPointsEmpty("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenEditShortest("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenEditStart("Day 1");
        EcondaTrackingHelper.trackMyMesseTourenEditOrder("Day 1");

        List<String> paths = new ArrayList<>();
        // Each entry is the content property, plus a space and the tourname when the view has one.
        // For example, trackMyMesseTourenActionSheet("Day 1") yields "mymesse/touren/actionsheet
        // Day 1". trackExhibitor has no tourname, so its id and name sit inside the content path
        // itself.
        for (TrackingPageView view : sent) paths.add(view.properties.get("content") + (view.properties.containsKey("tourname") ? " " + view.properties.get("tourname") : ""));
        assertEquals(Arrays.asList("detailseite/aussteller/alpha/Alpha Machines", "content/startseite/menu",
                "mymesse/touren/actionsheet Day 1", "mymesse/touren/neu", "mymesse/touren/actionsheet/bearbeiten Day 1",
                "mymesse/touren/actionsheet/name Day 1", "mymesse/touren/actionsheet/entfernen Day 1",
                "mymesse/touren/actionsheet/schliessen Day 1", "karte/tour/vorheriger Day 1", "karte/tour/naechtster Day 1",
                "karte/routing/start/gesucht", "karte/routing/start/longpress", "karte/routing", "karte/stand",
                "karte/routing/aktiv", "mymesse/touren/kuerzesteroute/abbrechen Day 1",
                "mymesse/touren/kuerzesteroute/berechnen Day 1", "mymesse/touren/bearbeiten/zurueck Day 1",
                "mymesse/touren/bearbeiten/tourpunkte Day 1", "mymesse/touren/bearbeiten/leer Day 1",
                "mymesse/touren/bearbeiten/kuerzesteroute Day 1", "mymesse/touren/bearbeiten/start Day 1",
                "mymesse/touren/bearbeiten/reihenfolge Day 1"), paths);
        // Index 1 is trackStartingPageMenu("tickets"): the argument lands in pageid rather than
        // content, next to the fixed properties from init. Because the assertion compares the
        // whole map string, it also fixes the key order.
        assertEquals("{langid=de, siteid=02027, intern=android, eventyear=2027, cmsid=build_42, content=content/startseite/menu, pageid=tickets}",
                sent.get(1).properties.toString());

        // After the 23 calls above, a disabled helper must drop trackMapBooth so the size stays
        // 23; once re-enabled, the same call adds the 24th view.
        EcondaTrackingHelper.toggle(false, context);
        EcondaTrackingHelper.trackMapBooth();
        assertEquals(23, sent.size());
        EcondaTrackingHelper.toggle(true, context);
        EcondaTrackingHelper.trackMapBooth();
        assertEquals(24, sent.size());
    }
}
