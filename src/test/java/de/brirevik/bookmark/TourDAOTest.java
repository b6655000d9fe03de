/*
 * Exercises TourDAO's companion against the Robolectric app's stores. It covers local tours kept
 * by name, the one cached tour edited through bookmark objects, and tours kept per fair number,
 * including server, auto, changed and deleted lists. Points are built from type and legacy id
 * pairs and read back as "type:legacyId" strings, so one list comparison checks both content and
 * order. Before each test, the database helper and settings singletons are cleared.
 */
package de.brirevik.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.common.config.Config;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.PoiDAO;
import de.brirevik.datahub.dao.ProductDAO;
import de.brirevik.myvenue.model.AppEvent;

@RunWith(RobolectricTestRunner.class)
public class TourDAOTest {
    /**
     * Package prefix that points() adds to each point type and read() strips again.
     */
    private static final String DOMAIN = "com.prisaza.dm.dmvenue.domain.";
    private final Context context = RuntimeEnvironment.getApplication();
    private final TourDAO.Companion tours = TourDAO.Companion;

    @Before
    public void freshStores() {
        // Clearing these singletons makes each helper open again for this test's app, not the
        // previous one's.
        ReflectionHelpers.setStaticField(DmagOrmLiteSqliteHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(BookmarkDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Config.class, "settings", null);
    }

    private static List<TourPosition> points(String... typeAndLegacyId) {
        List<TourPosition> points = new ArrayList<>();
        // Pairs become positions by index i/2, for example ("Exhibitor","EX-1","Talk","EV-1")
        // gives positions 0 and 1. An odd-length argument throws on the missing legacy id.
        for (int i = 0; i < typeAndLegacyId.length; i += 2) points.add(new TourPosition(i / 2, DOMAIN + typeAndLegacyId[i], "", typeAndLegacyId[i + 1]));
        return points;
    }

    /** Each point as type:legacyId, or the tour names. */
    private static List<String> read(Tour tour) {
        List<String> read = new ArrayList<>();
        for (TourPosition p : tour.getPositions()) read.add(p.getType().replace(DOMAIN, "") + ":" + p.getLegacyId());
        return read;
    }

    private static List<String> names(Tour[] all) {
        List<String> names = new ArrayList<>();
        for (Tour tour : all) names.add(tour.getName());
        return names;
    }

    @Test
    public void localToursAreCreatedEditedAndDeleted() {
        // A new local tour gets "E-NORTH" as its start.
        assertEquals("E-NORTH", tours.createLocalTour(context, "Day 1").getStart());
        tours.updateLocalTourEntry(context, "Day 1", "E-WEST");
        tours.updateLocalTourPoints(context, "Day 1", points("Exhibitor", "EX-1", "Talk", "EV-1"));
        // Points are swapped before the rename. updateLocalTourName takes the new name first, so
        // "Day 1" becomes "Monday".
        tours.swapLocalTourPoints(context, "Day 1", 0, 1);
        tours.updateLocalTourName(context, "Monday", "Day 1");

        // Local tours can also be read under the fair number "local".
        Tour tour = tours.getTourByFairNumber(context, "Monday", "local");
        assertEquals("E-WEST", tour.getStart());
        assertEquals(Arrays.asList("Talk:EV-1", "Exhibitor:EX-1"), read(tour));
        assertNull(tours.getLocalTour(context, "Day 1"));
        assertEquals(Arrays.asList("Monday"), names(tours.getAllLocalTours(context)));

        // Deleting returns true, and the tour is gone both by name and by fair number "local".
        assertTrue(tours.deleteLocalTour(context, "Monday"));
        assertNull(tours.getLocalTour(context, "Monday"));
        assertEquals(0, tours.getAllToursByFairNumber(context, "local").length);
    }

    @Test
    public void aDeletedTourNameCanBeUsedAgain() {
        tours.createLocalTour(context, "Day 1");
        tours.deleteLocalTour(context, "Day 1");
        tours.createLocalTour(context, "Day 1");
        assertNotNull(tours.getLocalTour(context, "Day 1"));
    }

    @Test
    public void theCachedTourIsEditedAndSaved() {
        // The no-argument form creates the cached tour without a name.
        tours.createCachedTour();
        assertFalse(tours.hasCachedTourName());
        tours.createLocalTour(context, "Stored");
        // The third point has a type outside the known ones. The cached tour then holds only two
        // bookmarks, so that point is dropped.
        tours.updateLocalTourPoints(context, "Stored", points("Exhibitor", "EX-1", "Talk", "EV-3", "Unknown", "X"));
        tours.createCachedTour(context, tours.getLocalTour(context, "Stored"));
        // The stored tour's default start "E-NORTH" is expected to come back as the entrance named
        // "North entrance".
        assertEquals("North entrance", tours.getCachedTourEntrance().name);
        assertEquals("Stored", tours.getCachedTourName());

        List<BookmarkableDomainObject> points = new ArrayList<>(tours.getCachedTourBookmarks());
        assertEquals(2, points.size());
        DaoHandler content = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
        points.add(ProductDAO.instance(content).getProductByLegacyId("PR-4"));
        AppEvent own = new AppEvent();
        own._id = "A-1";
        points.add(own);
        tours.updateCachedTourPoints(points.toArray(new BookmarkableDomainObject[0]));
        // Before the swap the order is EX-1, EV-3, PR-4, A-1. Swapping 0 and 2 gives PR-4, EV-3,
        // EX-1, A-1, the order read back after saving.
        tours.swapCachedTourPoints(0, 2);
        tours.updateCachedTourStart(PoiDAO.instance(content).getEntranceByName("E-WEST"));
        assertFalse(tours.getCachedTourCalculateShortest());
        tours.updateCachedTourCalculateShortestRoute();
        assertTrue(tours.getCachedTourCalculateShortest());
        tours.saveCachedTour(context, "Edited");
        assertTrue(tours.hasCachedTourName());

        Tour saved = tours.getLocalTour(context, "Edited");
        assertEquals("E-WEST", saved.getStart());
        assertEquals(Arrays.asList("Product:PR-4", "Talk:EV-3", "Exhibitor:EX-1", "AppEvent:A-1"), read(saved));
        tours.createCachedTour(context, saved);
        // An AppEvent point returns as an AppEvent at the same index, with its id kept.
        assertEquals("A-1", ((AppEvent) tours.getCachedTourBookmarks().get(3))._id);
    }

    @Test
    public void aTourWithoutAStartGetsTheDefaultEntranceInItsOwnFile() {
        // A server tour with a null start gets "E-NORTH". It is stored under its fair number, not
        // among the local tours.
        tours.createTourFromServer(context, new Tour("Remote", null, "2027", points("Exhibitor", "EX-2")));
        Tour remote = tours.getTourByFairNumber(context, "Remote", "2027");
        assertEquals("E-NORTH", remote.getStart());
        assertEquals("2027", remote.getFairNumber());
        assertEquals(Arrays.asList("Exhibitor:EX-2"), read(remote));
        assertNull(tours.getLocalTour(context, "Remote"));
        // The auto tour is stored as a local tour, and its null start also becomes "E-NORTH".
        tours.putAutoTour(context, new Tour("Auto", null, "2027", points("Talk", "EV-1")));
        assertEquals("E-NORTH", tours.getLocalTour(context, "Auto").getStart());
    }

    @Test
    public void toursFromTheServerAndTheAutoTourAreListed() {
        tours.putAutoTour(context, new Tour("Auto", "E-WEST", "2027", points("Exhibitor", "EX-2")));
        tours.createLocalTourFromServer(context, new Tour("Shared", "E-NORTH", "2027", null));
        tours.createTourFromServer(context, new Tour("Remote", "E-NORTH", "2027", null));

        // The auto tour and the one made by createLocalTourFromServer are local. The server tour
        // is listed only under "2027".
        assertEquals(Arrays.asList("Auto", "Shared"), names(tours.getAllLocalTours(context)));
        assertTrue(tours.isLocalTour(tours.getLocalTour(context, "Auto")));
        // None of the local tours counts as changed, while the server tour under "2027" does.
        assertEquals(0, tours.getChangedLocalTours(context).length);
        assertEquals(Arrays.asList("Remote"), names(tours.getAllToursByFairNumber(context, "2027")));
        assertEquals(Arrays.asList("Remote"), names(tours.getChangedToursByFairNumber(context, "2027")));
        assertEquals("E-NORTH", tours.getTourByFairNumber(context, "Remote", "2027").getStart());

        tours.deleteLocalTour(context, "Shared");
        // A deleted local tour is listed as deleted, and the fair number's deleted list stays
        // empty.
        assertEquals(Arrays.asList("Shared"), names(tours.getDeletedLocalTours(context)));
        assertEquals(0, tours.getDeletedToursByFairNumber(context, "2027").length);

        // Each clear removes only its own store, so both are needed to empty everything.
        tours.clearAllLocalTours(context);
        tours.clearAllToursByFairNumber(context, "2027");
        assertNull(tours.getLocalTour(context, "Auto"));
        assertEquals(0, tours.getAllLocalTours(context).length + tours.getAllToursByFairNumber(context, "2027").length);
    }
}
