package de.brirevik.ui.fastscroll2;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** The bubble beside the fast scroller that names the section being scrolled to. */
public class ColorGroupSectionTitleIndicator extends AppCompatTextView {
    public ColorGroupSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSection(String title) {
        setText(title);
    }
}
