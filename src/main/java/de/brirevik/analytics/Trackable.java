package de.brirevik.analytics;

/** A view or screen that carries its track type. */
public interface Trackable {
    void setTrackType(TrackType trackType);

    TrackType getTrackType();
}
