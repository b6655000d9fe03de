/*
 * Shows the points of one named tour in a RecyclerView and lets the user drag them into a new
 * order. onBindViewHolder fills each row from a TourPoint, numbers it by its position and shows
 * visited, note and alarm icons taken from the point's bookmark. A touch on a row's drag handle is
 * passed to the OnDragListener. The onItemMove and onItemDismiss callbacks then change the list,
 * and a move is also applied to the tour's stored points through TourDAO.
 */
package de.brirevik.screens.tour;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.Bookmarkable;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.bookmark.TourDAO;
import de.brirevik.common.util.StringUtils;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.myvenue.dao.BookmarkDAO;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.icon.TextIcon;
import de.brirevik.util.GlideHelper;
import de.brirevik.util.list.ItemTouchHelperAdapter;
import de.brirevik.util.list.ItemTouchHelperViewHolder;
import de.brirevik.util.list.OnDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TourReorderListAdapter extends RecyclerView.Adapter<TourReorderListAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Starts empty. setItems stores the caller's list object itself and getItems returns that same
     * object, so the adapter and the caller share one list.
     */
    private List<TourPoint> items;
    private Context context;
    private final OnDragListener dragStartListener;
    /**
     * Names the stored tour whose points TourDAO swaps in onItemMove.
     */
    private String tourName;

    public TourReorderListAdapter(Context context, String tourName, OnDragListener dragListener) {
        this.context = context;
        this.tourName = tourName;
        this.dragStartListener = dragListener;
        this.items = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tourpoint, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TourPoint tourPoint = items.get(position);
        // The badge is one-based: the point at position 0 shows "1", and position 4 shows "5".
        holder.imgNumber.setText(String.valueOf(position + 1));
        holder.imgNumber.setBackground(context.getResources().getDrawable(R.drawable.circle_active));
        holder.topLine.setHtml(tourPoint.topLine);

        // Only Exhibitor and Event objects set the headline; for any other type the holder's
        // headline text is not touched.
        if (tourPoint.baseObject instanceof Exhibitor) {
            Exhibitor exhibitor = (Exhibitor) tourPoint.baseObject;
            holder.headLine.setText(exhibitor.getDisplayName());
        } else if (tourPoint.baseObject instanceof Event) {
            Event event = (Event) tourPoint.baseObject;
            holder.headLine.setText(event.name);
        }

        // Each bind sets a new listener, replacing the one left by the holder's previous row. On
        // ACTION_DOWN the drag starts with this holder, and returning false leaves the touch
        // unconsumed.
        holder.imgDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
        GlideHelper.loadExhibitorLogoFromCacheOrOnline(context, holder.imgLogo, tourPoint.logo, tourPoint.showLogoItem);
        holder.separator.setVisibility(View.INVISIBLE);

        // check bookmarkable and load bookmark
        if (tourPoint.baseObject instanceof Bookmarkable) {
            // initBookmark is called on the object before setIconBar reads getBookmark() from it,
            // so this step must stay ahead of setIconBar.
            DaoHandler mDaoHandler = BookmarkDatabaseHelper.instance(context).getDaoHandler();
            BookmarkDAO.instance(mDaoHandler).initBookmark(tourPoint.baseObject);
            setIconBar(holder, tourPoint.baseObject);
        }
    }

    /**
     * Each icon is shown only for its own state: the visited flag, non-empty note text or an
     * active reminder. When there is no bookmark, all three icons are hidden.
     */
    private void setIconBar(ViewHolder holder, Bookmarkable current) {
        Bookmark bookmark = current.getBookmark();
        if (bookmark != null) {
            // Check bookmark states
            holder.itemVisitedIcon.setVisibility(bookmark.visited ? View.VISIBLE : View.GONE);
            holder.itemNoteIcon.setVisibility(StringUtils.isEmpty(bookmark.text) ? View.GONE : View.VISIBLE);
            holder.itemAlarmIcon.setVisibility(bookmark.isReminderActive() ? View.VISIBLE : View.GONE);
            //UI: Set the correct icon position
            if (holder.itemAlarmIcon.getVisibility() == View.VISIBLE) {
                if (holder.itemVisitedIcon.getVisibility() == View.VISIBLE || holder.itemNoteIcon.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemAlarmIcon.getLayoutParams();
                    float scale = context.getResources().getDisplayMetrics().density;
                    int padding_24dp = (int) (24 * scale);  // necessary UI correction
                    mlp.setMargins(-padding_24dp, 0, 0, 0);
                } else {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemAlarmIcon.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                }
            }

            // The note icon follows the same rule: it is pulled left by 24dp only when the visited
            // icon is visible, and reset to zero otherwise.
            if (holder.itemNoteIcon.getVisibility() == View.VISIBLE) {
                if (holder.itemVisitedIcon.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemNoteIcon.getLayoutParams();
                    float scale = context.getResources().getDisplayMetrics().density;
                    int padding_24dp = (int) (24 * scale);  // necessary UI correction
                    mlp.setMargins(-padding_24dp, 0, 0, 0);
                } else {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemNoteIcon.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                }
            }
        } else {
            // ...disable all bookmark icons
            holder.itemVisitedIcon.setVisibility(View.GONE);
            holder.itemNoteIcon.setVisibility(View.GONE);
            holder.itemAlarmIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<TourPoint> getItems() {
        return items;
    }

    /**
     * A null list is ignored, and the current items and display stay as they are.
     */
    public void setItems(List<TourPoint> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        @Bind(R.id.item_img_numbers)
        Button imgNumber;

        @Bind(de.brirevik.ligna19.R.id.item_topline)
        HtmlTextView topLine;

        @Bind(de.brirevik.ligna19.R.id.item_headline)
        TextView headLine;

        @Bind(R.id.item_img_logo)
        ImageView imgLogo;

        @Bind(R.id.item_img_drag)
        TextIcon imgDrag;

        @Bind(de.brirevik.ligna19.R.id.item_alarm_icon)
        TextIcon itemAlarmIcon;

        @Bind(de.brirevik.ligna19.R.id.item_note_icon)
        TextIcon itemNoteIcon;

        @Bind(de.brirevik.ligna19.R.id.item_visited_icon)
        TextIcon itemVisitedIcon;

        @Bind(R.id.item_separator)
        View separator;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two entries: a move from 2 to 3 turns points A, B,
        // C, D into A, B, D, C. TourDAO then applies the same swap to the stored tour, so the
        // shown order and the stored order change together.
        Collections.swap(items, fromPosition, toPosition);
        TourDAO.Companion.swapLocalTourPoints(context, tourName, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Both rows are rebound so their badges show their new positions; the payload keeps the
        // dragged row's holder.
        notifyItemChanged(fromPosition, "number");
        notifyItemChanged(toPosition, "number");
        // Returning true reports the move as accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only the in-memory list loses the point here; TourDAO is not called.
        items.remove(position);
        notifyItemRemoved(position);
    }
}
