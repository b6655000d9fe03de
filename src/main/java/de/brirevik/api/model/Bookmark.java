package de.brirevik.api.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/** The user's bookmark of one object (bookmark database): status, visited, note and reminder. */
public class Bookmark {
    public static final String ADDED = "ADDED";
    public static final String REMOVED = "REMOVED";

    @DatabaseField(generatedId = true)
    public long _id;
    @DatabaseField
    public String type;
    @DatabaseField
    public String objectId;
    @DatabaseField
    public String status;
    @DatabaseField
    public boolean visited;
    @DatabaseField
    public String text;
    @DatabaseField
    public Date alarm;

    public boolean isReminderActive() {
        return alarm != null && alarm.after(new Date());
    }

    /** The bookmark types as numbers: Exhibitor 1, Talk 2, Product 3, AppEvent 4, others 0. */
    public static int getTypeAsNumber(String type) {
        switch (type) {
            case "com.prisaza.dm.dmvenue.domain.Exhibitor": return 1;
            case "com.prisaza.dm.dmvenue.domain.Talk": return 2;
            case "com.prisaza.dm.dmvenue.domain.Product": return 3;
            case "com.prisaza.dm.dmvenue.domain.AppEvent": return 4;
            default: return 0;
        }
    }
}
