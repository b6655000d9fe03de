/*
 * Turns touch drags into adapter moves. ItemTouchHelper asks getMovementFlags what is allowed and
 * calls onMove for each step past a neighbour. It brackets the gesture with onSelectedChanged and
 * clearView, which reach the row through ItemTouchHelperViewHolder and then the optional
 * CallbackListener.
 */
package de.brirevik.util.list;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Rows move up and down by drag (started by the row's handle, not by a long press) and are not
 * swiped; each step goes to the adapter, the row's pick-up and release to its view holder.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public interface CallbackListener {
        void onClearView();
    }

    private final ItemTouchHelperAdapter adapter;
    private CallbackListener callbackListener;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are up and down and swipe flags are 0, so rows can only be dragged
        // vertically.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's answer is passed on as is: true tells ItemTouchHelper that the row now
        // sits at the target's position.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a non-idle state means a row was picked up; its release arrives through clearView
        // instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Super runs first to reset the row's view, then the holder is told, then the listener,
        // which is skipped while none is set.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        if (callbackListener != null) {
            callbackListener.onClearView();
        }
    }
}
