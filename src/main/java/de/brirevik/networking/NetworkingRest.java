/*
 * Calls the networking server through HttpURLConnection. Each request opens a connection to the
 * base URL plus a path and checks the status, then either reads a JSON body with Gson or just
 * disconnects. The user id and base URL come from a SetUp built once by createSetUp, so later
 * changes to the settings or the session reach only new instances. Every call blocks and can throw
 * IOException, so callers run it off the main thread.
 */
package de.brirevik.networking;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import de.brirevik.common.config.Config;
import de.brirevik.data.bookmark.Session;
import de.brirevik.networking.db.LocalDmagSocialUser;

/**
 * The networking server's calls: the attendees (GET attendees), the user's marks
 * (GET users/<id>/marks, a list of attendee ids; PUT and DELETE users/<id>/marks/<attendee id>)
 * and the user's connections (GET users/<id>/connections, a list of social ids), as JSON.
 */
public class NetworkingRest {
    private final SetUp setUp;

    /** The server's base URL (the settings' networkingUrl) and the logged-in user's id. */
    public static class SetUp {
        final String baseUrl;
        final String userId;

        SetUp(String baseUrl, String userId) {
            this.baseUrl = baseUrl;
            this.userId = userId;
        }
    }

    /**
     * Both values are read at this moment; a null user id would put the text null into every user
     * path.
     */
    public static SetUp createSetUp(Context context) {
        return new SetUp(Config.instance(context).getSettings().networkingUrl, Session.instance(context).getUserId());
    }

    public NetworkingRest(SetUp setUp) {
        this.setUp = setUp;
    }

    public List<LocalDmagSocialUser> getAttendees() throws IOException {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LocalDmagSocialUser objects rather than maps.
        return get("attendees", new TypeToken<List<LocalDmagSocialUser>>() { }.getType());
    }

    public List<Long> getMarks() throws IOException {
        return get("users/" + setUp.userId + "/marks", new TypeToken<List<Long>>() { }.getType());
    }

    public List<String> getConnections() throws IOException {
        return get("users/" + setUp.userId + "/connections", new TypeToken<List<String>>() { }.getType());
    }

    public void mark(long attendeeId) throws IOException {
        send("PUT", "users/" + setUp.userId + "/marks/" + attendeeId);
    }

    public void unmark(long attendeeId) throws IOException {
        send("DELETE", "users/" + setUp.userId + "/marks/" + attendeeId);
    }

    private HttpURLConnection open(String method, String path) throws IOException {
        // Base and path are joined with one slash: base B and path attendees give B/attendees, and
        // a base that already ends in a slash gives a double slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(setUp.baseUrl + "/" + path).openConnection();
        connection.setRequestMethod(method);
        // getResponseCode sends the request. Only 200 counts as success; any other code, 204
        // included, becomes an IOException that names the method, the path and the code.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(method + " " + path + ": " + connection.getResponseCode());
        }
        return connection;
    }

    private <T> T get(String path, Type type) throws IOException {
        HttpURLConnection connection = open("GET", path);
        // Try-with-resources closes the reader and finally disconnects the connection, whether
        // parsing succeeds or throws.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } finally {
            connection.disconnect();
        }
    }

    private void send(String method, String path) throws IOException {
        // The response body is never read; success is only the 200 status that open checks.
        open(method, path).disconnect();
    }
}
