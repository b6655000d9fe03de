package de.brirevik.networking.db;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A fair attendee of the networking, as the server sends it and the networking database keeps it. */
@DatabaseTable(tableName = "attendee")
public class LocalDmagSocialUser {
    /** The attendee's user id on the networking server. */
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long _id;
    @DatabaseField
    public String firstName;
    @DatabaseField
    public String lastName;
    @DatabaseField
    public String headline;
    @DatabaseField
    public String pictureUrl;
    /** The id of the attendee's social network (LinkedIn) profile. */
    @SerializedName("socialId")
    @DatabaseField
    public String socialDataId;
    /** ISO 3166 country code. */
    @SerializedName("country")
    @DatabaseField
    public String countryCode;
}
