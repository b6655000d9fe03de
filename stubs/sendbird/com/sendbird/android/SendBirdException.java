package com.sendbird.android;

/**
 * Stand-in for the chat service's error (see SendBird).
 */
public class SendBirdException extends Exception {
    public SendBirdException(String message) {
        super(message);
    }
}
