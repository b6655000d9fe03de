package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/** A booth on the map: geo_id is its map feature id, boothID its serial, x and y its centre. */
public class PoiAreaMapping extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public long geo_id;
    @DatabaseField
    public String boothID;
    @DatabaseField
    public String hall;
    @DatabaseField
    public String locationName;
    @DatabaseField
    public float x;
    @DatabaseField
    public float y;

    /** For example "Hall 1, Booth A01". */
    public String getBoothFullName() {
        return hall == null ? locationName : hall + ", " + locationName;
    }
}
