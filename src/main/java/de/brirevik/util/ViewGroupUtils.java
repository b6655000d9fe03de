package de.brirevik.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewGroupUtils {
    /** Shows the text, or gives the view goneVisibility when it is blank; true when shown. */
    public static boolean setTextWithVisibility(TextView view, String text, int goneVisibility) {
        if (text == null || TextUtils.isEmpty(text.trim())) {
            view.setVisibility(goneVisibility);
            return false;
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return true;
    }

    /** As setTextWithVisibility, and keeps the value as the view's tag for its click. */
    public static boolean setTagWithVisibility(View view, String value, int goneVisibility) {
        if (value == null || TextUtils.isEmpty(value.trim())) {
            view.setTag(null);
            view.setVisibility(goneVisibility);
            return false;
        }
        view.setTag(value);
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
        view.setVisibility(View.VISIBLE);
        return true;
    }
}
