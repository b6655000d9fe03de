/*
 * Posts the app's notifications and records each posted id so they can all be cancelled at once.
 * show creates the channel on Android O and later, then posts a notification that opens
 * MainActivity, then adds the id as a string to a private SharedPreferences string set.
 * emptyVisibleNotificationsList reads that set back, parses each entry to an int, cancels the
 * notification with that id and then drops the set. Both methods use the same preferences file and
 * key, so only ids that passed through show are cancelled.
 */
package de.brirevik.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Set;

import de.brirevik.MainActivity;
import de.brirevik.app.R;

/**
 * The app's own notifications; the ones shown are listed so they can be taken away together.
 */
public class Notification {
    private static final String CHANNEL = "fair";
    private static final String PREFERENCES = "notifications";
    private static final String VISIBLE = "visible";

    /** Shows a notification that opens the app with delete_reminder set. */
    public static void show(Context context, int id, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel whose id already
        // exists does not add a second channel, so show can create it on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.appname),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class).putExtra("delete_reminder", true);
        // Posting with an id that is already showing replaces that notification. Using the id as
        // the PendingIntent request code keeps the intents of different ids apart.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same id.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed, so it is copied before the id is
        // added. A repeated id leaves the set unchanged.
        Set<String> visible = new HashSet<>(preferences.getStringSet(VISIBLE, new HashSet<String>()));
        visible.add(String.valueOf(id));
        preferences.edit().putStringSet(VISIBLE, visible).apply();
    }

    public static void emptyVisibleNotificationsList(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Only String.valueOf(int) values are stored here, so parseInt reads back each id.
        // Cancelling an id whose notification the user has already dismissed does nothing.
        for (String id : preferences.getStringSet(VISIBLE, new HashSet<String>())) {
            manager.cancel(Integer.parseInt(id));
        }
        // Removing the key empties the record. A later show starts a new set.
        preferences.edit().remove(VISIBLE).apply();
    }
}
