/*
 * Lists exhibitors in a RecyclerView with sticky section headers. Its Loader queries one
 * exhibitor's partners from the local database off the main thread. The owning fragment hands the
 * result to setItems, which feeds the adapter, rebuilds the sections, redraws and restores the
 * scroll position. On tap, a row posts a route event that opens that exhibitor's detail. A change
 * from the list's own filter bar reaches its parent fragment through start(), which then loads
 * again.
 */
package de.brirevik.screens.exhibitor;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.brirevik.api.model.IFilter;
import de.brirevik.app.R;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.base.BaseList2;
import de.brirevik.screens.filterbar.HorizontalFilterView;
import de.brirevik.ui.fastscroll.SectionIndex;
import de.brirevik.util.StickyRecyclerSectionHeadersDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Exhibitors in sections by first letter, each row opening its exhibitor. */
public class ExhibitorList extends BaseList2 {
    /**
     * Built during field initialization, which runs after the View constructor has stored the
     * context, so getContext() already returns it here.
     */
    private final Adapter adapter = new Adapter(getContext());

    public ExhibitorList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        // The decoration takes its header text from this same adapter, so the sections must be
        // rebuilt whenever the rows change.
        addItemDecoration(new StickyRecyclerSectionHeadersDecoration(adapter));
    }

    /** Shows the loaded exhibitors with the filter bar, and the scroll position kept before. */
    public void setItems(Iterator<Exhibitor> items, List<IFilter> filters, String search) {
        adapter.showFilterView = showFilterView;
        adapter.setItems(items);
        adapter.updateFilterView(filters, search);
        // Runs after setItems, so section positions refer to the new rows, and before
        // notifyDataSetChanged, so the redraw uses them.
        adapter.updateSectionHeader();
        adapter.notifyDataSetChanged();
        restoreLayoutManagerPosition();
        // Cleared once used, so a later load, such as one after a filter change, does not jump
        // back to the old position.
        layoutManagerSavedState = null;
    }

    @Override
    public String getFilterId() {
        return "partner_exhibitors";
    }

    /** Hands the list's own filter change to its screen, which loads again. */
    @Override
    public void start() {
        if (getParentFragment() instanceof HorizontalFilterView.OnFilterChangedListener) {
            ((HorizontalFilterView.OnFilterChangedListener) getParentFragment()).onFilterChanged(getFilterList());
        }
    }

    static class Adapter extends BaseListAdapter<BaseViewHolder, Exhibitor> {
        Adapter(Context context) {
            super(R.layout.item_exhibitor_list);
            this.context = context;
        }

        /** No rows until the first load. */
        @Override
        public int getNumberOfHits() {
            return items == null ? 0 : super.getNumberOfHits();
        }

        @Override
        protected String getSectionHeader(Exhibitor exhibitor) {
            return exhibitor.getDisplayName();
        }

        /** One section per first letter, from the rows' own letters. */
        @Override
        protected void updateSectionHeader() {
            // sectionCreated stays false during the rebuild. A section starts wherever a row's
            // header text differs from the row before it. With one header view and rows A, A, B,
            // the sections are (1, A) and (3, B). Only neighbouring rows merge, so a text that
            // returns after a different one starts a second section.
            sectionCreated = false;
            mSections.clear();
            String last = null;
            for (int position = getHeaderCount(); position < getItemCount(); position++) {
                String letter = getHeaderText(position);
                if (!letter.equals(last)) {
                    mSections.add(new SectionIndex(position, letter));
                    last = letter;
                }
            }
            sectionCreated = true;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types below FOOTERS_START are header views, kept in mHeaderViews from
            // HEADERS_START on. All other types get a new row inflated from itemLayout.
            if (viewType < FOOTERS_START) {
                return new StaticViewHolder(mHeaderViews.get(viewType - HEADERS_START));
            }
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if (position < getHeaderCount()) {
                return;
            }
            super.onBindViewHolder(holder, position);
            final Exhibitor exhibitor = getObjectItem(position);
            holder.itemHeadline.setText(exhibitor.getDisplayName());
            holder.itemTopline.setText(exhibitor.locationName);
            // setIconBar leaves the icons alone without a bookmark: a reused row shows none of
            // the last item's
            holder.itemVisitedIcon.setVisibility(View.GONE);
            holder.itemNoteIcon.setVisibility(View.GONE);
            holder.itemAlarmIcon.setVisibility(View.GONE);
            setBookmarks(holder, exhibitor);
            // Set on each bind, replacing the listener of whatever item this holder showed before.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ExhibitorDetailFragment reads the id back from the text after the slash.
                    EventBus.getDefault().post(new RouterEvent("exhibitor/" + exhibitor._id));
                }
            });
        }
    }

    /** The partners of the exhibitor "parent", narrowed by "search" and country filters. */
    public static class Loader extends BaseListLoader<Exhibitor> {
        private final String parent;
        private final String search;
        private final List<String> countries = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public Loader(Context context, String parent, Bundle args) {
            super(context);
            this.parent = parent;
            search = args.getString("search");
            // Without a "filterlist" entry, the countries list stays empty. Every entry must be an
            // ExhibitorCountryFilter, or the cast throws.
            List<IFilter> filters = (List<IFilter>) args.getSerializable("filterlist");
            if (filters != null) {
                for (IFilter filter : filters) {
                    countries.add(((ExhibitorCountryFilter) filter).country);
                }
            }
        }

        @Override
        public Iterator<Exhibitor> loadInBackground() {
            // Runs off the main thread. The result is also kept in the inherited iterator field.
            iterator = ExhibitorDAO.instance(DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler())
                    .getPartnerExhibitors(parent, search, countries);
            return iterator;
        }
    }
}
