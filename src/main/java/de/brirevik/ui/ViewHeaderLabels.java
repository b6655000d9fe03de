/*
 * Joins the labels with two spaces into one text and hides the view when the list is empty.
 */
package de.brirevik.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** Labels above an item's headline; hidden when there are none. */
public class ViewHeaderLabels extends TextView {

    public ViewHeaderLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        setText(TextUtils.join("  ", labels));
        // GONE frees the view's space, so an empty list leaves no blank line.
        setVisibility(labels.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
