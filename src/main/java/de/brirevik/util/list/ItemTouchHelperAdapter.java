package de.brirevik.util.list;

/** An adapter whose rows are moved by drag and removed by swipe. */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
