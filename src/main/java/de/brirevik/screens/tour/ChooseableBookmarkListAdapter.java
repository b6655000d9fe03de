/*
 * Flattens the sections into one row list, where a String is a section title and any other entry
 * is a bookmarkable object; the view type follows the same test. Object rows show a name, a
 * location, and a check box set by whether the object's bookmark id is in checked. A tap calls
 * toggle, redraws every row and passes all checked ids to the listener in insertion order. toggle
 * is the step subclasses override, as the single-choice adapter does, and checked is shared with
 * them.
 */
package de.brirevik.screens.tour;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.app.R;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;

/**
 * Bookmarked objects under section titles, each row with a check box; a tap on a row checks or
 * unchecks it and tells the listener the legacy ids checked, in the order they were checked.
 */
public class ChooseableBookmarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnCheckedStatusChanged {
        void onChanged(String[] legacyIds);
    }

    public static class Section {
        public final String title;
        public final List<BookmarkableDomainObject> items;

        public Section(String title, List<BookmarkableDomainObject> items) {
            this.title = title;
            this.items = items;
        }
    }

    /**
     * View type values: HEADER for title rows, ROW for object rows.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;

    /** The section titles (String) and objects in list order. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Insertion-ordered, so the listener gets ids in the order they were first checked; as a set
     * it holds each id at most once.
     */
    protected final LinkedHashSet<String> checked = new LinkedHashSet<>();
    private OnCheckedStatusChanged onCheckedStatusChanged;

    public void setBaseSections(List<Section> sections) {
        // The checked set is left as is, so ids checked earlier stay checked when the new sections
        // contain the same objects.
        rows.clear();
        for (Section section : sections) {
            rows.add(section.title);
            rows.addAll(section.items);
        }
        notifyDataSetChanged();
    }

    public void setOnCheckedStatusChanged(OnCheckedStatusChanged onCheckedStatusChanged) {
        this.onCheckedStatusChanged = onCheckedStatusChanged;
    }

    /** A tap on the row of this legacy id. */
    protected void toggle(String legacyId) {
        // remove returns false when the id is absent, so one call unchecks a checked id or checks
        // an unchecked one.
        if (!checked.remove(legacyId)) checked.add(legacyId);
    }

    @Override
    public int getItemViewType(int position) {
        // Section titles are the only String rows, so a String means a header.
        return rows.get(position) instanceof String ? HEADER : ROW;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == HEADER ? R.layout.item_chooseable_section : R.layout.item_chooseable_bookmark;
        // An empty anonymous subclass because RecyclerView.ViewHolder is abstract; the rows keep
        // no fields of their own.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            ((TextView) holder.itemView).setText((String) row);
            // Headers get no click listener and no check box.
            return;
        }
        final BookmarkableDomainObject object = (BookmarkableDomainObject) row;
        TextView headline = holder.itemView.findViewById(R.id.item_headline);
        TextView topline = holder.itemView.findViewById(R.id.item_topline);
        // Only exhibitors and events get text; for other types the texts are not set.
        if (object instanceof Exhibitor) {
            headline.setText(((Exhibitor) object).getDisplayName());
            topline.setText(((Exhibitor) object).locationName);
        } else if (object instanceof Event) {
            headline.setText(((Event) object).name);
            topline.setText(((Event) object).locationName);
        }
        ((CheckBox) holder.itemView.findViewById(R.id.item_check)).setChecked(checked.contains(object.getBookmarkId()));
        // The listener is set again on each bind, so it refers to the object now at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(object.getBookmarkId());
                // Every row is redrawn, because in the single-choice subclass a tap also unchecks
                // another row.
                notifyDataSetChanged();
                if (onCheckedStatusChanged != null) {
                    // A new array each time: checking a, then b, gives [a, b]; then unchecking a
                    // gives [b].
                    onCheckedStatusChanged.onChanged(checked.toArray(new String[0]));
                }
            }
        });
    }
}
