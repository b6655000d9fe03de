package de.brirevik.screens.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;

/**
 * The empty view of a list, centred: an icon glyph, a title (text), a subtitle and a link
 * (linkText) that leads somewhere to fill it.
 */
public class NoResultClickLinkView extends LinearLayout {
    private final TextView icon, title, subtitle, link;

    public NoResultClickLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoResultClickLinkView);
        icon = add(context, null);
        title = add(context, a.getString(R.styleable.NoResultClickLinkView_android_text));
        subtitle = add(context, null);
        link = add(context, a.getString(R.styleable.NoResultClickLinkView_linkText));
        link.setTextColor(context.getResources().getColor(R.color.tour_link));
        link.setPadding(0, 24, 0, 24);
        a.recycle();
    }

    private TextView add(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        addView(view);
        return view;
    }

    public void setLinkClickListener(OnClickListener listener) {
        link.setOnClickListener(listener);
    }

    /** Sets the icon glyph, title and subtitle, and the link text when given. */
    public void setTextIds(int iconId, int titleId, int subtitleId, Integer linkId) {
        icon.setText(iconId);
        title.setText(titleId);
        subtitle.setText(subtitleId);
        if (linkId != null) link.setText(linkId);
    }

    public void setIconSize(int sp) {
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
