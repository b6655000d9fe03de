/*
 * Keeps one chat session state for the whole process. loginCurrentUserIfAny connects with the
 * stored SendBird user id and token and, on success, fetches the total unread count once; logout
 * disconnects. Both fields change only inside SendBird callbacks, so right after either call they
 * still hold their old values.
 */
package de.brirevik.networking.chat

import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import de.brirevik.DmagApp
import de.brirevik.session.SharedPreferencesManager

/**
 * The chat session: logs the stored chat user in and out and keeps their unread count.
 */
class SendBirdManager private constructor() {
    var isLoggedIn = false
        private set
    /**
     * Null until a count has been fetched, after a failed fetch, and after logout.
     */
    private var unreadCount: Int? = null

    fun loginCurrentUserIfAny() {
        val preferences = SharedPreferencesManager.getInstance(DmagApp.getInstance())
        val userId = preferences.getSendBirdUserId() ?: return
        SendBird.connect(userId, preferences.getSendBirdAccessToken()) { user, e ->
            isLoggedIn = e == null && user != null
            if (isLoggedIn) {
                GroupChannel.getTotalUnreadMessageCount { count, error -> unreadCount = if (error == null) count else null }
            }
        }
    }

    fun logout() {
        SendBird.disconnect {
            isLoggedIn = false
            unreadCount = null
        }
    }

    fun getUnreadCount(): Int? = unreadCount

    companion object {
        private val instance = SendBirdManager()

        fun getInstance(): SendBirdManager = instance
    }
}
