package de.brirevik.networking.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A social network (LinkedIn) profile the user is connected with. */
@DatabaseTable(tableName = "connection")
public class NetworkingConnection {
    @DatabaseField(id = true)
    public String socialDataId;
}
