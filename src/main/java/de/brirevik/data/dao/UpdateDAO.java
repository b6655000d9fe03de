/*
 * Keeps each update task's settings in private preferences as JSON, falling back to the Settings
 * defaults until a task has saved its own. It also loads the installed CMS content from disk and
 * the publish information from the server. Each is held in a static field shared by all instances,
 * so a loaded copy lasts until clearCaches() runs. getStaticPageById searches the cached content's
 * page tree.
 */
package de.brirevik.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import de.brirevik.common.config.Config;
import de.brirevik.data.model.UpdateTaskSettings;
import de.brirevik.data.model.staticcontent.CmsContent;
import de.brirevik.data.model.staticcontent.CmsUpdateInformation;
import de.brirevik.data.model.staticcontent.Page;

/**
 * The update tasks' settings (preferences file "update", first from Settings.updateTasks), the
 * installed CMS content and the CMS server's publish information.
 */
public class UpdateDAO {
    private static CmsContent cmsContent;
    private static CmsUpdateInformation cmsUpdateInformation;
    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private UpdateDAO(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    public static UpdateDAO instance(Context context) {
        return new UpdateDAO(context);
    }

    public UpdateTaskSettings getUpdateTaskSettings(String key) {
        String saved = preferences.getString(key, null);
        // A saved entry always wins; Settings is read only for a key that was never saved.
        return saved != null ? gson.fromJson(saved, UpdateTaskSettings.class)
                : Config.instance(context).getSettings().updateTasks.get(key);
    }

    public void save(String key, UpdateTaskSettings updateTaskSettings) {
        preferences.edit().putString(key, gson.toJson(updateTaskSettings)).apply();
    }

    /** The content installed under the CMS task's baseUrl, or null when none is. */
    public CmsContent getCmsContent() {
        UpdateTaskSettings cms = getUpdateTaskSettings("update_cms");
        if (cmsContent == null && cms != null && cms.baseUrl != null) {
            try (Reader reader = new FileReader(new File(Uri.parse(cms.baseUrl).getPath(), "staticcontent/content.json"))) {
                cmsContent = gson.fromJson(reader, CmsContent.class);
            } catch (IOException e) {
                // A missing or unreadable file leaves the cache empty, so the next call tries
                // again.
                return null;
            }
        }
        return cmsContent;
    }

    /** The server's publish information (the last one read, when fromCache), or null when it cannot be read. */
    public CmsUpdateInformation getCmsUpdateInformation(boolean fromCache) {
        // With fromCache false the server is always asked, and a successful answer replaces the
        // cached copy.
        if (!fromCache || cmsUpdateInformation == null) {
            try (Reader reader = new InputStreamReader(new URL(getUpdateTaskSettings("update_cms").infoUrl).openStream(), "UTF-8")) {
                cmsUpdateInformation = gson.fromJson(reader, CmsUpdateInformation.class);
            } catch (IOException e) {
                // On failure the cache keeps its previous value, but this call still returns null.
                return null;
            }
        }
        return cmsUpdateInformation;
    }

    public Page getStaticPageById(String id) {
        CmsContent content = getCmsContent();
        return content == null ? null : find(content.pages, id);
    }

    private static Page find(List<Page> pages, String id) {
        if (pages == null) return null;
        for (Page page : pages) {
            // Depth-first: a matching page wins before its subpages are searched, the first match
            // in list order is returned, and a null id matches nothing.
            Page found = id != null && id.equals(page.id) ? page : find(page.pages, id);
            if (found != null) return found;
        }
        return null;
    }

    public void clearCaches() {
        // Later getters then reread the file and ask the server again.
        cmsContent = null;
        cmsUpdateInformation = null;
    }
}
