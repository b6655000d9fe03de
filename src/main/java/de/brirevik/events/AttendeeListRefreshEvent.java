package de.brirevik.events;

/** Posted when a networking sync has stored new attendees, marks or connections. */
public class AttendeeListRefreshEvent {
}
