/*
 * Reads the login state from private shared preferences. A user counts as logged in exactly when
 * user_name is stored, whatever user_id holds. Each instance() call makes a new reader with no
 * state of its own.
 */
package de.brirevik.data.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's login state, kept in the preferences file "session" (user_name, user_id). */
public class Session {
    private final SharedPreferences preferences;

    private Session(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static Session instance(Context context) {
        return new Session(context);
    }

    public boolean isLoggedIn() {
        return getUserName() != null;
    }

    public String getUserName() {
        return preferences.getString("user_name", null);
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }
}
