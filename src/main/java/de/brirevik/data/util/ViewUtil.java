/*
 * Converts dp to rounded pixels: 10 dp at density 1.5 gives 15.
 */
package de.brirevik.data.util;

import android.content.Context;

/** Sizes for views. */
public class ViewUtil {
    public static int pxFromDp(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
