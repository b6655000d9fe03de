/*
 * Base of the list screens that have a search field. Subclasses supply the layout, the loader
 * restart, the filter holder and the tracking. The search state lives in the search bundle:
 * onCreate restores it and onSaveInstanceState saves it. Both a text edit and a filter change pass
 * a copy of that bundle to search, which restarts the subclass's loader. The field is bound in
 * onCreateView and unbound in onDestroyView. The text watcher is added in onActivityCreated, once
 * the field exists.
 */
package de.brirevik.screens.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;
import de.brirevik.analytics.Trackable;
import de.brirevik.api.model.IFilter;
import de.brirevik.app.R;
import de.brirevik.common.util.StringUtils;
import de.brirevik.router.RouterEvent;

import java.io.Serializable;
import java.util.List;

/**
 * A list screen with a search field: its layout, the search text under "search" (a one-letter
 * text starts no search), and the filter bar's changes and overflow button.
 */
public abstract class LegacyBaseSearchListFragment extends Fragment {

    @Bind(R.id.list_search_text)
    EditText searchText;

    protected boolean showFilterView = true;
    /**
     * Holds the current search text under "search". It survives recreation through the saved
     * state.
     */
    protected Bundle search = new Bundle();
    protected Context appContext;

    protected abstract int getLayout();

    protected abstract void restartLoader(Bundle bundle);

    public abstract String getFilterId();

    protected abstract Filterable getFilterable();

    protected abstract Trackable getTrackable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is not tied to this fragment's activity, so it stays usable
        // after that activity is gone.
        appContext = getContext().getApplicationContext();
        // The default empty bundle is kept unless the saved state holds one.
        if (savedInstanceState != null && savedInstanceState.getBundle("search") != null) {
            search = savedInstanceState.getBundle("search");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is compared trimmed. For example, typing a trailing space after "fair"
                // leaves "fair", which matches the stored text, so no reload starts.
                String text = s.toString().trim();
                if (LegacyBaseList.isSearchTermTooShort(text) || text.equals(StringUtils.formatString(search.getString("search")))) {
                    return;
                }
                search.putString("search", text);
                // The loader gets a copy, so later edits to search do not change the bundle it was
                // started with.
                search(new Bundle(search));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("search", search);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after super, which clears searchText until the next onCreateView.
        ButterKnife.unbind(this);
    }

    /** Loads the list for the search in the bundle. */
    protected void search(Bundle bundle) {
        restartLoader(bundle);
    }

    public void onFilterChanged(List<IFilter> filterList) {
        // The new filters are stored before the reload, so the search started here already uses
        // them.
        getFilterable().setFilterList(filterList);
        Bundle bundle = new Bundle(search);
        search(bundle);
    }

    /** Opens the filter screen for this list's filters, which hands its result back here. */
    public void onFilterOverflowButtonClicked() {
        Bundle bundle = new Bundle();
        if (getFilterable().getFilterList() != null) {
            // The cast requires the filter list object to be Serializable, for example an
            // ArrayList. The list is added only when present, while "type" is always added.
            bundle.putSerializable("filterlist", (Serializable) getFilterable().getFilterList());
        }
        bundle.putSerializable("type", getTrackable().getTrackType());
        // This fragment is passed as the target fragment, and the Router sets it on the filter
        // screen.
        EventBus.getDefault().post(new RouterEvent(StringUtils.expand("filter?^1=^2", "filter", getFilterId()), this, bundle));
    }
}
