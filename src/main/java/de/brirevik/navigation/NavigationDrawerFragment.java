/*
 * Shows the app's top-level screens as a list in a navigation drawer; picking an entry closes the
 * drawer and posts a RouterEvent with the matching route on the default EventBus. The host
 * activity must call setUp with the drawer container's id, its DrawerLayout and its Toolbar before
 * the first pick, because the click handler uses the drawerLayout and containerView that setUp
 * stores. setUp may be called again, and it detaches the previous toggle first.
 */
package de.brirevik.navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.brirevik.app.R;
import de.brirevik.router.RouterEvent;
import de.greenrobot.event.EventBus;

/**
 * The drawer with the app's top-level screens; a pick routes to the screen and closes it.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Indexed by list position, so R.array.navigation_entries must list its entries in this order
     * and have no more than three; position 2, for example, routes to networking/attendees.
     */
    private static final String[] ROUTES = {"startseite", "map", "networking/attendees"};

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View containerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.navigation_entries)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(containerView);
                EventBus.getDefault().post(new RouterEvent(ROUTES[position]));
            }
        });
        return list;
    }

    /** Binds the drawer to the visible toolbar; with the indicator off its icon goes back. */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        // On a repeat call the field still holds the old layout, so the old toggle is removed from
        // that layout before both fields are replaced, and the old layout stops notifying it.
        if (drawerToggle != null) {
            this.drawerLayout.removeDrawerListener(drawerToggle);
        }
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle uses this only while its drawer indicator is off; then the toolbar icon acts
        // as back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the toolbar icon to match whether the drawer is open right now.
        drawerToggle.syncState();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }
}
