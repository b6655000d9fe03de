/*
 * Flattens a list of sections into one run of RecyclerView positions. Each section gives a header
 * row when hasHeader is true, followed by its items. locate walks the sections to turn an adapter
 * position into a section index and an item index, with -1 for a header. getItemCount,
 * getItemViewType, getSectionForAdapterPosition and onBindViewHolder must all count headers the
 * same way, so they all rely on hasHeader and getNumberOfItems. Headers are inflated and bound
 * here; item holders are made and bound by subclasses.
 */
package de.brirevik.screens.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.brirevik.app.R;

/**
 * A list of sections, each shown as its header (when it has one) followed by its items. Subclasses
 * make and bind the item holders; headers show the section's header text.
 */
public abstract class BaseSectionedListAdapter<ITEM, SECTION extends BaseSectionedListAdapter.DefaultSection<ITEM>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * setBaseSections stores the caller's list itself. Later changes to that list need a notify
     * call before the RecyclerView shows them.
     */
    private List<SECTION> baseSections = new ArrayList<>();

    public List<SECTION> getBaseSections() {
        return baseSections;
    }

    public void setBaseSections(List<SECTION> baseSections) {
        this.baseSections = baseSections;
        notifyAllSectionsDataSetChanged();
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    public abstract ItemViewHolder<?> onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract void onBindItemViewHolder(ItemViewHolder<?> viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    public Object getSectionedItem(int sectionIndex, int itemIndex) {
        return baseSections.get(sectionIndex).getItems().get(itemIndex);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SECTION section : baseSections) {
            // For example, two sections with headers and 2 and 3 items give (1+2)+(1+3) = 7 rows.
            count += (section.hasHeader() ? 1 : 0) + section.getNumberOfItems();
        }
        return count;
    }

    /** The section and the item index in it at an adapter position; item -1 is the header. */
    private int[] locate(int position) {
        // Trace with those sections: position 4 is not below the first size of 3, so it becomes 1.
        // In the second section 1 < 4, which gives {1, 0}, the first item of section 1. Position 0
        // gives {0, -1}, the first header.
        for (int s = 0; s < baseSections.size(); s++) {
            SECTION section = baseSections.get(s);
            int header = section.hasHeader() ? 1 : 0;
            int size = header + section.getNumberOfItems();
            if (position < size) {
                return new int[]{s, position - header};
            }
            position -= size;
        }
        // A position at or past getItemCount matches no section.
        throw new IndexOutOfBoundsException();
    }

    public int getSectionForAdapterPosition(int position) {
        return locate(position)[0];
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_with_line, parent, false)) {
            };
        }
        // Both calls into the subclass pass 0 as the user type.
        return onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        SECTION section = baseSections.get(at[0]);
        if (at[1] < 0) {
            ((TextView) holder.itemView.findViewById(R.id.item_header_headline)).setText(section.getHeaderText());
        } else {
            ((ItemViewHolder<?>) holder).numberOfItemsInSection = section.getNumberOfItems();
            // The cast holds because every non-header row is created by onCreateItemViewHolder,
            // whose return type is ItemViewHolder.
            onBindItemViewHolder((ItemViewHolder<?>) holder, at[0], at[1], 0);
        }
    }

    /** The holder of an item row. */
    public static class ItemViewHolder<T> extends RecyclerView.ViewHolder {
        private int numberOfItemsInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(T item, int sectionIndex, int itemIndex) {
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public int getNumberOfItemsInSection() {
            return numberOfItemsInSection;
        }
    }

    /** A section: its header text and its items. */
    public static class DefaultSection<T> {
        private final String headerText;
        private final List<T> items;

        public DefaultSection(String headerText, List<T> items) {
            this.headerText = headerText;
            this.items = items;
        }

        public String getHeaderText() {
            return headerText;
        }

        /**
         * Every section has a header unless a subclass overrides this method. A section without
         * one starts directly with its items.
         */
        public boolean hasHeader() {
            return true;
        }

        public List<T> getItems() {
            return items;
        }

        public int getNumberOfItems() {
            return getItems().size();
        }
    }
}
