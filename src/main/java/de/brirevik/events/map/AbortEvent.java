package de.brirevik.events.map;

/** Map event (EventBus). */
public class AbortEvent {
}
