package de.brirevik.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.brirevik.datahub.model.Exhibitor;

/** Loads images with Glide. */
public class GlideHelper {

    /** The content has no logos yet: the image is cleared, and shown only when show is set. */
    public static void loadExhibitorLogoFromCacheOrOnline(Context context, ImageView imageView, Exhibitor exhibitor, boolean show) {
        Glide.with(context).clear(imageView);
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
