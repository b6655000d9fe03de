/*
 * Keeps the ids of the attendees the user marked in the networking database's mark table, one row
 * per id. exists, add and remove serve a single toggle, and replaceAll lets the sync overwrite the
 * set with the server's list.
 */
package de.brirevik.networking.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.networking.db.NetworkingMark;
import de.brirevik.networking.db.NetworkingOrmLiteSqliteHelper;

/** The attendees the user has marked as favourites, by their ids, as kept on this device. */
public class LocalMarkService {
    private final Dao<NetworkingMark, Long> dao;

    /**
     * Public so a Dao can be passed in directly; instance takes it from the shared helper.
     */
    public LocalMarkService(Dao<NetworkingMark, Long> dao) {
        this.dao = dao;
    }

    public static LocalMarkService instance(Context context) {
        return new LocalMarkService(NetworkingOrmLiteSqliteHelper.instance(context).getNetworkingMarkDao());
    }

    public boolean exists(Long userId) {
        return DaoHandler.sql(() -> dao.idExists(userId));
    }

    public List<Long> getAll() {
        List<Long> ids = new ArrayList<>();
        for (NetworkingMark mark : DaoHandler.sql(dao::queryForAll)) ids.add(mark.markedUserId);
        return ids;
    }

    public void add(Long userId) {
        NetworkingMark mark = new NetworkingMark();
        mark.markedUserId = userId;
        // createOrUpdate writes the row again when the id already exists, so adding a marked id
        // creates no second row.
        DaoHandler.sql(() -> dao.createOrUpdate(mark));
    }

    public void remove(Long userId) {
        DaoHandler.sql(() -> dao.deleteById(userId));
    }

    /** Keeps the marks given in place of the kept ones; true when that changed them. */
    public boolean replaceAll(List<Long> userIds) {
        List<Long> before = getAll(), after = new ArrayList<>(userIds);
        Collections.sort(before);
        Collections.sort(after);
        // The sorted comparison ignores order, so [7, 3] against stored [3, 7] returns false.
        // Duplicates in userIds end up as one row through add, but they make the lists differ, so
        // every call with them rewrites the table.
        if (before.equals(after)) return false;
        DaoHandler.sql(() -> dao.deleteBuilder().delete());
        for (Long id : after) add(id);
        return true;
    }
}
