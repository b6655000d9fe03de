package mapserver;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the map vendor's update server (maps.json, customer_projects.json and map zips):
 * a small HTTP server on this machine that serves the files of a folder. A request's path names a
 * file under the folder, runs of slashes counting as one, so http://host/map/v2//c/live/maps.json
 * is served from folder/map/v2/c/live/maps.json. useAsProxy() points the JVM's plain HTTP at it, so
 * the code's fixed host reaches it unchanged.
 */
public class MapServer implements Closeable {

    private final HttpServer server;

    public MapServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String root = folder.getCanonicalPath() + File.separator;
        server.createContext("/", exchange -> {
            File file = new File(root + exchange.getRequestURI().getPath().replaceAll("/+", "/"));
            if (file.isFile() && file.getCanonicalPath().startsWith(root)) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends the JVM's plain HTTP requests, whatever their host, to this server. */
    public MapServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
