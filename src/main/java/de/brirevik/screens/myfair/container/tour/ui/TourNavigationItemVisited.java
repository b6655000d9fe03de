/*
 * Builds one row for a visited tour point from its layout: a number, a text, and a check box that
 * starts ticked. The caller fills in the number and text and may listen for the box being changed,
 * for example unticked.
 */
package de.brirevik.screens.myfair.container.tour.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;

/** A visited point in the list's visited section, its box ticked. */
public class TourNavigationItemVisited extends LinearLayout {
    private final TextView number;
    private final TextView text;
    private final CheckBox checkBox;

    public TourNavigationItemVisited(Context context) {
        super(context);
        inflate(context, R.layout.tour_navigation_item_visited, this);
        number = findViewById(R.id.tour_navigation_visited_number);
        text = findViewById(R.id.tour_navigation_visited_text);
        checkBox = findViewById(R.id.tour_navigation_visited_checked);
        // Ticked before any listener is set, so this initial change reports to no one.
        checkBox.setChecked(true);
    }

    public void setNumber(int value) {
        // Converted with String.valueOf because setText with an int would be taken as a string
        // resource id.
        number.setText(String.valueOf(value));
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setCheckBoxClickListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }
}
