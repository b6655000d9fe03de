/*
 * Inflates the module layout into itself and exposes the right-hand header view and the rows
 * container as public fields for callers to fill. Both setters take string resource ids, and
 * setToplineRight casts the right-hand view to a TextView.
 */
package de.brirevik.screens.start.tiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;

/** A start-page module: a header with a title and a right-hand action, above its rows. */
public class ModulContainer extends LinearLayout {
    public View toplineRightContainer;
    public ViewGroup container;

    public ModulContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.modul_container, this, true);
        toplineRightContainer = findViewById(R.id.modul_topline_right);
        container = findViewById(R.id.modul_container);
    }

    public void setTopline(int resId) {
        ((TextView) findViewById(R.id.modul_topline)).setText(resId);
    }

    public void setToplineRight(int resId) {
        ((TextView) toplineRightContainer).setText(resId);
    }
}
