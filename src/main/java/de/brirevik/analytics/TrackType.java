package de.brirevik.analytics;

/** A tracked content type: a path prefix with the object's ids. */
public class TrackType {
    public final String prefix;
    public final String[] ids;

    public TrackType(String prefix, String... ids) {
        this.prefix = prefix;
        this.ids = ids;
    }
}
