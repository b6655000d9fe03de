/*
 * A vertical LinearLayout that inflates its rows from a layout and keeps three text views.
 * setStartText shows a chosen booth and name, while setGPS and setManually replace the start text
 * with a fixed string and hide the name.
 */
package de.brirevik.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;

/** The route's start and end rows; the start row opens the search and tells how the start was chosen. */
public class MapNavigationView extends LinearLayout {
    private final TextView startText;
    private final TextView startName;
    private final TextView endText;

    public MapNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true makes the layout's views children of this view, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_map_navigation, this, true);
        startText = findViewById(R.id.map_navigation_start);
        startName = findViewById(R.id.map_navigation_start_name);
        endText = findViewById(R.id.map_navigation_end);
    }

    public void setEndText(String text) {
        endText.setText(text);
    }

    public void setSearchOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.map_navigation_start_row).setOnClickListener(listener);
    }

    public void setStartText(CharSequence booth, CharSequence name) {
        startText.setText(booth);
        startName.setText(name);
        // The name line is hidden when null or empty, so a booth without a name takes one line.
        startName.setVisibility(name == null || name.length() == 0 ? GONE : VISIBLE);
    }

    public void setGPS(boolean gps) {
        startText.setText(gps ? R.string.map_navigation_start_gps : R.string.map_navigation_start_choose);
        startName.setVisibility(GONE);
    }

    /**
     * False leaves the start row as it is; only true changes it.
     */
    public void setManually(boolean manually) {
        if (manually) {
            startText.setText(R.string.map_navigation_start_manually);
            startName.setVisibility(GONE);
        }
    }
}
