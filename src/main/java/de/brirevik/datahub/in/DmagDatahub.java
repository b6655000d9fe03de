package de.brirevik.datahub.in;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.in.model.Container;
import de.brirevik.datahub.model.Area;
import de.brirevik.datahub.model.DBMetaInfo;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.EventTargetGroup;
import de.brirevik.datahub.model.EventTopic;
import de.brirevik.datahub.model.EventType;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Label;
import de.brirevik.datahub.model.Person;
import de.brirevik.datahub.model.Poi;
import de.brirevik.datahub.model.Product;
import de.brirevik.datahub.model.ProductCategory;

/**
 * Writes a content server's Container into the content database, in one transaction; a failure
 * is thrown as an ExecutionException. The container's dbMetaInfo becomes the content's version.
 */
public class DmagDatahub {
    private final DaoHandler daoHandler;

    public DmagDatahub(DaoHandler daoHandler) {
        this.daoHandler = daoHandler;
    }

    /**
     * Fills the database with the whole content: each of the container's tables gets its rows
     * only. The handler's database is the file (datahub.db); the locale does not change the rows.
     */
    public void createDatabase(Container container, String file, Locale locale) throws ExecutionException {
        write(container, true);
    }

    /** Applies the changes: deletes the deleted rows, adds or replaces the others. */
    public void updateDatabase(Container container) throws ExecutionException {
        write(container, false);
    }

    private void write(Container c, boolean replace) throws ExecutionException {
        try {
            TransactionManager.callInTransaction(daoHandler.getDao(DBMetaInfo.class).getConnectionSource(), () -> {
                write(Event.class, c.event, c.eventDeletions, replace);
                write(Exhibitor.class, c.exhibitor, c.exhibitorDeletions, replace);
                write(Product.class, c.product, c.productDeletions, replace);
                write(Area.class, c.area, c.areaDeletions, replace);
                write(EventTargetGroup.class, c.eventTargetGroup, c.eventTargetGroupDeletions, replace);
                write(EventTopic.class, c.eventTopic, c.eventTopicDeletions, replace);
                write(EventType.class, c.eventtype, c.eventTypeDeletions, replace);
                write(Label.class, c.label, c.labelDeletions, replace);
                write(Person.class, c.person, c.personDeletions, replace);
                write(Poi.class, c.poi, c.poiDeletions, replace);
                write(ProductCategory.class, c.productCategory, c.productCategoryDeletions, replace);
                if (c.dbMetaInfo != null) write(DBMetaInfo.class, Collections.singletonList(c.dbMetaInfo), null, true);
                return null;
            });
        } catch (SQLException e) {
            throw new ExecutionException(e);
        }
    }

    private <T> void write(Class<T> type, List<T> rows, List<Long> deletions, boolean replace) throws SQLException {
        Dao<T, Object> dao = daoHandler.getDao(type);
        if (replace) TableUtils.clearTable(dao.getConnectionSource(), type);
        if (deletions != null) for (Long id : deletions) dao.deleteById(id);
        if (rows != null) for (T row : rows) dao.createOrUpdate(row);
    }
}
