package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/** A type of events; Settings.cgcEventTypes lists the types of CGC events. */
public class EventType extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String name;
}
