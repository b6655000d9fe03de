/*
 * Reports the connected user's unread count, calling the handler synchronously before returning,
 * unlike the SDK's later callback.
 */
package com.sendbird.android;

/**
 * Stand-in for the chat service's channels (see SendBird): the connected user's unread count.
 */
public class GroupChannel {
    public static void getTotalUnreadMessageCount(GroupChannelTotalUnreadMessageCountHandler handler) {
        User user = SendBird.getCurrentUser();
        Integer count;
        synchronized (SendBird.class) {
            count = user == null ? null : SendBird.UNREAD.get(user.getUserId());
        }
        handler.onResult(count == null ? 0 : count, user == null ? new SendBirdException("not connected") : null);
    }

    public interface GroupChannelTotalUnreadMessageCountHandler {
        void onResult(int totalUnreadMessageCount, SendBirdException e);
    }
}
