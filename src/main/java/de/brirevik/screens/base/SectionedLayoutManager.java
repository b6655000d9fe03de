package de.brirevik.screens.base;

import android.support.v7.widget.LinearLayoutManager;

/** Lays a BaseSectionedListAdapter's headers and items out as one vertical list. */
public class SectionedLayoutManager extends LinearLayoutManager {
    public SectionedLayoutManager() {
        // LinearLayoutManager does not use the context
        super(null);
    }
}
