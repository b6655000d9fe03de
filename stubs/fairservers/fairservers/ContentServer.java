package fairservers;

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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the fair's content server (datahub). Holds the fair content, read from a file in
 * the form of the sample content (each table's rows under its model's class name), with the time
 * each row was last changed or deleted; the file's rows date from its DBMetaInfo version. It
 * answers, at any path:
 * ?version: the content's version, its latest change time, as {"_id":1,"mDBVersion":ms};
 * ?lang=de: the whole content as a Container's JSON (table Event under "event" and so on,
 * EventType under "eventtype"), with that version as "dbMetaInfo";
 * ?lang=de&amp;since=ms: the same with only the rows changed after that time, and the ids deleted
 * after it under "eventDeletions" and so on.
 */
public class ContentServer implements HttpHandler {

    private static final String[] TABLES = {"Event", "Exhibitor", "Product", "Area", "EventTargetGroup",
            "EventTopic", "EventType", "Label", "Person", "Poi", "ProductCategory"};

    /** A table's row by id: its JSON, or null once deleted, and the time of that change. */
    private static class Row {
        final JsonObject json;
        final long time;

        Row(JsonObject json, long time) {
            this.json = json;
            this.time = time;
        }
    }

    private final Map<String, Map<Long, Row>> tables = new LinkedHashMap<>();

    public ContentServer(File content) throws IOException {
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(content.toPath(), StandardCharsets.UTF_8)) {
            json = new Gson().fromJson(reader, JsonObject.class);
        }
        long time = json.has("DBMetaInfo") ? json.getAsJsonArray("DBMetaInfo").get(0).getAsJsonObject().get("mDBVersion").getAsLong() : 0;
        for (String table : TABLES) {
            tables.put(table, new LinkedHashMap<>());
            if (json.has(table)) for (JsonElement row : json.getAsJsonArray(table)) put(table, row.getAsJsonObject(), time);
        }
    }

    /** Adds or changes a row of the table (its "_id" names it) at the time, in epoch ms. */
    public synchronized void put(String table, String row, long time) {
        put(table, new Gson().fromJson(row, JsonObject.class), time);
    }

    private void put(String table, JsonObject row, long time) {
        tables.get(table).put(row.get("_id").getAsLong(), new Row(row, time));
    }

    /** Deletes a row of the table at the time, in epoch ms. */
    public synchronized void delete(String table, long id, long time) {
        tables.get(table).put(id, new Row(null, time));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        long version = 0;
        for (Map<Long, Row> rows : tables.values()) for (Row row : rows.values()) version = Math.max(version, row.time);
        JsonObject meta = new JsonObject();
        meta.addProperty("_id", 1);
        meta.addProperty("mDBVersion", version);
        JsonObject answer = meta;
        if (!"version".equals(query)) {
            long since = query != null && query.contains("since=") ? Long.parseLong(query.replaceAll(".*since=(\\d+).*", "$1")) : Long.MIN_VALUE;
            answer = new JsonObject();
            for (Map.Entry<String, Map<Long, Row>> table : tables.entrySet()) {
                String name = table.getKey().equals("EventType") ? "eventtype" : Character.toLowerCase(table.getKey().charAt(0)) + table.getKey().substring(1);
                JsonArray changed = new JsonArray(), deleted = new JsonArray();
                for (Map.Entry<Long, Row> row : table.getValue().entrySet()) {
                    if (row.getValue().time <= since) continue;
                    if (row.getValue().json != null) changed.add(row.getValue().json);
                    else if (since != Long.MIN_VALUE) deleted.add(row.getKey());
                }
                answer.add(name, changed);
                answer.add(Character.toLowerCase(table.getKey().charAt(0)) + table.getKey().substring(1) + "Deletions", deleted);
            }
            answer.add("dbMetaInfo", meta);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
