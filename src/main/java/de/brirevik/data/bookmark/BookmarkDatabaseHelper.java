/*
 * Opens the bookmark database through one process-wide helper and creates its Bookmark table when
 * the file is first made. Callers get the helper from instance() and then its DaoHandler, which is
 * bound to this helper and so reaches bookmarks.db.
 */
package de.brirevik.data.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.DaoHandler;

/** The user's bookmark database (bookmarks.db), kept apart from the fair content. */
public class BookmarkDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static BookmarkDatabaseHelper instance;
    private final DaoHandler daoHandler = new DaoHandler(this);

    private BookmarkDatabaseHelper(Context context) {
        // Schema version 1: onCreate runs only when bookmarks.db does not yet exist, and onUpgrade
        // only if this number rises.
        super(context, "bookmarks.db", null, 1);
    }

    public static synchronized BookmarkDatabaseHelper instance(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        if (instance == null) instance = new BookmarkDatabaseHelper(context.getApplicationContext());
        return instance;
    }

    public DaoHandler getDaoHandler() {
        return daoHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        DaoHandler.sql(() -> TableUtils.createTable(connectionSource, Bookmark.class));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
