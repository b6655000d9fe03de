package de.brirevik.util;

import android.content.Context;
import android.widget.ImageView;

import de.brirevik.app.R;
import de.brirevik.datahub.model.Exhibitor;

public class GlideHelper {
    /**
     * The exhibitor's logo. The content carries no logo address, so the placeholder logo is shown.
     */
    public static void loadExhibitorLogoFromCacheOrOnline(Context context, ImageView view, Exhibitor exhibitor, boolean fitCenter) {
        view.setImageResource(R.drawable.exhibitor_logo_placeholder);
    }
}
