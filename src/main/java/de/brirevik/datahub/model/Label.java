package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BaseObject;

/** An exhibitor's label, shown as a tag in its colour (for example "#FF8800"). */
public class Label extends BaseObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String color;
}
