package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

/** The content's version: the time of its last change, in epoch ms. */
public class DBMetaInfo {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public long mDBVersion;
}
