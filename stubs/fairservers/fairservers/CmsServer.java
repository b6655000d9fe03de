package fairservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the CMS server: serves the files of a folder by the request's path, such as its
 * update information cms/info.json ({"lastPublished": "2027-03-01T10:00:00.000Z"}) and the pages
 * zip cms/pages.zip.
 */
public class CmsServer implements HttpHandler {

    private final File folder;

    public CmsServer(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
