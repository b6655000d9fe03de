package de.brirevik.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

/** An empty gap of a colour and height between a page's blocks. */
public class MarginView extends View {
    public MarginView(Context context) {
        super(context);
    }

    /** width -1 fills the parent's width. */
    public void setAttributeSet(int colorRes, int width, int height) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }
}
