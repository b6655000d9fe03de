/*
 * ORMLite maps each annotated public field to a column, with _id as the primary key.
 */
package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/** An area of the venue. */
public class Area extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String name;
}
