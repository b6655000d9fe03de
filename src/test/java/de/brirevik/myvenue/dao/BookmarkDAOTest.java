/*
 * Checks that an exhibitor's bookmark, toggled and marked visited, survives closing and reopening
 * the bookmark database. Both database helpers are static singletons, so the test nulls their
 * instance fields to force fresh helpers. Each round calls reopened(), loads exhibitor 1 and calls
 * initBookmark in that order. initBookmark fills the exhibitor's bookmark from the bookmark store,
 * which is null until something is saved.
 */
package de.brirevik.myvenue.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.model.Exhibitor;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDAOTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Nulling the helper's static instance makes BookmarkDatabaseHelper.instance build a new
     * helper, so the DAO works on a newly opened database rather than the previous object.
     */
    private BookmarkDAO reopened() {
        ReflectionHelpers.setStaticField(BookmarkDatabaseHelper.class, "instance", null);
        return BookmarkDAO.instance(BookmarkDatabaseHelper.instance(context).getDaoHandler());
    }

    /**
     * A new Exhibitor object is loaded each time, so any bookmark seen after reopening must come
     * from the store and not from state left on an earlier object.
     */
    private Exhibitor exhibitor() {
        return ExhibitorDAO.instance(DmagOrmLiteSqliteHelper.instance(context).getDaoHandler()).getExhibitor(1L);
    }

    @Test
    public void aBookmarkIsToggledMarkedVisitedAndKept() {
        // Resetting the data helper means exhibitor 1 is read through a helper created for this
        // test's context.
        ReflectionHelpers.setStaticField(DmagOrmLiteSqliteHelper.class, "instance", null);
        BookmarkDAO bookmarks = reopened();
        Exhibitor exhibitor = exhibitor();
        bookmarks.initBookmark(exhibitor);
        // Before any toggle, exhibitor 1 has no stored bookmark, so initBookmark leaves the field
        // null.
        assertNull(exhibitor.getBookmark());
        bookmarks.toggleBookmark(exhibitor);
        bookmarks.toggleVisitedSetVisitedInstantly(exhibitor);
        // Closing before reopening makes the second round read what was written, not what a
        // still-open helper holds.
        BookmarkDatabaseHelper.instance(context).close();

        bookmarks = reopened();
        exhibitor = exhibitor();
        bookmarks.initBookmark(exhibitor);
        assertEquals("ADDED", exhibitor.getBookmark().status);
        assertTrue(exhibitor.getBookmark().visited);
        // A second toggle flips the stored ADDED status to REMOVED; toggleBookmark returns the
        // updated object, which is cast back to Exhibitor.
        assertEquals("REMOVED", ((Exhibitor) bookmarks.toggleBookmark(exhibitor)).getBookmark().status);
    }
}
