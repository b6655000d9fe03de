package de.brirevik.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that shows HTML. */
public class HtmlTextView extends TextView {
    private String html;

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
        setText(html == null ? "" : Html.fromHtml(html));
    }
}
