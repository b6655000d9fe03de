/*
 * One ORMLite row per exhibitor keyed by _id, holding address, profile and link fields; its label
 * is a foreign row, and bookmarks identify the exhibitor by legacyID.
 */
package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BookmarkableDomainObject;

/**
 * An exhibitor. boothID is its booth's serial; exhibitors whose parentExhibitorId names another
 * are that one's partners.
 */
public class Exhibitor extends BookmarkableDomainObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String legacyID;
    @DatabaseField
    public String name;
    @DatabaseField
    public String boothID;
    @DatabaseField
    public String locationName;
    /**
     * Boxed, so null when it names no other exhibitor.
     */
    @DatabaseField
    public Long parentExhibitorId;
    @DatabaseField
    public String profile;
    @DatabaseField
    public String directLink;
    @DatabaseField
    public String directLinkUrl;
    @DatabaseField
    public String street;
    @DatabaseField
    public String zip;
    @DatabaseField
    public String city;
    @DatabaseField
    public String country;
    @DatabaseField
    public String url;
    @DatabaseField
    public String fairNumber;
    @DatabaseField
    public String sammelAuftragsummer;
    /**
     * ORMLite stores only the label's id in this row; foreignAutoRefresh loads the whole Label
     * whenever an exhibitor is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Label label;

    public String getDisplayName() {
        return name;
    }

    @Override
    public String getBookmarkType() {
        return "com.prisaza.dm.dmvenue.domain.Exhibitor";
    }

    @Override
    public String getBookmarkId() {
        // The bookmark key is legacyID, not _id, so an exhibitor without one yields a null id.
        return legacyID;
    }
}
