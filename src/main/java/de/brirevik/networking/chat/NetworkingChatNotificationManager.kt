/*
 * Cancels every active notification posted under the tag chat and leaves those with another tag or
 * no tag. NotificationManager.getActiveNotifications needs API level 23.
 */
package de.brirevik.networking.chat

import android.app.NotificationManager
import android.content.Context

/**
 * The chat's notifications, shown under the tag "chat".
 */
class NetworkingChatNotificationManager {
    companion object {
        const val TAG = "chat"

        fun clearAll(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            for (shown in manager.activeNotifications) {
                if (TAG == shown.tag) {
                    manager.cancel(TAG, shown.id)
                }
            }
        }
    }
}
