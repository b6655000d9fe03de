/*
 * Runs a full-screen dialog that routes the visitor to one destination, given in the arguments
 * either as a booth mapping or as a JSON-encoded map feature. The dialog hosts a
 * NavigationNestedMapFragment as a child and passes its arguments on. The two talk through the
 * default EventBus: this side posts route and end-marker requests, and the map side answers with
 * toolbar text and long-press positions. A start point comes from the current location, a long
 * press on the map, or a search result picked in the overlay. A picked start is kept in
 * savedInstance so it survives recreation and is replayed once the map reports ready.
 */
package de.brirevik.screens.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;

import de.greenrobot.event.EventBus;
import de.brirevik.IActivity;
import de.brirevik.MainActivity;
import de.brirevik.analytics.TrackType;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.econda.EcondaTrackingHelper;
import de.brirevik.events.map.LongPressMapEvent;
import de.brirevik.events.map.MapReadyMapEvent;
import de.brirevik.events.map.ResetLocateBtnMapEvent;
import de.brirevik.events.map.SetToolbarTextMapEvent;
import de.brirevik.events.map.ShowEndAnnotationMapEvent;
import de.brirevik.events.map.ShowEntryNameMapEvent;
import de.brirevik.events.map.ShowRouteMapEvent;
import de.brirevik.map.FeatureHelper;
import de.brirevik.map.HDMHelper;
import de.brirevik.map.MapNavigationView;
import de.brirevik.screens.map.container.SearchResultContainer;
import de.brirevik.screens.search.EmptySearchResultsView;
import de.brirevik.toolbar.BaseToolbar;
import de.brirevik.util.venuestate.VenueStateManager;
import de.brirevik.util.venuestate.events.LocationEvent;

public class NavigationDialogFragment extends DialogFragment implements SearchResultContainer.SearchResultItemClickListener {
    /**
     * The tag lets onCreateView find the map fragment that the child FragmentManager restored
     * after recreation, instead of adding a second one.
     */
    private final static String NAV_FRAGMENT_TAG = "nav_fragment_tag";
    /**
     * The destination. onCreate sets at most one of finishPoi and finishFeature; when both
     * argument keys are present the booth mapping wins, because the checks are if/else-if.
     */
    private PoiAreaMapping finishPoi;
    private HDMFeature finishFeature;
    IActivity activity;
    private Fragment nestedMapFragment;
    private final static String KEY_GEO_ID = "KEY_GEO_ID";

    @Bind(com.onesignal.R.id.toolbar)
    BaseToolbar toolbar;
    @Bind(R.id.map_search_resultList)
    SearchResultContainer searchResultContainer;
    @Bind(R.id.search_bar)
    SearchView searchView;
    @Bind(R.id.search_view)
    View search_view;
    @Bind(de.brirevik.ligna19.R.id.navigationView)
    MapNavigationView navigationView;
    @Bind(R.id.map_search_empty)
    EmptySearchResultsView emptySearchResultsView;

    /**
     * Holds the last picked start, a geo id plus at most one display-name key. onSaveInstanceState
     * copies it out and onEvent(MapReadyMapEvent) replays it. It starts empty, so with no pick
     * nothing is replayed.
     */
    private Bundle savedInstance = new Bundle();

    private Location startLocation;
    private Location endLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the frameless style to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dmag);
        activity = (IActivity) getActivity();

        // Restored state is only read for a booth destination; a feature destination starts
        // without a replayed pick.
        if (getArguments().containsKey("KEY_POI_AREA_MAPPING")) {
            finishPoi = (PoiAreaMapping) getArguments().getSerializable("KEY_POI_AREA_MAPPING");

            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_GEO_ID)) {
                savedInstance.putLong(KEY_GEO_ID, savedInstanceState.getLong(KEY_GEO_ID));

                // Only the first name key found is copied, checked in exhibitor, product, talk
                // order, which is the same order onGeoItemClick reads them.
                if (savedInstanceState.containsKey("KEY_EXHIBITOR_NAME")) {
                    savedInstance.putString("KEY_EXHIBITOR_NAME", savedInstanceState.getString("KEY_EXHIBITOR_NAME", ""));
                } else if (savedInstanceState.containsKey("KEY_PRODUCT_NAME")) {
                    savedInstance.putString("KEY_PRODUCT_NAME", savedInstanceState.getString("KEY_PRODUCT_NAME", ""));
                } else if (savedInstanceState.containsKey("KEY_TALK_NAME")) {
                    savedInstance.putString("KEY_TALK_NAME", savedInstanceState.getString("KEY_TALK_NAME", ""));
                }
            }
        } else if (getArguments().containsKey("hdm_feature")) {
            // The feature arrives as a JSON string and is rebuilt with Gson.
            finishFeature = new Gson().fromJson(getArguments().getString("hdm_feature"), HDMFeature.class);
        }
    }

    class Test extends View {
        public Test(Context context) {
            super(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_navigation, container, false);
        // Binding has to happen before any @Bind field below is touched.
        ButterKnife.bind(this, root);

        toolbar.setTitle(getString(R.string.map_navigation_title));
        toolbar.setNavigationIcon(R.drawable.menu_ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both submit and every text change call search, so the results follow each keystroke;
        // returning true marks the event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                search(s);
                return true;
            }
        });

        // Returning false lets SearchView still run its own close handling after the overlay is
        // hidden.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setSearchVisibility(false);
                return false;
            }
        });

        // Only one destination is set, so the end label shows either the booth's full name or the
        // feature's name.
        if (finishPoi != null) {
            navigationView.setEndText(finishPoi.getBoothFullName());
        } else if (finishFeature != null) {
            navigationView.setEndText(FeatureHelper.getName(finishFeature));
        }

        searchResultContainer.setSearchResultItemClickListener(this);

        navigationView.setSearchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchVisibility(true);
            }
        });

        // After recreation, the child FragmentManager has already restored the map fragment under
        // NAV_FRAGMENT_TAG. In that case it is only told to reload its states; otherwise a new one
        // is created and added.
        nestedMapFragment = getChildFragmentManager().findFragmentByTag(NAV_FRAGMENT_TAG);

        if (nestedMapFragment == null) {
            nestedMapFragment = new NavigationNestedMapFragment();
            // This is the dialog's own arguments Bundle, so the JSON keys added here also show up
            // in this dialog's getArguments(). The child receives the destination both as given
            // and as set_toolbar_poi or set_toolbar_feature JSON.
            Bundle bundle = getArguments();
            if (finishPoi != null) {
                bundle.putString("set_toolbar_poi", new Gson().toJson(finishPoi, PoiAreaMapping.class));
            }
            if (finishFeature != null) {
                bundle.putString("set_toolbar_feature", new Gson().toJson(finishFeature, HDMFeature.class));
            }
            nestedMapFragment.setArguments(bundle);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.replace(R.id.nestedMap, nestedMapFragment, NAV_FRAGMENT_TAG).commit();
        } else if (nestedMapFragment instanceof NavigationNestedMapFragment) {
            ((NavigationNestedMapFragment) nestedMapFragment).setReloadingStates();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Request code 100 and RESULT_CANCELED are sent every time the view is torn down,
        // including on configuration changes.
        // Opened from a route, the dialog may have no target.
        if (getTargetFragment() != null) getTargetFragment().onActivityResult(100, Activity.RESULT_CANCELED, null);
    }

    protected void search(String searchString) {
        // An empty query hides the result list but still restarts the loader with the empty
        // string.
        if (TextUtils.isEmpty(searchString))
            searchResultContainer.setVisibility(View.GONE);
        else
            searchResultContainer.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("search", searchString);
        // restartLoader drops any running load with the same id, so only the latest query's load
        // reports to searchResultContainer, which serves as the callbacks.
        getActivity().getSupportLoaderManager().restartLoader(SearchResultContainer.MapSearchResultLoader.ID, bundle, searchResultContainer);
    }

    /**
     * true shows the search overlay, expands the SearchView and focuses it. false reverses that,
     * and also hides the soft keyboard.
     */
    protected void setSearchVisibility(boolean visibility) {
        if (visibility) {
            search_view.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
            searchView.performClick();
            searchView.requestFocus();
        } else {
            // Focus is cleared and the keyboard hidden before the overlay disappears. The null
            // checks let this run when the fragment has no activity or no view.
            searchView.clearFocus();
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            search_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGeoItemClick(long geo_id, Bundle bundle) {
        EcondaTrackingHelper.trackMapRoutingStartPosition();
        setSearchVisibility(false);

        DaoHandler handler = DmagOrmLiteSqliteHelper.instance(getActivity()).getDaoHandler();
        PoiAreaMapping poiAreaMapping = PoiAreaMappingDAO.instance(handler).getBooth(geo_id);
        // The pick is stored so onSaveInstanceState keeps it and onEvent(MapReadyMapEvent) replays
        // it. Name keys from the caller's bundle replace those of an earlier pick.
        savedInstance = bundle != null ? new Bundle(bundle) : new Bundle();
        savedInstance.putLong(KEY_GEO_ID, geo_id);
        String boothname = poiAreaMapping.locationName;
        String name = null;
        if (bundle != null) {
            if (bundle.containsKey("KEY_EXHIBITOR_NAME")) {
                name = bundle.getString("KEY_EXHIBITOR_NAME", "");
            } else if (bundle.containsKey("KEY_PRODUCT_NAME")) {
                name = bundle.getString("KEY_PRODUCT_NAME", "");
            } else if (bundle.containsKey("KEY_TALK_NAME")) {
                name = bundle.getString("KEY_TALK_NAME", "");
            }
        }
        // When no name was given, the booth's location name becomes the main text and the booth
        // slot is left empty. For example, KEY_PRODUCT_NAME "Saw" at booth "B12" gives ("B12",
        // "Saw"), while no bundle gives ("", "B12").
        if (TextUtils.isEmpty(name)) {
            name = boothname;
            boothname = null;
        }
        // Both texts go through Html.fromHtml, so any markup in the names is rendered rather than
        // shown as tags.
        navigationView.setStartText(boothname == null ? "" : Html.fromHtml(boothname), name == null ? "" : Html.fromHtml(name));

        // The route runs from the picked booth's geo id to the destination's id;
        // NavigationNestedMapFragment.onEvent(ShowRouteMapEvent) resolves both ids to feature
        // centres.
        EventBus.getDefault().post(new ShowRouteMapEvent(poiAreaMapping.geo_id, getRelevantFeatureId()));
        EventBus.getDefault().post(new ResetLocateBtnMapEvent());
    }

    @Override
    public void trackItemClick(TrackType trackType) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stored pick is added before super, so it lands in the same outState the framework
        // saves.
        outState.putAll(savedInstance);
        super.onSaveInstanceState(outState);
    }

    private void showLoading(boolean value) {

    }

    public void onEvent(LocationEvent event) {

    }

    public void onEvent(SetToolbarTextMapEvent event) {
        // Set by the map side with the walking-time text once a route is drawn.
        toolbar.setTitle(event.text);
    }

    public void onEvent(ShowEntryNameMapEvent event) {
        navigationView.setEndText(event.name);
    }

    /**
     * Picks the start once the map can draw. A stored pick is replayed first. Otherwise the
     * current location, if known, becomes the start and GPS mode is shown. With neither, GPS mode
     * is turned off and only the destination marker is requested.
     */
    public void onEvent(MapReadyMapEvent event) {
        showLoading(false);

        Location startLocation = VenueStateManager.instance(getActivity()).getCurrentLocation(true);
        if (savedInstance != null && savedInstance.containsKey(KEY_GEO_ID)) {
            onGeoItemClick(savedInstance.getLong(KEY_GEO_ID), savedInstance);
        } else if (startLocation != null) {
            HDMVec3 startVec = HDMHelper.createVec3(startLocation);
            if (finishPoi != null) {
                EventBus.getDefault().post(new ShowRouteMapEvent(startVec, finishPoi.geo_id));
                navigationView.setGPS(true);
            } else if (finishFeature != null) {
                EventBus.getDefault().post(new ShowRouteMapEvent(startVec, finishFeature.getFeatureId()));
                navigationView.setGPS(true);
            }
        } else {
            navigationView.setGPS(false);
            EventBus.getDefault().post(new ShowEndAnnotationMapEvent(getRelevantFeatureId()));
        }
    }

    /**
     * A long press sets the start by hand: the pressed map position is routed to the destination,
     * and the view switches to manual mode.
     */
    public void onEvent(LongPressMapEvent event) {
        navigationView.setManually(true);
        EcondaTrackingHelper.trackMapRoutingLongPress();
        EventBus.getDefault().post(new ShowRouteMapEvent(event.hdmVec3, getRelevantFeatureId()));
    }

    private long getRelevantFeatureId() {
        // Prefers the booth's geo id, and uses the feature's id when no booth was given.
        return finishPoi != null ? finishPoi.geo_id : finishFeature.getFeatureId();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means map events reach this dialog only
        // while it is resumed.
        EventBus.getDefault().register(this);
        // Tracking depends on the static MainActivity.isBackPressed flag.
        if (MainActivity.isBackPressed) {
            EcondaTrackingHelper.trackMapRouting();
        }

        // Paired with stopLocationUpdates in onPause, so the host gets location updates only while
        // the dialog is resumed.
        if (activity != null)
            activity.startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        if (activity != null)
            activity.stopLocationUpdates();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The child deletes its stored route points before the dialog goes away, so a later
        // navigation dialog does not restore this route in its onResume.
        if (nestedMapFragment != null && nestedMapFragment instanceof NavigationNestedMapFragment) {
            ((NavigationNestedMapFragment) nestedMapFragment).onDismiss();
        }
        super.onDismiss(dialog);
    }
}
