/*
 * A horizontal bar of filter chips plus an overflow button. addAll replaces the shown filters and
 * rebuilds one chip per filter. Tapping a chip rebuilds the bar without that filter, then reports
 * the remaining list to the listener. The overflow button only forwards its click to the listener.
 * Without a listener, taps still change the bar but nobody is told.
 */
package de.brirevik.screens.filterbar;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;
import de.brirevik.api.model.IFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter bar above a list: a chip per chosen filter (a tap drops that filter) and an overflow
 * button that opens the filter screen.
 */
public class HorizontalFilterView extends LinearLayout {
    public interface OnFilterChangedListener {
        void onFilterChanged(List<IFilter> filterList);

        void onFilterOverflowButtonClicked();
    }

    /**
     * Mirrors the chips shown, so each chip's tap starts from the current set.
     */
    private final List<IFilter> filters = new ArrayList<>();
    private final LinearLayout chips;
    private OnFilterChangedListener listener;

    public HorizontalFilterView(Context context) {
        super(context);
        inflate(context, R.layout.view_horizontal_filter, this);
        chips = findViewById(R.id.filter_chips);
        findViewById(R.id.filter_overflow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFilterOverflowButtonClicked();
                }
            }
        });
    }

    public void setFilterChangedListener(OnFilterChangedListener listener) {
        this.listener = listener;
    }

    /** Shows these filters, in place of the ones shown before. */
    public void addAll(List<IFilter> filterList) {
        filters.clear();
        filters.addAll(filterList);
        chips.removeAllViews();
        for (final IFilter filter : filterList) {
            TextView chip = (TextView) inflate(getContext(), R.layout.item_filter_chip, null);
            chip.setText(filter.toString());
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A copy of the current filters, from which remove drops the first entry equal
                    // to this one. With [DE, FR] shown, tapping DE leaves [FR], the bar is
                    // rebuilt, and the listener gets [FR].
                    List<IFilter> rest = new ArrayList<>(filters);
                    rest.remove(filter);
                    addAll(rest);
                    if (listener != null) {
                        listener.onFilterChanged(rest);
                    }
                }
            });
            chips.addView(chip);
        }
    }
}
