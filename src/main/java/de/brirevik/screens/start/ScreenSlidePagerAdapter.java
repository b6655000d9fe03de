/*
 * Feeds a pager with one ScreenSlidePageFragment per highlight. Each page is created on demand
 * from the page at that position, with the shared baseUrl and touch listener. The count is the
 * list's size, so a change to the list needs notifyDataSetChanged.
 */
package de.brirevik.screens.start;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import de.brirevik.data.model.staticcontent.Page;

/** The start page's highlights, a page each. */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Page> highlights;
    private final String baseUrl;
    private final ScreenSlidePageFragment.ViewPagerTouchedListener listener;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager, Context context, List<Page> highlights, String baseUrl,
                                   ScreenSlidePageFragment.ViewPagerTouchedListener listener) {
        super(fragmentManager);
        this.highlights = highlights;
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call; FragmentStatePagerAdapter keeps only saved state
        // for pages it has removed.
        return ScreenSlidePageFragment.newInstance(highlights.get(position), baseUrl, listener);
    }

    @Override
    public int getCount() {
        return highlights.size();
    }
}
