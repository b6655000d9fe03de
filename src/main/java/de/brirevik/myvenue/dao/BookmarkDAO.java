package de.brirevik.myvenue.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.Bookmarkable;
import de.brirevik.api.model.DaoHandler;

/** Reads and writes the bookmarks of the bookmark database; a bookmark is found by type and id. */
public class BookmarkDAO {
    private final Dao<Bookmark, Object> dao;

    private BookmarkDAO(DaoHandler daoHandler) {
        dao = daoHandler.getDao(Bookmark.class);
    }

    public static BookmarkDAO instance(DaoHandler daoHandler) {
        return new BookmarkDAO(daoHandler);
    }

    /** Gives the object its stored bookmark, or null when it has none. */
    public void initBookmark(Bookmarkable bookmarkable) {
        bookmarkable.setBookmark(find(bookmarkable));
    }

    /** Status "ADDED" becomes "REMOVED" and anything else "ADDED"; stored at once. */
    public Bookmarkable toggleBookmark(Bookmarkable bookmarkable) {
        Bookmark bookmark = findOrNew(bookmarkable);
        bookmark.status = Bookmark.ADDED.equals(bookmark.status) ? Bookmark.REMOVED : Bookmark.ADDED;
        return save(bookmarkable, bookmark);
    }

    /** Flips the visited mark and stores it at once. */
    public Bookmarkable toggleVisitedSetVisitedInstantly(Bookmarkable bookmarkable) {
        Bookmark bookmark = findOrNew(bookmarkable);
        bookmark.visited = !bookmark.visited;
        return save(bookmarkable, bookmark);
    }

    private Bookmark find(Bookmarkable bookmarkable) {
        return DaoHandler.sql(() -> dao.queryBuilder().where()
                .eq("type", new SelectArg(bookmarkable.getBookmarkType())).and()
                .eq("objectId", new SelectArg(bookmarkable.getBookmarkId())).queryForFirst());
    }

    private Bookmark findOrNew(Bookmarkable bookmarkable) {
        Bookmark bookmark = find(bookmarkable);
        if (bookmark == null) {
            bookmark = new Bookmark();
            bookmark.type = bookmarkable.getBookmarkType();
            bookmark.objectId = bookmarkable.getBookmarkId();
            bookmark.status = Bookmark.REMOVED;
        }
        return bookmark;
    }

    private Bookmarkable save(Bookmarkable bookmarkable, Bookmark bookmark) {
        DaoHandler.sql(() -> dao.createOrUpdate(bookmark));
        bookmarkable.setBookmark(bookmark);
        return bookmarkable;
    }
}
