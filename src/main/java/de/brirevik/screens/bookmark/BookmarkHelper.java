package de.brirevik.screens.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.brirevik.app.R;
import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.Bookmarkable;
import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.myvenue.dao.BookmarkDAO;

/** Bookmarks from the screens' bookmark icons. */
public class BookmarkHelper {

    /** Adds or removes the object's bookmark in the bookmark database; mode names the calling screen. */
    public static Bookmarkable toggleBookmark(int mode, Context context, Bookmarkable bookmarkable) {
        return BookmarkDAO.instance(BookmarkDatabaseHelper.instance(context).getDaoHandler()).toggleBookmark(bookmarkable);
    }

    /**
     * Reads the object's bookmark from the bookmark database and shows it on the icon (filled when
     * bookmarked); a tap on the icon toggles the bookmark.
     */
    public static void setBookmarkIcon(int type, final TextView icon, final BookmarkableDomainObject object, boolean force, final Context context) {
        final BookmarkDAO dao = BookmarkDAO.instance(BookmarkDatabaseHelper.instance(context).getDaoHandler());
        dao.initBookmark(object);
        showIcon(icon, object);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dao.toggleBookmark(object);
                showIcon(icon, object);
            }
        });
    }

    private static void showIcon(TextView icon, BookmarkableDomainObject object) {
        Bookmark bookmark = object.getBookmark();
        boolean added = bookmark != null && Bookmark.ADDED.equals(bookmark.status);
        icon.setText(added ? R.string.bookmark_icon_active : R.string.bookmark_icon_inactive);
        icon.setSelected(added);
    }
}
