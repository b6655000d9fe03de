package de.brirevik.ui.segmentedControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** A row of radio buttons shown as one segmented control: one segment is checked at a time. */
public class SegmentedControlGroup extends RadioGroup {
    public SegmentedControlGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
