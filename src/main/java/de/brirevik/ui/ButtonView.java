/*
 * Stacks three children vertically: a 1-pixel silver line, a centred headline at least 48 dp high,
 * and a second line. Callers can hide either line through its visibility and set the headline
 * text.
 */
package de.brirevik.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;
import de.brirevik.data.util.ViewUtil;

/** A full-width button row: a headline between a top and a bottom border line. */
public class ButtonView extends LinearLayout {
    public TextView headline;
    private final View topBorder;
    private final View bottomBorder;

    public ButtonView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The order of these calls sets the child order, because border() adds its view at once;
        // the top line comes first and the bottom line last.
        topBorder = border(context);
        headline = new TextView(context);
        headline.setGravity(Gravity.CENTER);
        headline.setMinHeight(ViewUtil.pxFromDp(48, context));
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomBorder = border(context);
    }

    private View border(Context context) {
        View border = new View(context);
        border.setBackgroundColor(context.getResources().getColor(R.color.silver));
        // Height 1 is one raw pixel, whatever the screen density.
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return border;
    }

    public void setTopBorderVisibility(int visibility) {
        topBorder.setVisibility(visibility);
    }

    public void setBottomBorderVisibility(int visibility) {
        bottomBorder.setVisibility(visibility);
    }

    public void setHeadline(String text) {
        headline.setText(text);
    }
}
