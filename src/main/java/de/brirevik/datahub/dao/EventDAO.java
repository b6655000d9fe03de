/*
 * Queries events by legacy id, counts an exhibitor's events and lists the upcoming events from a
 * start time.
 */
package de.brirevik.datahub.dao;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.SelectArg;

import java.util.Date;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Event;

public class EventDAO extends BaseDAO<Event> {
    private EventDAO(DaoHandler daoHandler) {
        super(daoHandler, Event.class);
    }

    public static EventDAO instance(DaoHandler daoHandler) {
        return new EventDAO(daoHandler);
    }

    public Event getEventByLegacyId(String legacyId) {
        return first("legacyId", legacyId);
    }

    /** Up to count events that start at date (now when null) or later, the earliest first. */
    public CloseableIterator<Event> getNextEvents(Date date, int count) {
        // orderBy and limit set before where() still apply to the one prepared statement. With
        // count 3 and date 10:00, it returns the three events starting at or after 10:00, earliest
        // first.
        return DaoHandler.sql(() -> dao.iterator(dao.queryBuilder().orderBy("startDate", true).limit((long) count)
                .where().ge("startDate", new SelectArg(date == null ? new Date() : date)).prepare()));
    }

    public long getEventCountForExhibitor(Long exhibitorId) {
        return count("exhibitorId", exhibitorId);
    }
}
