package de.brirevik.screens.base;

import android.content.Context;
import android.util.AttributeSet;

/** The main list of a search-and-filter screen, placed in its layout. */
public abstract class BaseList2 extends LegacyBaseList {
    public BaseList2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
