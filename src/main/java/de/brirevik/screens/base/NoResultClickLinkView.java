package de.brirevik.screens.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;

/** The empty view of a list: a message (text) and a link (linkText) that leads somewhere to fill it. */
public class NoResultClickLinkView extends LinearLayout {
    private final TextView link;

    public NoResultClickLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoResultClickLinkView);
        TextView message = new TextView(context);
        message.setText(a.getString(R.styleable.NoResultClickLinkView_android_text));
        addView(message);
        link = new TextView(context);
        link.setText(a.getString(R.styleable.NoResultClickLinkView_linkText));
        link.setTextColor(context.getResources().getColor(R.color.tour_link));
        link.setPadding(0, 24, 0, 24);
        addView(link);
        a.recycle();
    }

    public void setLinkClickListener(OnClickListener listener) {
        link.setOnClickListener(listener);
    }
}
