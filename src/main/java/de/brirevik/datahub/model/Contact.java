/*
 * Stored by ORMLite as one row per contact, keyed by _id.
 */
package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/** An exhibitor's phone and mail. */
public class Contact extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    /**
     * Holds the exhibitor's _id as a plain boxed value, so it may be null.
     */
    @DatabaseField
    public Long exhibitorId;
    @DatabaseField
    public String phone;
    @DatabaseField
    public String email;
}
