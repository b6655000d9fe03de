package de.brirevik.screens.start;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.brirevik.MainActivity;
import de.brirevik.app.R;

/**
 * The start page, shown under the search toolbar; a tap on that toolbar opens the search.
 */
public class StartFragment extends Fragment {
    private MenuItem searchItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).toggleSearchToolbar(true, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        searchItem = menu.findItem(R.id.action_search);
    }

    public void expandActionViewIfNecessary(boolean expand) {
        if (expand && searchItem != null && !searchItem.isActionViewExpanded()) {
            searchItem.expandActionView();
        }
    }
}
