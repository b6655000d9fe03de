/*
 * A text view limited to three lines that switches between that limit and no limit on each tap.
 * setExpanded keeps the expanded flag and the line limit in step. The view also carries a
 * TrackType for analytics code.
 */
package de.brirevik.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import de.brirevik.analytics.TrackType;
import de.brirevik.analytics.Trackable;

/** A text shown in a few lines that a tap opens to its full length and closes again. */
public class ExpandableTextView extends AppCompatTextView implements Trackable {
    public static final int COLLAPSED_LINES = 3;
    private boolean expanded;
    private TrackType trackType;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the current state, so taps alternate between open and closed.
                setExpanded(!expanded);
            }
        });
    }

    public void setText(String text) {
        super.setText(text);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Integer.MAX_VALUE lifts the line limit, so the full text shows.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    @Override
    public void setTrackType(TrackType trackType) {
        this.trackType = trackType;
    }

    @Override
    public TrackType getTrackType() {
        return trackType;
    }
}
