/*
 * Shows the partner exhibitors of one exhibitor. onCreate restores the saved filters for the
 * list's filter id, and onActivityCreated wires the ExhibitorList to this fragment. Loads go
 * through restartLoader, which builds an ExhibitorList.Loader for the parent id taken from the
 * route. onLoadFinished passes the result, with the current filters and search text, to the list.
 */
package de.brirevik.screens.exhibitor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import de.brirevik.LoaderIds;
import de.brirevik.analytics.TrackType;
import de.brirevik.app.R;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.screens.base.BaseList2;
import de.brirevik.screens.base.LegacyBaseFastScrollerFilterSearchFragment;
import de.brirevik.screens.base.LegacyBaseList;
import de.brirevik.session.SessionFilter;

import java.util.Iterator;

/** The screen of route "partner_exhibitors/<id>": the partner exhibitors of that exhibitor. */
public class ExhibitorListFragment extends LegacyBaseFastScrollerFilterSearchFragment implements LoaderManager.LoaderCallbacks<Iterator<Exhibitor>> {
    private ExhibitorList list;

    /**
     * "partner_exhibitors/17" gives "17".
     */
    private String parentId() {
        String route = getArguments().getString("route");
        return route.substring(route.indexOf('/') + 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterList = SessionFilter.instance(appContext).getFilterList(getFilterId());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Looked up before the super call, so getList() returns the view from then on.
        list = getView().findViewById(R.id.exhibitor_list);
        super.onActivityCreated(savedInstanceState);
        list.setParentFragment(this);
        list.setFilterList(filterList);
        list.setTrackType(new TrackType("partner_exhibitors/", parentId()));
        initList();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_exhibitor_list;
    }

    @Override
    protected BaseList2 getList() {
        return list;
    }

    @Override
    protected LegacyBaseList getSearchList() {
        return null;
    }

    @Override
    protected int getTitle() {
        return R.string.exhibitor_list_title;
    }

    @Override
    public String getFilterId() {
        // Before the list exists, as in onCreate, this returns the same id the list would.
        return list != null ? list.getFilterId() : "partner_exhibitors";
    }

    @Override
    protected void restartLoader(Bundle bundle) {
        // restartLoader drops any running load with this id and starts again with the new bundle,
        // so changed filters or search take effect. initLoader would keep the old loader.
        getLoaderManager().restartLoader(LoaderIds.LOADER_EXHIBITOR_LIST, bundle, this);
    }

    @Override
    public Loader<Iterator<Exhibitor>> onCreateLoader(int id, @Nullable Bundle args) {
        // args must not be null, because the Loader reads "search" and "filterlist" from it
        // directly.
        return new ExhibitorList.Loader(getContext(), parentId(), args);
    }

    @Override
    public void onLoadFinished(Loader<Iterator<Exhibitor>> loader, Iterator<Exhibitor> data) {
        list.setItems(data, filterList, search.getString("search"));
    }

    @Override
    public void onLoaderReset(Loader<Iterator<Exhibitor>> loader) {
    }
}
