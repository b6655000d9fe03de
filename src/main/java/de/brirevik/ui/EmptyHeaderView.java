package de.brirevik.ui;

import android.content.Context;
import android.view.View;

/** The sticky header of rows outside any section: shows nothing. */
public class EmptyHeaderView extends View {
    public EmptyHeaderView(Context context) {
        super(context);
    }
}
