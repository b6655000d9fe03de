/*
 * Base fragment for a list screen with an optional fast scroller and a filter list shared with an
 * optional search list. initList connects the fast scroller to the main list and makes this
 * fragment the filter listener of both lists. The filterList field holds the current filters. It
 * is saved to SessionFilter when showFilterView is set, copied to both lists when an activity
 * result delivers new filters, and sent with every loader restart in onStart, search and
 * onActivityResult.
 */
package de.brirevik.screens.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;

import de.brirevik.IActivity;
import de.brirevik.analytics.Trackable;
import de.brirevik.api.model.IFilter;
import de.brirevik.ligna19.R;
import de.brirevik.screens.filterbar.HorizontalFilterView;
import de.brirevik.session.SessionFilter;
import de.brirevik.ui.fastscroll2.ColorGroupSectionTitleIndicator;
import de.brirevik.ui.fastscroll2.DmagVerticalFastScroller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class LegacyBaseFastScrollerFilterSearchFragment extends LegacyBaseSearchListFragment implements Filterable, HorizontalFilterView.OnFilterChangedListener
{

	@Nullable
	@Bind(R.id.fastscroller)
	DmagVerticalFastScroller fastScroller;

	@Nullable
	@Bind(de.brirevik.app.R.id.fast_scroller_section_title_indicator)
	ColorGroupSectionTitleIndicator sectionTitleIndicator;

	protected abstract BaseList2 getList();
	protected abstract LegacyBaseList getSearchList();
	protected abstract int getTitle();

	protected List<IFilter> filterList;


    /**
     * This reads the bound view fields, so it must run after binding. The indicator is attached
     * only when both views exist, and the scroll listener only when the fast scroller exists.
     */
    protected void initList()
    {
        BaseList2 list = getList();
        if (fastScroller != null) {
            fastScroller.setRecyclerView(list);
            if (sectionTitleIndicator != null) {
                fastScroller.setSectionIndicator(sectionTitleIndicator);
            }
        }
        // The filter listener is set even when there is no fast scroller, so filtering works on
        // layouts without one.
        list.setFilterChangedListener(this);
        if (fastScroller != null) {
            list.addOnScrollListener(fastScroller.getOnScrollListener());
        }

        if (getSearchList()!=null) {
            getSearchList().setFilterChangedListener(this);
        }
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((IActivity) getActivity()).getToolbar().setTitle(getTitle());

        // The showFilterView flag is copied to each list here, after the activity exists.
        getList().showFilterView = showFilterView;
        if (getSearchList()!=null) {
            getSearchList().showFilterView = showFilterView;
        }

    }

	@Override
	public void onStart()
	{
		super.onStart();
		Bundle b = new Bundle();
		// Keys are added in order: search values, then filterlist, then arguments. Because putAll
		// overwrites, an argument with the same key wins over the earlier values.
		b.putAll(search);
		if (filterList != null) {
            b.putSerializable("filterlist", (Serializable) filterList);
        }

		b.putAll(getArguments());
		restartLoader(b);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != Activity.RESULT_OK) {
            return;
        }
		// This runs only for an OK result that carries filterlist. The map's values become the new
		// list, in the map's iteration order.
		if (data != null && data.getExtras().containsKey("filterlist")) {
			Map<String, IFilter> res = (Map<String, IFilter>) data.getSerializableExtra("filterlist");
			List<IFilter> newFilter = new ArrayList<>(res.values());
			setFilterList(newFilter);
			getList().setFilterList(newFilter);

            if (getSearchList()!=null) {
                getSearchList().setFilterList(newFilter);
            }

			Bundle b = new Bundle();
			b.putSerializable("filterlist", (Serializable) newFilter);
			// This bundle holds only the filters and the search term, without the fragment
			// arguments that onStart adds.
			b.putString("search", search.getString("search"));
			restartLoader(b);
		}
	}

	@Override
	protected void search(Bundle b)
	{
		// filterList is stored even when it is null, unlike in onStart.
		b.putSerializable("filterlist", (Serializable) filterList);
		restartLoader(b);
	}

	@Override
	public void setFilterList(List<IFilter> filterList)
	{
		this.filterList = filterList;
        // Filters are saved to the session only when the filter view is shown; otherwise they stay
        // only in this field.
        if (showFilterView) {
            SessionFilter.instance(appContext).setFilterList(getFilterId(), filterList, getActivity());
        }
	}

    protected void setSearchListVisible(boolean visibility){
        if(getSearchList()!=null) {
            // GONE also removes the view's layout space, unlike INVISIBLE.
            getSearchList().setVisibility(visibility?View.VISIBLE:View.GONE);
        }
    }

	@Override
	public List<IFilter> getFilterList()
	{
		return filterList;
	}


    @Override
	protected Filterable getFilterable()
	{
		return this;
	}

    @Override
	protected Trackable getTrackable()
	{
		// Tracking is handled by the main list.
		return getList();
	}

}
