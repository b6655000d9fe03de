/*
 * Finds exhibitors by row id or legacy id and lists an exhibitor's partners, the rows whose
 * parentExhibitorId is its id. The filtered query narrows that list by a name substring and a
 * country set and sorts it by name, ignoring case. Both listing methods return open cursors.
 */
package de.brirevik.datahub.dao;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Exhibitor;

import java.util.ArrayList;
import java.util.List;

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
        // id must be a decimal string, since Long.valueOf throws NumberFormatException otherwise;
        // "12" becomes 12.
        return iterator("parentExhibitorId", Long.valueOf(id));
    }

    /** The partners of an exhibitor by name, whose name holds the search and country is one of countries (when given). */
    public CloseableIterator<Exhibitor> getPartnerExhibitors(String id, String search, List<String> countries) {
        return DaoHandler.sql(() -> {
            QueryBuilder<Exhibitor, Object> query = dao.queryBuilder();
            Where<Exhibitor, Object> where = query.where().eq("parentExhibitorId", new SelectArg(Long.valueOf(id)));
            // A null or empty search adds no name filter; "bio" becomes LIKE '%bio%'.
            if (search != null && !search.isEmpty()) {
                where.and().like("name", new SelectArg("%" + search + "%"));
            }
            // An empty country list keeps all countries; otherwise each country is bound as its
            // own parameter.
            if (!countries.isEmpty()) {
                List<SelectArg> args = new ArrayList<>();
                for (String country : countries) {
                    args.add(new SelectArg(country));
                }
                where.and().in("country", args.toArray());
            }
            query.orderByRaw("name COLLATE NOCASE");
            return dao.iterator(query.prepare());
        });
    }
}
