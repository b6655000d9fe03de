/*
 * Looks up the booth of an exhibitor or event named by a TrackType off the main thread and turns
 * it into a Poi. onCreateLoader reads the type from the arguments, keeps it in a field and builds
 * an AsyncTaskLoader that runs load in the background. onLoadFinished then passes that remembered
 * type and the Poi, which may be null, to the callback.
 */
package de.brirevik.screens.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import de.brirevik.analytics.TrackType;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Poi;
import de.brirevik.datahub.model.PoiAreaMapping;

/**
 * Loads the booth of a track type (arguments: "type", a TrackType "exhibitor/" or "event/" with the
 * object's legacy id) and hands both to the callback; the Poi is null when the object has no booth.
 */
public class MapTrackLoaderManager implements LoaderManager.LoaderCallbacks<Poi> {
    public interface Callback {
        void onLoadFinish(TrackType trackType, Poi poi);
    }

    /**
     * Kept as the application context, so the loader holds no reference to an activity.
     */
    private final Context context;
    private final Callback callback;
    /**
     * Set by onCreateLoader and read in onLoadFinished, so the callback gets the type of the last
     * loader created.
     */
    private TrackType trackType;

    public MapTrackLoaderManager(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public Loader<Poi> onCreateLoader(int id, Bundle args) {
        // Precondition: args holds a TrackType under "type".
        trackType = (TrackType) args.getSerializable("type");
        final TrackType type = trackType;
        return new AsyncTaskLoader<Poi>(context) {
            @Override
            protected void onStartLoading() {
                // Loads on every start instead of reusing an earlier result.
                forceLoad();
            }

            @Override
            public Poi loadInBackground() {
                return load(type);
            }
        };
    }

    /**
     * Only the "exhibitor/" and "event/" prefixes are looked up, each by its first id, so ids must
     * not be empty. Any other prefix, an unknown id or an object without a booth reference gives
     * null. An exhibitor reaches its booth through boothID, an event through geoID.
     */
    private Poi load(TrackType type) {
        DaoHandler handler = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
        PoiAreaMapping booth = null;
        if ("exhibitor/".equals(type.prefix)) {
            Exhibitor exhibitor = ExhibitorDAO.instance(handler).getExhibitorByLegacyId(type.ids[0]);
            if (exhibitor != null && exhibitor.boothID != null) booth = PoiAreaMappingDAO.instance(handler).getBooth(exhibitor.boothID);
        } else if ("event/".equals(type.prefix)) {
            Event event = EventDAO.instance(handler).getEventByLegacyId(type.ids[0]);
            if (event != null && event.geoID != null) booth = PoiAreaMappingDAO.instance(handler).getBooth(event.geoID.longValue());
        }
        if (booth == null) return null;
        // Only the name, booth id and map feature id are copied into a fresh Poi.
        Poi poi = new Poi();
        poi.name = booth.locationName;
        poi.boothID = booth.boothID;
        poi.geoID = booth.geo_id;
        return poi;
    }

    @Override
    public void onLoadFinished(Loader<Poi> loader, Poi poi) {
        callback.onLoadFinish(trackType, poi);
    }

    @Override
    public void onLoaderReset(Loader<Poi> loader) {
    }
}
