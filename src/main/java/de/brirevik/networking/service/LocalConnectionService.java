/*
 * Stores the social ids of the user's connections in the networking database's connection table,
 * one row per id. getAll lists them in table order, and replaceAll, used by the sync, swaps the
 * whole set when it differs.
 */
package de.brirevik.networking.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.networking.db.NetworkingConnection;
import de.brirevik.networking.db.NetworkingOrmLiteSqliteHelper;

/** The social network (LinkedIn) profiles the user is connected with, by their ids. */
public class LocalConnectionService {
    private final Dao<NetworkingConnection, String> dao;

    private LocalConnectionService(Dao<NetworkingConnection, String> dao) {
        this.dao = dao;
    }

    public static LocalConnectionService instance(Context context) {
        return new LocalConnectionService(NetworkingOrmLiteSqliteHelper.instance(context).getNetworkingConnectionDao());
    }

    public List<String> getAll() {
        List<String> ids = new ArrayList<>();
        for (NetworkingConnection connection : DaoHandler.sql(dao::queryForAll)) ids.add(connection.socialDataId);
        return ids;
    }

    /** Keeps the connections given in place of the kept ones; true when that changed them. */
    public boolean replaceAll(List<String> socialDataIds) {
        // Both lists are sorted, so the order the server sends does not count as a change: [b, a]
        // against stored [a, b] returns false and writes nothing.
        List<String> before = getAll(), after = new ArrayList<>(socialDataIds);
        Collections.sort(before);
        Collections.sort(after);
        if (before.equals(after)) return false;
        DaoHandler.sql(() -> {
            // Deletes all rows, then recreates each id with one create call per id.
            dao.deleteBuilder().delete();
            for (String id : after) {
                NetworkingConnection connection = new NetworkingConnection();
                connection.socialDataId = id;
                dao.create(connection);
            }
            return null;
        });
        return true;
    }
}
