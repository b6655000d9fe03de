/*
 * Reserves room above each section's first row in getItemOffsets, then paints the headers over the
 * rows in onDrawOver. startsSection decides where a section begins by comparing a row's header id
 * with the row before it. Each call to getHeader asks the adapter to create and bind a new header,
 * then measures and lays it out at the list's inner width, so both passes get the same size.
 */
package de.brirevik.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a section's header above its first row, and the header of the top row's section at the
 * list's top, pushed up by the next section's header.
 */
public class StickyRecyclerSectionHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerSectionHeadersAdapter adapter;

    public StickyRecyclerSectionHeadersDecoration(StickyRecyclerSectionHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean startsSection(int position) {
        // Position 0 always starts a section; header ids 5, 5, 7 at positions 0 to 2 start
        // sections at 0 and at 2.
        return position == 0 || adapter.getSectionHeaderId(position) != adapter.getSectionHeaderId(position - 1);
    }

    public View getHeader(RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent, adapter.getSectionHeaderId(position));
        adapter.onBindSectionHeaderViewHolder(holder, position);
        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The width is exact and the height unspecified, so the header takes its natural height,
        // which getItemOffsets then uses as the row's top inset.
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position != RecyclerView.NO_POSITION && startsSection(position) ? getHeader(parent, position).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsSection(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            // The inset from getItemOffsets sits just above the row, so the header is drawn there;
            // clamping at 0 keeps the top row's header pinned to the list's top.
            int top = Math.max(0, child.getTop() - header.getHeight());
            if (i == 0 && i + 1 < parent.getChildCount()) {
                View next = parent.getChildAt(i + 1);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && startsSection(nextPosition)) {
                    // The next section's header fills one header height above next.getTop(), so
                    // this header's top may sit no lower than two heights above it: with height 40
                    // and next top 60, top becomes -20 and the header slides up.
                    top = Math.min(top, next.getTop() - 2 * header.getHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
