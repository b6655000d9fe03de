package de.brirevik.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider under list rows, indented by the left and right margins: between the rows,
 * and under the last one too if asked. offset is the space in pixels kept under each row for it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int leftMargin;
    private final int rightMargin;
    private final boolean betweenRows;
    private final boolean afterLast;
    private int offset;

    public DividerItemDecoration(Drawable divider, int leftMargin, int rightMargin, boolean betweenRows, boolean afterLast) {
        this.divider = divider;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.betweenRows = betweenRows;
        this.afterLast = afterLast;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    private boolean under(View child, RecyclerView parent) {
        boolean last = parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1;
        return last ? afterLast : betweenRows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, under(view, parent) ? offset : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!under(child, parent)) continue;
            divider.setBounds(parent.getPaddingLeft() + leftMargin, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight() - rightMargin, child.getBottom() + offset);
            divider.draw(canvas);
        }
    }
}
