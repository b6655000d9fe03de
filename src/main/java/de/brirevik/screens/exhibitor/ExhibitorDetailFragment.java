/*
 * Shows one exhibitor's detail. It inflates the layout and gives the ExhibitorDetail view this
 * fragment. It takes the id from the route and starts two loaders, one for the exhibitor's data
 * and one for its product list, both with that view as their callbacks.
 */
package de.brirevik.screens.exhibitor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brirevik.LoaderIds;
import de.brirevik.app.R;
import de.brirevik.screens.exhibitor.container.ExhibitorDetail;

/** The screen of route "exhibitor/<id>": the exhibitor's detail, loading its data and products. */
public class ExhibitorDetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exhibitor_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ExhibitorDetail detail = getView().findViewById(R.id.exhibitor_detail);
        detail.setParentFragment(this);
        String route = getArguments().getString("route");
        Bundle args = new Bundle();
        // Everything after the first slash: "exhibitor/42" gives "42". A route without a slash is
        // passed whole, because indexOf returns -1 and -1 + 1 is 0.
        args.putString("id", route.substring(route.indexOf('/') + 1));
        getLoaderManager().initLoader(LoaderIds.LOADER_EXHIBITOR_DETAIL, args, detail);
        getLoaderManager().initLoader(LoaderIds.LOADER_EXHIBITOR_DETAIL_PRODUCT_LIST, args, detail);
    }
}
