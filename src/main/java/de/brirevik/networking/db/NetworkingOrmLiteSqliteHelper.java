/*
 * Opens networking.db at schema version 1 and creates its three tables, for attendees, marks and
 * connections, on first use. One instance per process, built on the application context, hands out
 * the ORMLite Daos that the DAO and service classes wrap. clear empties all three tables and keeps
 * the schema.
 */
package de.brirevik.networking.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.brirevik.api.model.DaoHandler;

/** The networking database (networking.db): the attendees, the user's marks and connections. */
public class NetworkingOrmLiteSqliteHelper extends OrmLiteSqliteOpenHelper {
    private static NetworkingOrmLiteSqliteHelper instance;

    private NetworkingOrmLiteSqliteHelper(Context context) {
        super(context, "networking.db", null, 1);
    }

    public static synchronized NetworkingOrmLiteSqliteHelper instance(Context context) {
        // Synchronized, so concurrent first calls build only one helper; the application context
        // keeps no activity alive.
        if (instance == null) instance = new NetworkingOrmLiteSqliteHelper(context.getApplicationContext());
        return instance;
    }

    public Dao<LocalDmagSocialUser, Long> getSocialUserDao() {
        return DaoHandler.sql(() -> getDao(LocalDmagSocialUser.class));
    }

    public Dao<NetworkingMark, Long> getNetworkingMarkDao() {
        return DaoHandler.sql(() -> getDao(NetworkingMark.class));
    }

    public Dao<NetworkingConnection, String> getNetworkingConnectionDao() {
        return DaoHandler.sql(() -> getDao(NetworkingConnection.class));
    }

    /** Empties all tables, as after a logout. */
    public void clear() {
        DaoHandler.sql(() -> {
            // Removes rows only; the tables stay, so the Daos keep working afterwards.
            TableUtils.clearTable(connectionSource, LocalDmagSocialUser.class);
            TableUtils.clearTable(connectionSource, NetworkingMark.class);
            return TableUtils.clearTable(connectionSource, NetworkingConnection.class);
        });
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Android calls this only when networking.db does not exist yet; the last createTable's
        // result becomes the lambda's return value.
        DaoHandler.sql(() -> {
            TableUtils.createTable(connectionSource, LocalDmagSocialUser.class);
            TableUtils.createTable(connectionSource, NetworkingMark.class);
            return TableUtils.createTable(connectionSource, NetworkingConnection.class);
        });
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
