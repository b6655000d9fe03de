/*
 * Runs one networking sync on a background thread. It fetches attendees, marks and connections
 * from NetworkingRest, hands each list to its local store's replaceAll and then stamps the sync
 * time. onPostExecute runs on the main thread and turns the boolean result into the event that the
 * attendee list listens for.
 */
package de.brirevik.networking.attendee;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import de.brirevik.events.AttendeeListRefreshEvent;
import de.brirevik.events.AttendeeListUpToDateEvent;
import de.brirevik.networking.NetworkingRest;
import de.brirevik.networking.db.LocalDmagSocialUserDAO;
import de.brirevik.networking.service.LocalConnectionService;
import de.brirevik.networking.service.LocalMarkService;
import de.brirevik.networking.sharedpreferences.NetworkingSharedPreferences;
import de.greenrobot.event.EventBus;

/**
 * Downloads the attendees and the user's marks and connections, stores them and stamps the sync's
 * time; then posts AttendeeListRefreshEvent when that was the first sync or changed anything, else
 * (also when the server could not be reached) AttendeeListUpToDateEvent.
 */
public class StartNetworkingSyncAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final NetworkingRest rest;
    private final LocalMarkService markService;

    public StartNetworkingSyncAsyncTask(Context context, NetworkingRest rest, LocalMarkService markService) {
        // Keeps only the application context, so the task holds no reference to an activity that
        // may be destroyed while it runs.
        this.context = context.getApplicationContext();
        this.rest = rest;
        this.markService = markService;
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        try {
            // Read before setLastTimeSynced below, so it tells whether any sync had finished
            // before this one.
            boolean first = NetworkingSharedPreferences.getLastTimeSynced(context) == null;
            boolean changed = LocalDmagSocialUserDAO.instance(context).replaceAll(rest.getAttendees());
            // The non-short-circuit |= makes every replaceAll run even after an earlier one
            // reported a change. The lists are stored one at a time, so an IOException from
            // getMarks leaves the new attendees stored but no time stamp.
            changed |= markService.replaceAll(rest.getMarks());
            changed |= LocalConnectionService.instance(context).replaceAll(rest.getConnections());
            NetworkingSharedPreferences.setLastTimeSynced(context, System.currentTimeMillis());
            return first || changed;
        } catch (IOException e) {
            Log.w("NetworkingSync", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        EventBus.getDefault().post(changed ? new AttendeeListRefreshEvent() : new AttendeeListUpToDateEvent());
    }
}
