/*
 * load runs on an AsyncTask, and its result reaches the listener on the main thread. load reads
 * the bookmarks with status ADDED, narrowed to the given types, and looks up each one's booth in
 * the content database: exhibitors through boothID and talks through geoID. Booths are grouped by
 * Bookmark.getTypeAsNumber, so exhibitor booths land under 1 and talk booths under 2.
 */
package de.brirevik.async;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.PoiAreaMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads in the background the booths of the user's bookmarked exhibitors and events (talks) of the
 * given bookmark types (all types when none are given), by bookmark type number.
 */
public class BookmarkListAsyncManager {
    public interface OnLoadFinishedListener {
        void onLoadFinished(HashMap<Integer, List<PoiAreaMapping>> bookmarkableBooths);
    }

    private AsyncTask<Void, Void, HashMap<Integer, List<PoiAreaMapping>>> task;

    public void start(Context context, final ArrayList<String> types, final OnLoadFinishedListener listener) {
        // The task holds the application context, not the caller's, because the task can outlive
        // the calling screen.
        final Context app = context.getApplicationContext();
        // Each start replaces task, so isRunning and stop only see the latest one.
        task = new AsyncTask<Void, Void, HashMap<Integer, List<PoiAreaMapping>>>() {
            @Override
            protected HashMap<Integer, List<PoiAreaMapping>> doInBackground(Void... voids) {
                return load(app, types);
            }

            @Override
            protected void onPostExecute(HashMap<Integer, List<PoiAreaMapping>> result) {
                // AsyncTask skips onPostExecute once the task is cancelled, so a stopped load
                // never reaches the listener.
                if (listener != null) listener.onLoadFinished(result);
            }
        };
        task.execute();
    }

    public boolean isRunning() {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled();
    }

    public void stop() {
        // Passing false lets a running query finish, and only the delivery of its result is
        // suppressed.
        if (task != null) task.cancel(false);
    }

    private static HashMap<Integer, List<PoiAreaMapping>> load(Context context, ArrayList<String> types) {
        final Dao<Bookmark, Object> bookmarks = BookmarkDatabaseHelper.instance(context).getDaoHandler().getDao(Bookmark.class);
        DaoHandler content = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
        PoiAreaMappingDAO booths = PoiAreaMappingDAO.instance(content);
        List<Bookmark> added = DaoHandler.sql(() -> {
            Where<Bookmark, Object> where = bookmarks.queryBuilder().where().eq("status", new SelectArg(Bookmark.ADDED));
            // An empty types list adds no type condition, so every ADDED bookmark is loaded.
            if (!types.isEmpty()) where.and().in("type", types.toArray());
            return where.query();
        });
        HashMap<Integer, List<PoiAreaMapping>> result = new HashMap<>();
        for (Bookmark bookmark : added) {
            PoiAreaMapping booth = null;
            if ("com.prisaza.dm.dmvenue.domain.Exhibitor".equals(bookmark.type)) {
                Exhibitor exhibitor = ExhibitorDAO.instance(content).getExhibitorByLegacyId(bookmark.objectId);
                if (exhibitor != null && exhibitor.boothID != null) booth = booths.getBooth(exhibitor.boothID);
            } else if ("com.prisaza.dm.dmvenue.domain.Talk".equals(bookmark.type)) {
                Event event = EventDAO.instance(content).getEventByLegacyId(bookmark.objectId);
                if (event != null && event.geoID != null) booth = booths.getBooth(event.geoID.longValue());
            }
            // A bookmark is dropped when its object, its booth, or any lookup for its type is
            // missing.
            if (booth == null) continue;
            int type = Bookmark.getTypeAsNumber(bookmark.type);
            // A type number gets a list only when its first booth is found, so a type without
            // booths has no key.
            if (!result.containsKey(type)) result.put(type, new ArrayList<PoiAreaMapping>());
            result.get(type).add(booth);
        }
        return result;
    }
}
