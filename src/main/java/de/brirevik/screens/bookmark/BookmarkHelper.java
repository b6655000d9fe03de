package de.brirevik.screens.bookmark;

import android.content.Context;

import de.brirevik.api.model.Bookmarkable;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.myvenue.dao.BookmarkDAO;

/** Bookmarks from the screens' bookmark icons. */
public class BookmarkHelper {

    /** Adds or removes the object's bookmark in the bookmark database; mode names the calling screen. */
    public static Bookmarkable toggleBookmark(int mode, Context context, Bookmarkable bookmarkable) {
        return BookmarkDAO.instance(BookmarkDatabaseHelper.instance(context).getDaoHandler()).toggleBookmark(bookmarkable);
    }
}
