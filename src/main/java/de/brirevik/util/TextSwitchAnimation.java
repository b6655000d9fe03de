package de.brirevik.util;

import android.widget.TextView;

/** Switches an icon text: fades it out, sets the new text and colour, fades it in. */
public class TextSwitchAnimation {

    public static void switchImage(final TextView view, final int stringRes, final int color) {
        view.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setText(stringRes);
                view.setTextColor(color);
                view.animate().alpha(1f).setDuration(150);
            }
        });
    }
}
