/*
 * Shows coming-next items as swipeable pages, each either an event or an exhibitor. Callers hand a
 * list to setItems, which swaps it into the adapter and makes the pager rebuild every page.
 * instantiateItem inflates a page, binds its views into fields on the adapter itself, fills them
 * from the item, and wires clicks that post router paths on the default EventBus. Every page's
 * navigation button is set to the item's booth mapping.
 */
package de.brirevik.screens.start.tiles.coming_next;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;
import de.brirevik.analytics.TrackType;
import de.brirevik.app.R;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.map.StartNavigationButton;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.ViewHeaderLabels;
import de.brirevik.util.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class ComingNextViewPager extends ViewPager {
    
    private ComingNextViewPagerAdapter adapter;

    public ComingNextViewPager(Context context) {
        super(context);
        init();
    }

    public ComingNextViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        // Keeps one page on each side of the current one instantiated; pages further away are
        // handed to destroyItem.
        setOffscreenPageLimit(1);
        adapter = new ComingNextViewPagerAdapter(getContext());
        setAdapter(adapter);
    }
    
    /**
     * The list reference is stored as is, not copied; notifyDataSetChanged combined with
     * POSITION_NONE from getItemPosition makes the pager drop and re-create every page.
     */
    public void setItems(List<ComingNextItemData> items) {
        if (adapter != null) {
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
    }
    
    public static class ComingNextViewPagerAdapter extends PagerAdapter {

        /**
         * Starts empty, so getCount returns 0 until setItems is called.
         */
        List<ComingNextItemData> items = new ArrayList<ComingNextItemData>();

        /**
         * ButterKnife fills these from the page being instantiated, so they hold the views of the
         * page bound last and are read only inside instantiateItem, right after binding.
         */
        @Bind(de.brirevik.ligna19.R.id.item_topline) HtmlTextView topline;
        @Bind(de.brirevik.ligna19.R.id.item_headline) TextView headline;
        @Bind(R.id.item_image) ImageView imageView;
        @Bind(R.id.view_header_labels) ViewHeaderLabels viewHeaderLabels;
        @Bind(R.id.clickable_item_area) View clickableArea;
        @Bind(R.id.item_start_navigation) StartNavigationButton startNavigation;

        private Context context;

        public ComingNextViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its inflated view, because instantiateItem returns the view
            // it added.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages rather
            // than keep stale content.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false: the container supplies layout params only, and the view is
            // added by hand below, as PagerAdapter expects instantiateItem to do.
            View view = inflater.inflate(R.layout.item_coming_next, container, false);
            ButterKnife.bind(this, view);

            final ComingNextItemData itemData = items.get(position);

            // An object whose bookmark type equals the talk type string is treated as an Event;
            // any other type is cast to Exhibitor, which throws ClassCastException for objects of
            // neither class.
            if (itemData.bookmarkableDomainObject.getBookmarkType().equals("com.prisaza.dm.dmvenue.domain.Talk")) {

                final Event event = (Event) itemData.bookmarkableDomainObject;
                headline.setText(event.name);
                topline.setHtml(event.locationName);

                new TrackType("event/", new String[]{event.legacyId});
                
                clickableArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the event detail route; for _id 42 the template yields event/42.
                        EventBus.getDefault().post(new RouterEvent(TextUtils.expandTemplate("event/^1", "" + event._id).toString()));
                    }
                });

            } else {

                final Exhibitor exhibitor = (Exhibitor) itemData.bookmarkableDomainObject;
    
    
                final TrackType trackType = new TrackType("exhibitor/", new String[]{exhibitor.legacyID});
    
                headline.setText(exhibitor.getDisplayName());
                topline.setHtml(exhibitor.locationName);
                // Only exhibitor pages load an image into imageView.
                GlideHelper.loadExhibitorLogoFromCacheOrOnline(context, imageView, exhibitor, true);
                
                
                // set on click listeners
                
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExhibitorClick(trackType, exhibitor);
                    }
                });
                clickableArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExhibitorClick(trackType, exhibitor);
                    }
                });

            }
            

            // Runs for both item kinds with whatever mapping the item carries.
            startNavigation.setTarget(itemData.poiAreaMapping);
            
            container.addView(view);
            return view;
        }
        
        private void onExhibitorClick(TrackType trackType, Exhibitor exhibitor) {
            // Posts the exhibitor detail route; for _id 7 the template yields exhibitor/7. Clicks
            // on the logo and on the item area both end here.
            EventBus.getDefault().post(new RouterEvent(TextUtils.expandTemplate("exhibitor/^1", String.valueOf(exhibitor._id)).toString()));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view returned by instantiateItem, matching isViewFromObject.
            container.removeView((View) object); 
        }
    }


}
