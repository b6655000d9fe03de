package de.brirevik.networking.login;

import android.content.Context;

import signin.SignInService;

/** Logs the user into the networking: signs in through the sign-in service and keeps the session. */
public class NetworkingLoginManager {

    /** Signs the user in; once signed in, the session ("session": user_name, user_id) says logged in. */
    public static void startLogin(Context context) {
        SignInService.signIn((userName, userId, error) -> {
            if (error == null) {
                context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                        .putString("user_name", userName).putString("user_id", userId).apply();
            }
        });
    }
}
