/*
 * Keeps one process-wide map from a filter id to the filter list chosen for it. The map lives in
 * the single shared instance: setFilterList replaces the list stored under an id, and
 * getFilterList reads it back.
 */
package de.brirevik.session;

import android.app.Activity;
import android.content.Context;

import de.brirevik.api.model.IFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The lists' chosen filters during the app's session, kept per filter id. */
public class SessionFilter {
    private static SessionFilter instance;
    private final Map<String, List<IFilter>> filters = new HashMap<>();

    /**
     * Synchronized, so threads that call this at the same time before the instance exists still
     * create only one; every later call returns that same object.
     */
    public static synchronized SessionFilter instance(Context context) {
        if (instance == null) {
            instance = new SessionFilter();
        }
        return instance;
    }

    public void setFilterList(String filterId, List<IFilter> filterList, Activity activity) {
        filters.put(filterId, filterList);
    }

    public List<IFilter> getFilterList(String filterId) {
        // Returns null for an id that was never stored.
        return filters.get(filterId);
    }
}
