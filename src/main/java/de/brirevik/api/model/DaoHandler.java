/*
 * DaoHandler wraps one OrmLite helper to hand out its DAOs. Its sql method runs any query lambda
 * and rethrows a checked SQLException as an unchecked RuntimeException that keeps the original as
 * its cause. getDao goes through sql itself.
 */
package de.brirevik.api.model;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/** A database's handle: gives its DAOs. */
public class DaoHandler {
    private final OrmLiteSqliteOpenHelper helper;

    public DaoHandler(OrmLiteSqliteOpenHelper helper) {
        this.helper = helper;
    }

    public <T> Dao<T, Object> getDao(Class<T> type) {
        return sql(() -> helper.getDao(type));
    }

    public interface Query<R> {
        R run() throws SQLException;
    }

    /** Runs a query, an SQLException becoming a RuntimeException. */
    public static <R> R sql(Query<R> query) {
        try {
            return query.run();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
