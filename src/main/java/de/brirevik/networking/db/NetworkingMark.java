package de.brirevik.networking.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** An attendee the user has marked as a favourite. */
@DatabaseTable(tableName = "mark")
public class NetworkingMark {
    @DatabaseField(id = true)
    public Long markedUserId;
}
