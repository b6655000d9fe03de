package networkingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the networking server, which cannot be had (hosted like the fair's servers through
 * fairservers.FairServers). Holds the attendees (id, firstName, lastName, headline, pictureUrl,
 * country, socialId), each user's marks (attendee ids) and connections (social ids), read from a
 * file of the form {"attendees": [...], "marks": {"<user id>": [...]}, "connections": {...}}, and
 * answers under /api: GET attendees, GET users/<id>/marks, GET users/<id>/connections (JSON), and
 * PUT or DELETE users/<id>/marks/<attendee id>, which it stores.
 */
public class NetworkingServer implements HttpHandler {
    private static final Pattern USER = Pattern.compile("/api/users/([^/]+)/(marks|connections)(?:/(\\d+))?");

    private final JsonArray attendees = new JsonArray();
    private final Map<String, Set<Long>> marks = new HashMap<>();
    private final Map<String, Set<String>> connections = new HashMap<>();

    public NetworkingServer(File content) throws IOException {
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(content.toPath(), StandardCharsets.UTF_8)) {
            json = new Gson().fromJson(reader, JsonObject.class);
        }
        attendees.addAll(json.getAsJsonArray("attendees"));
        for (Map.Entry<String, JsonElement> user : json.getAsJsonObject("marks").entrySet()) {
            for (JsonElement id : user.getValue().getAsJsonArray()) marksOf(user.getKey()).add(id.getAsLong());
        }
        for (Map.Entry<String, JsonElement> user : json.getAsJsonObject("connections").entrySet()) {
            for (JsonElement id : user.getValue().getAsJsonArray()) connectionsOf(user.getKey()).add(id.getAsString());
        }
    }

    /** Adds an attendee, given as JSON. */
    public synchronized void addAttendee(String json) {
        attendees.add(new Gson().fromJson(json, JsonObject.class));
    }

    public synchronized void removeAllAttendees() {
        while (attendees.size() > 0) attendees.remove(0);
    }

    /** The user's marks as the server holds them. */
    public synchronized Set<Long> marksOf(String userId) {
        return marks.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private Set<String> connectionsOf(String userId) {
        return connections.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Matcher user = USER.matcher(path);
        Object body = null;
        synchronized (this) {
            if (method.equals("GET") && path.equals("/api/attendees")) {
                body = attendees;
            } else if (user.matches() && user.group(3) == null && method.equals("GET")) {
                body = user.group(2).equals("marks") ? marksOf(user.group(1)) : connectionsOf(user.group(1));
            } else if (user.matches() && user.group(2).equals("marks") && user.group(3) != null
                    && (method.equals("PUT") || method.equals("DELETE"))) {
                Long id = Long.valueOf(user.group(3));
                if (method.equals("PUT")) marksOf(user.group(1)).add(id);
                else marksOf(user.group(1)).remove(id);
                body = "";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = (body instanceof String ? (String) body : new Gson().toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
