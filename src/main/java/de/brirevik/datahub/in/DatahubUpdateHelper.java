package de.brirevik.datahub.in;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Date;

import de.brirevik.data.util.Logs;
import de.brirevik.datahub.in.model.Container;
import de.brirevik.datahub.model.DBMetaInfo;

/**
 * Asks the content server at remoteUrl: remoteUrl?version gives its content's version (a
 * DBMetaInfo), remoteUrl?lang=de its whole content and remoteUrl?lang=de&amp;since=(epoch ms) the
 * changes after that time, each content as a Container.
 */
public class DatahubUpdateHelper {
    private static final DatahubUpdateHelper instance = new DatahubUpdateHelper();
    private final Gson gson = new Gson();

    public static DatahubUpdateHelper instance() {
        return instance;
    }

    /** Above 0 when the server's content is newer than the local one (or there is none); 0 when the server cannot be asked. */
    public int check(String remoteUrl, DBMetaInfo local) {
        DBMetaInfo remote = get(remoteUrl + "?version", DBMetaInfo.class);
        if (remote == null) return 0;
        return local == null ? 1 : Long.compare(remote.mDBVersion, local.mDBVersion);
    }

    /** The whole content, or null when it cannot be had. */
    public Container getContainer(String remoteUrl, String language) {
        return get(remoteUrl + "?lang=" + language, Container.class);
    }

    /** The records changed and deleted after since, or null when they cannot be had. */
    public Container getContainer(String remoteUrl, Date since, String language) {
        return get(remoteUrl + "?lang=" + language + "&since=" + since.getTime(), Container.class);
    }

    private <T> T get(String url, Class<T> type) {
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            Logs.e(e.getMessage());
            return null;
        }
    }
}
