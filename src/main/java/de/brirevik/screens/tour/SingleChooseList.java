/*
 * A RecyclerView that sets up its own vertical linear layout and a
 * SingleChooseableBookmarkListAdapter, so a layout file needs only this view and callers reach the
 * adapter through getAdapter.
 */
package de.brirevik.screens.tour;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A vertical list that comes with its single-choice bookmark adapter. */
public class SingleChooseList extends RecyclerView {
    public SingleChooseList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new SingleChooseableBookmarkListAdapter());
    }
}
