package de.brirevik.networking.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import de.brirevik.DmagApp;
import de.brirevik.networking.NetworkingRest;
import de.brirevik.networking.db.LocalDmagSocialUser;
import de.brirevik.networking.db.NetworkingOrmLiteSqliteHelper;
import de.brirevik.networking.service.LocalMarkService;
import de.brirevik.networking.sharedpreferences.NetworkingSharedPreferences;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.myfair.login.LogoutSequenceFinishedEvent;
import de.greenrobot.event.EventBus;

/** The networking's actions on attendees and the end of a logout. */
public class NetworkingUtils {

    /** Marks the attendee as a favourite, or unmarks a marked one: here at once, then on the server. */
    public static void markUser(LocalDmagSocialUser user, Context context) {
        LocalMarkService marks = LocalMarkService.instance(context);
        boolean mark = !marks.exists(user._id);
        if (mark) marks.add(user._id);
        else marks.remove(user._id);
        NetworkingRest rest = new NetworkingRest(NetworkingRest.createSetUp(context));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                if (mark) rest.mark(user._id);
                else rest.unmark(user._id);
            } catch (IOException e) {
                Log.w("NetworkingUtils", e);
            }
        });
    }

    /** After a logout, the user's networking data is forgotten and the app returns to the start page. */
    public static void onLogoutSequenceFinishedEvent(LogoutSequenceFinishedEvent event) {
        NetworkingOrmLiteSqliteHelper.instance(DmagApp.context).clear();
        NetworkingSharedPreferences.clear(DmagApp.context);
        EventBus.getDefault().post(new RouterEvent("startseite"));
    }
}
