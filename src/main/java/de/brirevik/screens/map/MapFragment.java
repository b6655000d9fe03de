/*
 * The main map screen. It adds a MainNestedMapFragment under a fixed tag only once, passing on
 * this screen's arguments. Between onStart and onStop it reacts to map events. When its own map is
 * ready, it asks for the bookmark pins of two domain types. A booth event looks up the booth,
 * shows its name and keeps it for the route button. A hide event closes the panel, and toolbar
 * text becomes the subtitle.
 */
package de.brirevik.screens.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brirevik.IActivity;
import de.brirevik.app.R;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.events.map.FilterBookmarksMapEvent;
import de.brirevik.events.map.HideBoothDetailMapEvent;
import de.brirevik.events.map.MapReadyMapEvent;
import de.brirevik.events.map.SetToolbarTextMapEvent;
import de.brirevik.events.map.ShowBoothDetailMapEvent;
import de.brirevik.router.RouterEvent;
import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * The venue map screen (route "map"; argument "id": a booth's map feature id to select). Holds
 * MainNestedMapFragment, shows the selected booth's detail with its route button and the walking
 * time in the toolbar, and asks for the bookmark pins once its map is ready.
 */
public class MapFragment extends Fragment {
    private static final String MAP_TAG = "main_map";
    private View boothDetail;
    private TextView boothName;
    /**
     * Set by the last ShowBoothDetailMapEvent. It is null until then, and a lookup that finds
     * nothing sets it back to null.
     */
    private PoiAreaMapping booth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map, container, false);
        boothDetail = root.findViewById(R.id.map_booth_detail);
        boothName = root.findViewById(R.id.map_booth_name);
        root.findViewById(R.id.map_booth_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // Sends the booth held at the moment of the tap, or null if none was found.
                arguments.putSerializable("KEY_POI_AREA_MAPPING", booth);
                EventBus.getDefault().post(new RouterEvent("navigation", MapFragment.this, arguments));
            }
        });
        // After recreation the child fragment manager restores the map under MAP_TAG, so a map is
        // added only when none exists yet.
        if (getChildFragmentManager().findFragmentByTag(MAP_TAG) == null) {
            Fragment map = new MainNestedMapFragment();
            // The child gets this screen's arguments, including a booth "id" if given, or an empty
            // bundle.
            map.setArguments(getArguments() != null ? getArguments() : new Bundle());
            getChildFragmentManager().beginTransaction().replace(R.id.nestedMap, map, MAP_TAG).commit();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(MapReadyMapEvent event) {
        // another screen's map, such as the route dialog's, asks for no pins here
        if (event.map != getChildFragmentManager().findFragmentByTag(MAP_TAG)) return;
        EventBus.getDefault().post(new FilterBookmarksMapEvent(Arrays.asList(
                "com.prisaza.dm.dmvenue.domain.Exhibitor", "com.prisaza.dm.dmvenue.domain.Talk")));
    }

    public void onEvent(ShowBoothDetailMapEvent event) {
        booth = PoiAreaMappingDAO.instance(DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler()).getBooth(event.featureId);
        // An id with no matching booth leaves the panel as it was.
        if (booth != null) {
            boothName.setText(booth.getBoothFullName());
            boothDetail.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(HideBoothDetailMapEvent event) {
        boothDetail.setVisibility(View.GONE);
    }

    public void onEvent(SetToolbarTextMapEvent event) {
        // Only while resumed, so a screen in the background leaves the toolbar alone.
        if (getActivity() instanceof IActivity && isResumed()) {
            ((IActivity) getActivity()).getToolbar().setSubtitle(event.text);
        }
    }
}
