/*
 * newInstance packs a page's title and full image path into the fragment's arguments and keeps the
 * touch listener in a field. onCreateView reads the arguments back, fills the text, and has Glide
 * load the image from the static content file. Each touch on the page view calls the listener
 * without consuming the event. Only a fragment made by newInstance has a listener; one recreated
 * from its arguments alone has it null, which the touch handler checks.
 */
package de.brirevik.screens.start;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.brirevik.app.R;
import de.brirevik.data.model.staticcontent.Page;
import de.brirevik.util.CMSPageHelper;

/** A highlight: its image and text from the static content under the start page's baseUrl. A touch tells the listener. */
public class ScreenSlidePageFragment extends Fragment {

    public interface ViewPagerTouchedListener {
        void touched();
    }

    private ViewPagerTouchedListener listener;

    public static ScreenSlidePageFragment newInstance(Page page, String baseUrl, ViewPagerTouchedListener listener) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", page.title);
        // The image path is joined to baseUrl with a slash, e.g. base "highlights" and image
        // "a.jpg" give "highlights/a.jpg".
        arguments.putString("image", baseUrl + "/" + page.image);
        fragment.setArguments(arguments);
        fragment.listener = listener;
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_slide_page, container, false);
        String title = getArguments().getString("title");
        ((TextView) view.findViewById(R.id.slide_text)).setText(title == null ? "" : title);
        // The stored path is resolved to a file through CMSPageHelper before Glide loads it into
        // the slide image.
        Glide.with(this).load(CMSPageHelper.getStaticContentFile(getContext(), getArguments().getString("image")))
                .into((ImageView) view.findViewById(R.id.slide_image));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) listener.touched();
                // Returning false leaves the touch unconsumed, so it goes on to other handlers
                // such as the pager's swipe handling.
                return false;
            }
        });
        return view;
    }
}
