/*
 * Reads the content's version row, the DBMetaInfo that seeding and content imports store.
 */
package de.brirevik.datahub.dao;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.DBMetaInfo;

public class DbMetaInfoDAO extends BaseDAO<DBMetaInfo> {
    private DbMetaInfoDAO(DaoHandler daoHandler) {
        super(daoHandler, DBMetaInfo.class);
    }

    public static DbMetaInfoDAO instance(DaoHandler daoHandler) {
        return new DbMetaInfoDAO(daoHandler);
    }

    /** The content's version, or null when the content has none. */
    public DBMetaInfo getDbMetaInfo() {
        // No filter or order is applied, so this returns the first row SQLite yields, and null for
        // an empty table.
        return DaoHandler.sql(() -> dao.queryBuilder().queryForFirst());
    }
}
