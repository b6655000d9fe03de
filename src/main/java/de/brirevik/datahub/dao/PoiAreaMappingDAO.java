package de.brirevik.datahub.dao;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.PoiAreaMapping;

public class PoiAreaMappingDAO extends BaseDAO<PoiAreaMapping> {
    private PoiAreaMappingDAO(DaoHandler daoHandler) {
        super(daoHandler, PoiAreaMapping.class);
    }

    public static PoiAreaMappingDAO instance(DaoHandler daoHandler) {
        return new PoiAreaMappingDAO(daoHandler);
    }

    /** The booth of this map feature id. */
    public PoiAreaMapping getBooth(long geoId) {
        return first("geo_id", geoId);
    }

    /** The booth of this serial (an exhibitor's boothID). */
    public PoiAreaMapping getBooth(String boothId) {
        return first("boothID", boothId);
    }
}
