package de.brirevik.events;

/** Posted when a networking sync has found nothing new (or could not reach the server). */
public class AttendeeListUpToDateEvent {
}
