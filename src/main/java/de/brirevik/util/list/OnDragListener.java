package de.brirevik.util.list;

import android.support.v7.widget.RecyclerView;

/** Told when a list row's drag starts (from its handle) and ends. */
public interface OnDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onEndDrag(RecyclerView.ViewHolder viewHolder);
}
