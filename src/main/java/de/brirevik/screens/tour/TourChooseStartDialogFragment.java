/*
 * Shows a tour's points as Events and Exhibitors sections and lets the user pick one as the start
 * of a shortest-route calculation. onCreateView starts a loader that resolves each tour position
 * against the exhibitor and then the event tables, and onLoadFinished hands the sections to the
 * list adapter and preselects a start. The chosen legacy id is held in legacyId, which onChanged
 * updates. Confirming adds a nested route map and continues through EventBus handlers, registered
 * only between onStart and onStop: RouterReadyMapEvent triggers an order request,
 * SendTourPointsMapEvent is answered with the points plus the chosen start, and
 * ShortestRouteEventFromMap dismisses the dialog.
 */
package de.brirevik.screens.tour;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import de.greenrobot.event.EventBus;
import de.brirevik.LoaderIds;
import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.bookmark.Tour;
import de.brirevik.bookmark.TourDAO;
import de.brirevik.bookmark.TourPosition;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.econda.EcondaTrackingHelper;
import de.brirevik.events.ShortestRouteEventFromMap;
import de.brirevik.events.ShortestRouteEventToMap;
import de.brirevik.events.map.AbortEvent;
import de.brirevik.events.map.OrderTourPointsMapEvent;
import de.brirevik.events.map.RouterReadyMapEvent;
import de.brirevik.events.map.SendTourPointsMapEvent;
import de.brirevik.ligna19.R;
import de.brirevik.screens.base.BaseDialogFragment;
import de.brirevik.screens.map.RouteNestedMapFragment;
import de.brirevik.screens.tour.ChooseableBookmarkListAdapter.OnCheckedStatusChanged;
import de.brirevik.screens.tour.ChooseableBookmarkListAdapter.Section;
import de.brirevik.toolbar.IOSToolbar;

import java.util.ArrayList;
import java.util.List;

public class TourChooseStartDialogFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<ArrayList<Section>>, OnCheckedStatusChanged {

    @Bind(de.brirevik.app.R.id.book_mark_list_start)
    SingleChooseList singleChooseList;

    @Bind(com.onesignal.R.id.toolbar)
    IOSToolbar toolbar;


    @Bind(R.id.overlay_loading)
    RelativeLayout overlay_loading;


    /**
     * Legacy id of the chosen start point; null or empty counts as no choice and blocks the
     * calculation.
     */
    private String legacyId;

    /**
     * Argument key whose value is the tour id; a missing key means no tour is resolved.
     */
    public static final String TOUR_KEY = "tour_key";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflateLayout(inflater, container, de.brirevik.app.R.layout.dialog_fragment_tour_choose_start);

        // Read once so both click listeners capture it; it is null when the id is missing or no
        // longer resolves, hence the empty-name fallback in tracking.
        final Tour tour = getTourFromArguments();


        overlay_loading.setVisibility(View.GONE);

        singleChooseList.setHasFixedSize(true);

        // restartLoader replaces any loader under this id, so the list is rebuilt each time the
        // view is created.
        getLoaderManager().restartLoader(LoaderIds.LOADER_TOUR_POINTS_START, null, this);


        toolbar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventBus.getDefault().post(new AbortEvent());
                EcondaTrackingHelper.trackMyMesseTourenShortestAbort(tour != null ? tour.getName() : "");
            }
        });


        toolbar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcondaTrackingHelper.trackMyMesseTourenShortestCalc(tour != null ? tour.getName() : "");

                // With no start chosen the user gets a toast and the dialog stays open with the
                // overlay hidden.
                if (legacyId == null || legacyId.isEmpty()) {
                    Toast.makeText(getContext(), de.brirevik.app.R.string.tour_tourpoints_start_alert_no_selection, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The overlay is not hidden again here; it stays up until the dialog is dismissed.
                overlay_loading.setVisibility(View.VISIBLE);

                loadRouterFragment();
            }
        });


        return view;
    }

    @Override
    public Loader<ArrayList<Section>> onCreateLoader(int id, Bundle args) {
        // Each loader gets the tour re-read from the local store, so it reflects the stored state
        // at creation time.
        return new BookmarkListLoader(getContext(), getTourFromArguments());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Section>> loader, ArrayList<Section> data) {
        // check if data is valid
        if (data == null || data.size() == 0 || !(singleChooseList.getAdapter() instanceof SingleChooseableBookmarkListAdapter)) {
            // Empty results, including a missing tour, leave the list as it was, as does an
            // adapter of any other type.
            return;
        }
        SingleChooseableBookmarkListAdapter adapter = (SingleChooseableBookmarkListAdapter) this.singleChooseList.getAdapter();

        adapter.setBaseSections(data);

        // Set after the sections so later selection changes reach onChanged.
        adapter.setOnCheckedStatusChanged(TourChooseStartDialogFragment.this);


        Tour tour = getTourFromArguments();
        // preselect first item unless a start point is already chosen
        if (tour != null && tour.getPositions().size() > 0) {
            // A start already held in legacyId is kept across reloads; otherwise positions [A, B]
            // give A, even when A matched no exhibitor or event.
            legacyId = legacyId != null && !legacyId.isEmpty() ? legacyId : tour.getPositions().get(0).getLegacyId();
            adapter.setSingleCheckedLegacyId(legacyId);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Section>> loader) {

    }

    @Override
    public void onChanged(String[] legacyIds) {
        // An empty or multi-element array leaves the previous start in place.
        if (legacyIds.length == 1) {
            legacyId = legacyIds[0];
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment, only the context and the tour.
     */
    public static class BookmarkListLoader extends AsyncTaskLoader<ArrayList<Section>> {

        private Tour tour;

        public BookmarkListLoader(Context context, Tour tour) {
            super(context);
            this.tour = tour;
        }


        @Override
        public ArrayList<Section> loadInBackground() {
            // create handler for database actions
            DaoHandler handle = DmagOrmLiteSqliteHelper.instance(this.getContext()).getDaoHandler();

            ArrayList<Section> tourPoints = new ArrayList<>();
            // A tour id that no longer resolves gives an empty list.
            if (this.tour == null) {
                return tourPoints;
            }

            List<BookmarkableDomainObject> exhibitors = new ArrayList<>();
            List<BookmarkableDomainObject> events = new ArrayList<>();

            // get tour positions and get separate by type
            for (TourPosition position : this.tour.getPositions()) {
                // Exhibitors are tried first: an id matching both lands only in exhibitors, and
                // one matching neither is dropped.
                BookmarkableDomainObject b = ExhibitorDAO.instance(handle).getExhibitorByLegacyId(position.getLegacyId());
                if (b != null) {
                    exhibitors.add(b);
                    continue;
                }
                b = EventDAO.instance(handle).getEventByLegacyId(position.getLegacyId());
                if (b != null) {
                    events.add(b);
                }
            }

            // create section
            if (events.size() > 0) {
                tourPoints.add(new Section(this.getContext().getString(de.brirevik.app.R.string.myvenue_bookmarks_section_events), events));
            }

            // create section
            if (exhibitors.size() > 0) {
                tourPoints.add(new Section(this.getContext().getString(de.brirevik.app.R.string.myvenue_bookmarks_section_exhibitors), exhibitors));
            }


            return tourPoints;
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start queries the database again.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // While unregistered, the route events below are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The router being ready prompts the request for the tour points in order.
     */
    public void onEvent(RouterReadyMapEvent event) {
        EventBus.getDefault().post(new OrderTourPointsMapEvent());
    }

    public void onEvent(SendTourPointsMapEvent event) {
        // Pairs the map's points with legacyId as it is when this event arrives.
        EventBus.getDefault().post(new ShortestRouteEventToMap(event.tourPoints, legacyId));
    }


    public void onEvent(ShortestRouteEventFromMap event) {
        // Runs once the map reports the computed route.
        dismissAsync();
    }


    private Tour getTourFromArguments() {
        // getString with a null default turns a missing key into a null tour.
        String id = getArguments().getString(TOUR_KEY, null);
        Tour tour = null;
        if (id != null) {
            tour = TourDAO.Companion.getLocalTour(getContext(), id);
        }
        return tour;
    }


    private void loadRouterFragment() {
        Fragment fragment = new RouteNestedMapFragment();
        // add the route map as a nested fragment
        getChildFragmentManager().beginTransaction()
                .add(de.brirevik.app.R.id.nestedMap, fragment).commit();
    }

}
