/*
 * A text view subclass that adds no behaviour; its two constructors cover creation from code and
 * inflation from a layout.
 */
package de.brirevik.ui.icon;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** An icon drawn as a text glyph. */
public class TextIcon extends AppCompatTextView {
    public TextIcon(Context context) {
        super(context);
    }

    public TextIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
