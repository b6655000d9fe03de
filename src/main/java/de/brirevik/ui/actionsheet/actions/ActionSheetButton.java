/*
 * A text view that draws a one-pixel silver line along its bottom edge after its text, unless the
 * line is turned off.
 */
package de.brirevik.ui.actionsheet.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import de.brirevik.app.R;

/** An action of an action sheet: its text, with a separator line under it unless turned off. */
public class ActionSheetButton extends AppCompatTextView {
    private final Paint separator = new Paint();
    private boolean seperatorVisible = true;

    public ActionSheetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        separator.setColor(context.getResources().getColor(R.color.silver));
    }

    public void setSeperatorVisible(boolean visible) {
        seperatorVisible = visible;
        // invalidate makes the view redraw, so the change shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle covers the view's last pixel row, across its full width.
        if (seperatorVisible) canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), separator);
    }
}
