package de.brirevik.util;

import android.content.Context;

import de.brirevik.networking.chat.SendBirdManager;
import de.brirevik.session.SharedPreferencesManager;

/**
 * Logging out of the networking.
 */
public class LoginUtil {
    /** Logs the chat user out and forgets their chat credentials, telling the user nothing. */
    public static void networkingDeleteAndLogoutWithoutFeedback(Context context) {
        SendBirdManager.Companion.getInstance().logout();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(context);
        preferences.removeSendBirdUserId();
        preferences.removeSendBirdNickName();
        preferences.removeSendBirdProfileImageUrl();
        preferences.removeSendBirdAccessToken();
    }
}
