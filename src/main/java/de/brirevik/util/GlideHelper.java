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

    /** A tour point's logo (an address, which the content does not carry): the placeholder logo. */
    public static void loadExhibitorLogoFromCacheOrOnline(Context context, ImageView imageView, String logo, boolean show) {
        imageView.setImageResource(R.drawable.exhibitor_logo_placeholder);
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
