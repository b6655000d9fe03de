package com.sendbird.android;

/**
 * Stand-in for the chat service's user (see SendBird).
 */
public class User {
    private final String userId;

    User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
