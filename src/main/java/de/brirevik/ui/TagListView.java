/*
 * Rebuilds its children from a tag list. Each tag becomes one TextView with its label parsed as
 * HTML, a background colour when one is given, and 4 dp of side padding.
 */
package de.brirevik.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** A row of coloured tags. */
public class TagListView extends LinearLayout {
    public interface TagItem {
        Integer getColor();

        String getHtmlLabel();
    }

    public TagListView(Context context) {
        super(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<TagItem> tags) {
        // Old tags are removed first, so each call replaces the whole row.
        removeAllViews();
        // Converts 4 dp to pixels; at density 3 that is 12, and the cast truncates any fraction.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (TagItem tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(Html.fromHtml(tag.getHtmlLabel()));
            if (tag.getColor() != null) {
                view.setBackgroundColor(tag.getColor());
            }
            view.setPadding(padding, 0, padding, 0);
            addView(view);
        }
    }
}
