/*
 * Gives each content DAO three single-column equality queries, built on the ORMLite DAO that the
 * DaoHandler supplies for the subclass's model type.
 */
package de.brirevik.datahub.dao;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import de.brirevik.api.model.DaoHandler;

/** The content DAOs' queries by one column's value, the value passed as a parameter. */
abstract class BaseDAO<T> {
    final Dao<T, Object> dao;

    BaseDAO(DaoHandler daoHandler, Class<T> type) {
        dao = daoHandler.getDao(type);
    }

    T first(String column, Object value) {
        // The SelectArg binds the value as a ? parameter rather than writing it into the SQL, so
        // quotes in values need no escaping.
        return DaoHandler.sql(() -> dao.queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst());
    }

    CloseableIterator<T> iterator(String column, Object value) {
        // The returned iterator holds an open cursor that the caller closes.
        return DaoHandler.sql(() -> dao.iterator(dao.queryBuilder().where().eq(column, new SelectArg(value)).prepare()));
    }

    long count(String column, Object value) {
        return DaoHandler.sql(() -> dao.queryBuilder().where().eq(column, new SelectArg(value)).countOf());
    }
}
