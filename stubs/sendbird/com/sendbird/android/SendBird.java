package com.sendbird.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SendBird chat service and SDK, which are not served: the service is kept in
 * this process. It knows the users it was given with their access tokens and their unread
 * message counts, connects a user whose token matches, and disconnects.
 */
public class SendBird {
    static final Map<String, String> TOKENS = new HashMap<>();
    static final Map<String, Integer> UNREAD = new HashMap<>();
    private static User currentUser;

    /** The service side: a user who may connect with this token, and their unread messages. */
    public static synchronized void addUser(String userId, String accessToken, int unreadMessages) {
        TOKENS.put(userId, accessToken);
        UNREAD.put(userId, unreadMessages);
    }

    public static void connect(String userId, String accessToken, ConnectHandler handler) {
        User user;
        synchronized (SendBird.class) {
            String token = TOKENS.get(userId);
            user = token != null && token.equals(accessToken) ? new User(userId) : null;
            currentUser = user;
        }
        handler.onConnected(user, user == null ? new SendBirdException("unknown user or wrong token") : null);
    }

    public static void disconnect(DisconnectHandler handler) {
        synchronized (SendBird.class) {
            currentUser = null;
        }
        handler.onDisconnected();
    }

    public static synchronized User getCurrentUser() {
        return currentUser;
    }

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }
}
