package de.brirevik.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/** A button with the app's rounded shape (its background in the layouts). */
public class ShapedButton extends AppCompatButton {
    public ShapedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
