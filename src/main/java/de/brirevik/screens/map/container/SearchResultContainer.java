/*
 * A list view that is also the loader callbacks for its own search. onCreateLoader builds a
 * MapSearchResultLoader from the "search" argument, and that loader queries the content database
 * in the background. onLoadFinished replaces the adapter's items with the hits. Tapping a row
 * reports its TrackType and then its geo id and bundle to the registered listener.
 */
package de.brirevik.screens.map.container;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import de.brirevik.analytics.TrackType;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.datahub.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The map search's results: exhibitors, products and events with a booth whose name holds the
 * search ("search" argument). A pick hands the booth's map feature id and the name to the listener.
 */
public class SearchResultContainer extends ListView implements LoaderManager.LoaderCallbacks<List<SearchResultContainer.Result>> {
    public interface SearchResultItemClickListener {
        void onGeoItemClick(long geo_id, Bundle bundle);

        void trackItemClick(TrackType trackType);
    }

    /** One hit: its name, its booth's feature id and the name under its key. */
    public static class Result {
        public final String name;
        public final long geoId;
        /**
         * Holds one string, the name, under a key that depends on the kind of hit, e.g.
         * "KEY_EXHIBITOR_NAME" for an exhibitor.
         */
        public final Bundle bundle = new Bundle();
        final TrackType trackType;

        Result(String name, long geoId, String key, TrackType trackType) {
            this.name = name;
            this.geoId = geoId;
            this.trackType = trackType;
            bundle.putString(key, name);
        }

        @Override
        public String toString() {
            // ArrayAdapter with simple_list_item_1 shows each item's toString, so this is the row
            // text.
            return name;
        }
    }

    private SearchResultItemClickListener listener;
    private final ArrayAdapter<Result> adapter;

    public SearchResultContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Result result = adapter.getItem(position);
                // Without a listener a tap does nothing; with one, the tracking call comes before
                // the geo callback.
                if (listener != null) {
                    listener.trackItemClick(result.trackType);
                    listener.onGeoItemClick(result.geoId, result.bundle);
                }
            }
        });
    }

    public void setSearchResultItemClickListener(SearchResultItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Loader<List<Result>> onCreateLoader(int id, Bundle args) {
        return new MapSearchResultLoader(getContext(), args.getString("search"));
    }

    @Override
    public void onLoadFinished(Loader<List<Result>> loader, List<Result> results) {
        // The previous hits are dropped first, so each finished load shows only its own results.
        adapter.clear();
        adapter.addAll(results);
    }

    @Override
    public void onLoaderReset(Loader<List<Result>> loader) {
        // Empties the list when the loader's data is released.
        adapter.clear();
    }

    public static class MapSearchResultLoader extends AsyncTaskLoader<List<Result>> {
        public static int ID = 4711;
        private final String search;

        MapSearchResultLoader(Context context, String search) {
            super(context);
            this.search = search;
        }

        @Override
        protected void onStartLoading() {
            // Queries anew on each start instead of delivering a cached list.
            forceLoad();
        }

        @Override
        public List<Result> loadInBackground() {
            List<Result> results = new ArrayList<>();
            // A null or empty search returns an empty list without opening the database.
            if (search == null || search.isEmpty()) return results;
            DaoHandler handler = DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler();
            PoiAreaMappingDAO booths = PoiAreaMappingDAO.instance(handler);
            ExhibitorDAO exhibitors = ExhibitorDAO.instance(handler);
            // Hits are appended in three groups: exhibitors, then products, then events, each in
            // query order. add drops any hit without a booth.
            for (Exhibitor exhibitor : matching(handler.getDao(Exhibitor.class))) {
                add(results, exhibitor.name, booth(booths, exhibitor), "KEY_EXHIBITOR_NAME", new TrackType("exhibitor/", exhibitor.legacyID));
            }
            for (Product product : matching(handler.getDao(Product.class))) {
                // A product has no booth of its own and takes its exhibitor's. A product with no
                // exhibitor id or with an unknown exhibitor is left out.
                Exhibitor exhibitor = product.exhibitorId == null ? null : exhibitors.getExhibitor(product.exhibitorId);
                add(results, product.name, booth(booths, exhibitor), "KEY_PRODUCT_NAME", new TrackType("product/", product.legacyId));
            }
            for (Event event : matching(handler.getDao(Event.class))) {
                // Events reach their booth through their geo id, not a booth id.
                PoiAreaMapping booth = event.geoID == null ? null : booths.getBooth(event.geoID.longValue());
                add(results, event.name, booth, "KEY_TALK_NAME", new TrackType("event/", event.legacyId));
            }
            return results;
        }

        private <T> List<T> matching(final Dao<T, Object> dao) {
            // The search is bound through a SelectArg and wrapped in %, so it matches anywhere in
            // the name, e.g. "hall" matches "Main hall 3". A % or _ in the search still acts as a
            // wildcard.
            return DaoHandler.sql(() -> dao.queryBuilder().where().like("name", new SelectArg("%" + search + "%")).query());
        }

        private static PoiAreaMapping booth(PoiAreaMappingDAO booths, Exhibitor exhibitor) {
            return exhibitor == null || exhibitor.boothID == null ? null : booths.getBooth(exhibitor.boothID);
        }

        private static void add(List<Result> results, String name, PoiAreaMapping booth, String key, TrackType trackType) {
            // The Result carries the booth's geo_id, not an id of the matched object.
            if (booth != null) results.add(new Result(name, booth.geo_id, key, trackType));
        }
    }
}
