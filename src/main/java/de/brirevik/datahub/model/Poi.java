package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/**
 * A point of the map: boothID is the map feature's serial (for example "E-NORTH"), geoID its
 * feature id, type "entrance" or "booth".
 */
public class Poi extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String boothID;
    @DatabaseField
    public long geoID;
    @DatabaseField
    public String type;
}
