package fairservers;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the hosts of the fair's servers (content.fair.test, cms.fair.test): one small HTTP
 * server on this machine that hands each request to the stand-in of the host it names
 * (ContentServer for the content server, CmsServer for the CMS). useAsProxy() points the JVM's
 * plain HTTP at it, so the settings' fixed hosts reach it unchanged.
 */
public class FairServers implements Closeable {

    private final HttpServer server;
    private final Map<String, HttpHandler> hosts = new HashMap<>();

    public FairServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            HttpHandler handler = hosts.get(exchange.getRequestHeaders().getFirst("Host"));
            if (handler != null) handler.handle(exchange);
            else exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    /** Serves requests for the host with the handler. */
    public FairServers host(String host, HttpHandler handler) {
        hosts.put(host, handler);
        return this;
    }

    /** Sends the JVM's plain HTTP requests, whatever their host, to this server. */
    public FairServers useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
