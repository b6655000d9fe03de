/*
 * Shows the tour list's start row. Its headline is either a stored entrance name or the fixed "my
 * location" text, and its button is labelled with the other choice. The click listener is only
 * attached here, so the caller decides when to call switchToLocateMe or switchToEntrance. Because
 * the name is stored separately, it may be set before or after switching.
 */
package de.brirevik.screens.myfair.container.tour.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;

/** The list's start row: the entrance's name or "my location", and the switch between them. */
public class TourNavigationItemMain extends LinearLayout {
    private final TextView headline;
    private final TextView switchButton;
    /**
     * Kept apart from the headline so switchToEntrance can restore it. It starts empty, so
     * switching back before any setHeadline shows no text.
     */
    private String entranceName = "";
    private boolean locateMe;

    public TourNavigationItemMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tour_navigation_item_main, this);
        headline = findViewById(R.id.tour_navigation_main_headline);
        switchButton = findViewById(R.id.tour_navigation_main_switch);
    }

    public void setHeadline(String text) {
        entranceName = text;
        // In locate-me mode the name is only stored, not shown, until switchToEntrance writes it
        // back.
        if (!locateMe) headline.setText(text);
    }

    public void setSwitchListener(View.OnClickListener listener) {
        switchButton.setOnClickListener(listener);
    }

    public void switchToLocateMe() {
        locateMe = true;
        headline.setText(R.string.tour_navigation_my_location);
        switchButton.setText(R.string.tour_navigation_from_entrance);
    }

    public void switchToEntrance() {
        locateMe = false;
        headline.setText(entranceName);
        switchButton.setText(R.string.tour_navigation_from_my_location);
    }

    public void setShowLocateMe(boolean show) {
        // GONE also frees the button's space, so the headline row collapses to the text alone.
        switchButton.setVisibility(show ? VISIBLE : GONE);
    }
}
