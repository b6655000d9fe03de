package de.brirevik.analytics;

import java.io.Serializable;

/** What a screen or link is tracked as: a path prefix, the object's ids and the link's kind. */
public class TrackType implements Serializable {
    public final String prefix;
    public final String[] ids;
    public final int linkType;

    public TrackType(String prefix, String... ids) {
        this(prefix, ids, 0);
    }

    public TrackType(String prefix, String id, int linkType) {
        this(prefix, new String[]{id}, linkType);
    }

    private TrackType(String prefix, String[] ids, int linkType) {
        this.prefix = prefix;
        this.ids = ids;
        this.linkType = linkType;
    }
}
