/*
 * One ORMLite row per event keyed by the numeric _id, while bookmarks identify the event by
 * legacyId under a fixed type string.
 */
package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import de.brirevik.api.model.BookmarkableDomainObject;

/** An event (talk); geoID is the map feature id of its booth, if it has one. */
public class Event extends BookmarkableDomainObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String legacyId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String locationName;
    @DatabaseField
    public Date startDate;
    @DatabaseField
    public Date endDate;
    @DatabaseField
    public boolean startTimeValid;
    @DatabaseField
    public Long geoID;
    /**
     * Links to Exhibitor and EventType by their _id as plain boxed values, which may be null;
     * ORMLite loads no objects for them.
     */
    @DatabaseField
    public Long exhibitorId;
    @DatabaseField
    public Long eventTypeId;

    @Override
    public String getBookmarkType() {
        return "com.prisaza.dm.dmvenue.domain.Talk";
    }

    @Override
    public String getBookmarkId() {
        return legacyId;
    }
}
