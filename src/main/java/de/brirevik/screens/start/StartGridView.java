/*
 * Places tiles in a two-column grid. Each tile's span is kept in its view tag and read back by
 * rows, onMeasure and onLayout. The rows share the grid's height evenly, and a tile is half the
 * grid width times its span. addTile sizes a new tile from the current width, so it gives a useful
 * size only once the grid has been laid out.
 */
package de.brirevik.screens.start;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.brirevik.common.config.Link;

/**
 * The start page's tiles in two columns, row by row; a tile of span 2 fills a row. The rows share
 * the grid's height.
 */
public class StartGridView extends ViewGroup {

    public StartGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTile(Link link, int span, boolean isRight, int number) {
        StartGridTile tile = new StartGridTile(getContext(), getWidth() / 2 * span);
        tile.setTag(span);
        tile.setContent(link, isRight, number);
        addView(tile);
    }

    private int rows() {
        int cells = 0;
        for (int i = 0; i < getChildCount(); i++) cells += (Integer) getChildAt(i).getTag();
        // Cells are rounded up to whole rows, e.g. spans 2,1,1 make 4 cells and 2 rows, and spans
        // 1,1,1 make 3 cells and also 2 rows. The minimum of 1 avoids dividing by zero for an
        // empty grid.
        return Math.max(1, (cells + 1) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each child is forced to exactly its span's width and one row's height.
        int rowHeight = height / rows();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width / 2 * (Integer) child.getTag(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = 0;
        int cellWidth = (r - l) / 2;
        int rowHeight = (b - t) / rows();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int span = (Integer) child.getTag();
            // A span-2 tile cannot start in the right column, so it moves to the next row and
            // leaves that right cell empty.
            if (cell % 2 == 1 && span == 2) cell++;
            // Example with cellWidth 100 and rowHeight 50: cell 3 is the right column (left 100)
            // of the second row (top 50).
            int left = cell % 2 * cellWidth;
            int top = cell / 2 * rowHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            cell += span;
        }
    }
}
