package de.brirevik.util;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** An adapter whose rows fall into sections, each with a header that sticks to the list's top. */
public interface StickyRecyclerSectionHeadersAdapter {
    /** Rows of one section share the id. */
    long getSectionHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, long sectionHeaderId);

    void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
