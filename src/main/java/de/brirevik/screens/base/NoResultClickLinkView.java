package de.brirevik.screens.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The message of an empty list: an icon glyph, a title and a subtitle, centred. */
public class NoResultClickLinkView extends LinearLayout {
    private final TextView icon, title, subtitle;

    public NoResultClickLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = add(context);
        title = add(context);
        subtitle = add(context);
    }

    private TextView add(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        addView(view);
        return view;
    }

    /** Sets the icon glyph, title and subtitle; a link text is shown as another line when given. */
    public void setTextIds(int iconId, int titleId, int subtitleId, Integer linkId) {
        icon.setText(iconId);
        title.setText(titleId);
        subtitle.setText(linkId == null ? getContext().getString(subtitleId)
                : getContext().getString(subtitleId) + "\n" + getContext().getString(linkId));
    }

    public void setIconSize(int sp) {
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
