package de.brirevik.screens.myfair.login;

/** Posted when the user's logout has finished. */
public class LogoutSequenceFinishedEvent {
}
