package de.brirevik.data.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import de.brirevik.data.util.Logs;

/** Downloads files into the app's locations. */
public class DownloadService {
    private static final DownloadService instance = new DownloadService();

    public static DownloadService getInstance() {
        return instance;
    }

    /**
     * Downloads url, with the request headers given (null for none) and no credentials, into
     * path of the location. False when the download fails.
     */
    public boolean downloadFileWithoutCredentials(int location, String path, Map<String, String> headers, String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            if (headers != null) for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
            try (InputStream in = connection.getInputStream()) {
                FileService.copy(in, new File(FileService.getInstance().getPath(location, path)));
            }
            return true;
        } catch (IOException e) {
            Logs.e(e.getMessage());
            return false;
        }
    }
}
