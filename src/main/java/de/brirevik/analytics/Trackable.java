package de.brirevik.analytics;

/** Something that carries a track type. */
public interface Trackable {
    void setTrackType(TrackType trackType);

    TrackType getTrackType();
}
