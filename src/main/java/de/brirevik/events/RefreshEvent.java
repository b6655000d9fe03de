package de.brirevik.events;

/**
 * Event (EventBus): the stored tours changed. With a message, the open reorder dialog sorts its
 * tour from the point of that id.
 */
public class RefreshEvent {
    public String message;
}
