/*
 * Shows an HTML string as styled text and keeps the raw string, so getHtml returns exactly what
 * was given.
 */
package de.brirevik.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;

/** A text view that shows HTML. */
public class HtmlTextView extends AppCompatTextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String html;

    public void setHtml(String html) {
        this.html = html;
        // Null shows empty text, while getHtml still returns null.
        setText(html == null ? "" : Html.fromHtml(html));
    }

    public String getHtml() {
        return html;
    }
}
