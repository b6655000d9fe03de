package de.brirevik.datahub.dao;

import com.j256.ormlite.dao.CloseableIterator;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Exhibitor;

public class ExhibitorDAO extends BaseDAO<Exhibitor> {
    private ExhibitorDAO(DaoHandler daoHandler) {
        super(daoHandler, Exhibitor.class);
    }

    public static ExhibitorDAO instance(DaoHandler daoHandler) {
        return new ExhibitorDAO(daoHandler);
    }

    public Exhibitor getExhibitor(Long id) {
        return first("_id", id);
    }

    public Exhibitor getExhibitorByLegacyId(String legacyId) {
        return first("legacyID", legacyId);
    }

    /** The exhibitors whose parent is the exhibitor of this id. */
    public CloseableIterator<Exhibitor> getPartnerExhibitors(String id) {
        return iterator("parentExhibitorId", Long.valueOf(id));
    }
}
