package de.brirevik.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import de.brirevik.app.R;
import de.brirevik.datahub.model.Exhibitor;

/** The screens' images. */
public class GlideHelper {
    /**
     * The exhibitor's logo, shown only when show is set. The content carries no logo address, so
     * the placeholder logo is shown.
     */
    public static void loadExhibitorLogoFromCacheOrOnline(Context context, ImageView imageView, Exhibitor exhibitor, boolean show) {
        imageView.setImageResource(R.drawable.exhibitor_logo_placeholder);
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** A logo by its address, shown only when show is set: the placeholder logo, as above. */
    public static void loadExhibitorLogoFromCacheOrOnline(Context context, ImageView imageView, String logo, boolean show) {
        loadExhibitorLogoFromCacheOrOnline(context, imageView, (Exhibitor) null, show);
    }
}
