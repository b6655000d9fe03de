package de.brirevik.analytics;

import java.io.Serializable;

/** What a screen or link is tracked as: a page type, the object's id and the link's kind. */
public class TrackType implements Serializable {
    public final String type;
    public final String id;
    public final int linkType;

    public TrackType(String type, String id) {
        this(type, id, 0);
    }

    public TrackType(String type, String id, int linkType) {
        this.type = type;
        this.id = id;
        this.linkType = linkType;
    }
}
