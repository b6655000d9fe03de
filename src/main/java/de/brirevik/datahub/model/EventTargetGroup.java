/*
 * Stored by ORMLite as one row per group, keyed by _id, holding just its name.
 */
package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/** A target group of events. */
public class EventTargetGroup extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String name;
}
