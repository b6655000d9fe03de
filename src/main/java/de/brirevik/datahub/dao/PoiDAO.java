package de.brirevik.datahub.dao;

import com.j256.ormlite.stmt.SelectArg;

import java.util.List;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Poi;

public class PoiDAO extends BaseDAO<Poi> {
    private PoiDAO(DaoHandler daoHandler) {
        super(daoHandler, Poi.class);
    }

    public static PoiDAO instance(DaoHandler daoHandler) {
        return new PoiDAO(daoHandler);
    }

    /** The entrance of this name, its booth ID (as tours and the default entrance keep it). */
    public Poi getEntranceByName(String name) {
        return DaoHandler.sql(() -> dao.queryBuilder().where().eq("boothID", new SelectArg(name))
                .and().eq("type", new SelectArg("entrance")).queryForFirst());
    }

    /** All entrances, by name. */
    public List<Poi> getEntrances() {
        return DaoHandler.sql(() -> dao.queryBuilder().orderBy("name", true).where().eq("type", new SelectArg("entrance")).query());
    }
}
