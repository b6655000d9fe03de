/*
 * Stored by ORMLite as one row per person, keyed by _id.
 */
package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/** A contact person of an exhibitor. */
public class Person extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    /**
     * The exhibitor's _id as a boxed value, so it may be null.
     */
    @DatabaseField
    public Long exhibitorId;
    @DatabaseField
    public String name;
}
