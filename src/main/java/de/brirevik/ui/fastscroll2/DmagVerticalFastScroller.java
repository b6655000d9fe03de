/*
 * Links a drawn scroller to a RecyclerView the caller sets. The list's scroll listener moves the
 * handle to the share of the list that has been scrolled. Touches on the scroller map the finger's
 * height to a row, scroll the list there and, for a LegacyBaseList adapter, show that row's header
 * text in the indicator. Callers must set the RecyclerView and add getOnScrollListener to it;
 * setting an indicator is optional.
 */
package de.brirevik.ui.fastscroll2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import de.brirevik.app.R;
import de.brirevik.screens.base.LegacyBaseList;

/**
 * A scroll bar beside a list: its handle follows the list; dragging it scrolls the list to the
 * same share of its rows and shows the row's section title in the indicator while dragging.
 */
public class DmagVerticalFastScroller extends FrameLayout {
    private RecyclerView recyclerView;
    private ColorGroupSectionTitleIndicator indicator;
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The scrollable distance. With range 1000 and extent 400 it is 600, so an offset of
            // 300 puts the handle halfway.
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            // A zero or negative range, which happens when the list fits on screen, keeps the
            // handle at the top and avoids dividing by zero.
            float share = range <= 0 ? 0 : recyclerView.computeVerticalScrollOffset() / (float) range;
            moveHandle(share);
        }
    };

    public DmagVerticalFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_fast_scroller, this);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSectionIndicator(ColorGroupSectionTitleIndicator indicator) {
        this.indicator = indicator;
        indicator.setVisibility(INVISIBLE);
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    private void moveHandle(float share) {
        android.view.View handle = findViewById(R.id.fast_scroller_handle);
        // The handle moves within the scroller's height minus its own height, so share 1 puts the
        // handle's bottom at the scroller's bottom.
        handle.setY(share * (getHeight() - handle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a list or an adapter, touches are not taken.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The finger's height as a share of the scroller, clamped to 0..1 because a drag can
            // leave the view.
            float share = Math.max(0, Math.min(1, event.getY() / getHeight()));
            int count = recyclerView.getAdapter().getItemCount();
            // With 101 rows, share 0.5 gives row 50; the ends of the scroller reach the first and
            // last rows.
            int position = Math.round(share * (count - 1));
            recyclerView.scrollToPosition(position);
            moveHandle(share);
            if (indicator != null && recyclerView.getAdapter() instanceof LegacyBaseList.BaseListAdapter) {
                indicator.setSection(((LegacyBaseList.BaseListAdapter) recyclerView.getAdapter()).getHeaderText(position));
                indicator.setVisibility(VISIBLE);
            }
            return true;
        }
        // Any other action hides the indicator. Only up and cancel are reported as handled.
        if (indicator != null) {
            indicator.setVisibility(INVISIBLE);
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }
}
