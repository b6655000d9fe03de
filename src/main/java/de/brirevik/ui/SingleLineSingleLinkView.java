package de.brirevik.ui;

import android.content.Context;
import android.util.AttributeSet;

import de.brirevik.app.R;

/** A link row of one line of text, without a count; placed in layouts. */
public class SingleLineSingleLinkView extends SingleLinkView {
    public SingleLineSingleLinkView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.custom_detail_single_line_link_layout);
    }
}
