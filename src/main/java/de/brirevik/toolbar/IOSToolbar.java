/*
 * Builds a horizontal bar in code from three text views: left, title and right, in that child
 * order. Their texts are read from the layout's styleable attributes. Only the title has weight 1,
 * so it fills whatever width the two side views leave. Callers attach click listeners to the side
 * views, change the title, or put an image on the right view.
 */
package de.brirevik.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brirevik.app.R;

/**
 * A dialog's toolbar: a left button, the title in the middle and a right button (text or image),
 * their texts given by the layout (leftText, titleText, rightText).
 */
public class IOSToolbar extends LinearLayout {
    private final TextView left;
    private final TextView title;
    private final TextView right;

    public IOSToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The attributes are read once while the three views are made, and the typed array is
        // recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSToolbar);
        left = text(R.id.toolbar_left, a.getString(R.styleable.IOSToolbar_leftText), 0);
        title = text(R.id.toolbar_title, a.getString(R.styleable.IOSToolbar_titleText), 1);
        right = text(R.id.toolbar_right, a.getString(R.styleable.IOSToolbar_rightText), 0);
        a.recycle();
        title.setGravity(Gravity.CENTER);
    }

    private TextView text(int id, String text, int weight) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        // The padding is 24 raw pixels, so it does not scale with screen density.
        view.setPadding(24, 24, 24, 24);
        // Weight 0 gives a wrap-content side view. Weight 1 gets width 0, so the LinearLayout
        // hands it all the leftover space; this is how the title stretches between the two
        // buttons.
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setLeftClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightClickListener(OnClickListener listener) {
        right.setOnClickListener(listener);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setImageDrawable(Drawable drawable) {
        // The drawable is placed left of the right view's text at its intrinsic size, and any text
        // there stays.
        right.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
