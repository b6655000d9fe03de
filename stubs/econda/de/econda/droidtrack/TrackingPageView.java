package de.econda.droidtrack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for econda's droidtrack TrackingPageView (the library is not served): keeps what is
 * added under the names langid, siteid, intern, content, login, search and the property keys.
 */
public class TrackingPageView {
    public final Map<String, Object> properties = new LinkedHashMap<>();

    public void addLangId(String langId) {
        properties.put("langid", langId);
    }

    public void addSiteId(String siteId) {
        properties.put("siteid", siteId);
    }

    public void addIntern(String intern) {
        properties.put("intern", intern);
    }

    public void addContent(String content) {
        properties.put("content", content);
    }

    public void addLogin(String name, int code) {
        properties.put("login", name + "|" + code);
    }

    public void addSearch(String search, int hits) {
        properties.put("search", search + "|" + hits);
    }

    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }
}
