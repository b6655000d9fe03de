package de.brirevik.screens.myfair.container.tour.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import de.brirevik.app.R;

/** The visited section's header: tapped, it shows or hides the visited points. */
public class TourNavigationItemVisitedMain extends AppCompatTextView {
    public TourNavigationItemVisitedMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        setText(expanded ? R.string.tour_navigation_visited_hide : R.string.tour_navigation_visited_show);
    }
}
