/*
 * A text view that sets its own text to the no-results string when built, so layouts can place it
 * without setting any text.
 */
package de.brirevik.screens.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import de.brirevik.app.R;

/** Tells that a search found nothing. */
public class EmptySearchResultsView extends TextView {
    public EmptySearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.search_no_results);
    }
}
