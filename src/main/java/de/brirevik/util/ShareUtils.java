package de.brirevik.util;

import android.content.Context;

import de.brirevik.app.R;

public class ShareUtils {
    /** The fair's link base for shared objects, with %s for the object's direct link. */
    public static String getShareBaseUrl(Context context) {
        return context.getString(R.string.share_base_url);
    }
}
