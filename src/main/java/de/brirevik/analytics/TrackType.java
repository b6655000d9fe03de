package de.brirevik.analytics;

import java.io.Serializable;

/** What a screen or item is for tracking: its path and the ids of its objects. */
public class TrackType implements Serializable {
    public final String path;
    public final String[] ids;

    public TrackType(String path, String... ids) {
        this.path = path;
        this.ids = ids;
    }
}
