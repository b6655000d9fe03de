/*
 * Base of the detail pages: a vertical LinearLayout whose every constructor calls the init hook,
 * where subclasses add their views with addChildView. While attached to a window the view is
 * registered on the default EventBus, and it unregisters before detaching. As a result, a
 * subclass's event methods run only while it is on screen. The track type and the showing fragment
 * are set from outside and only held here. The static helper builds the fair tag list used in the
 * combined app.
 */
package de.brirevik.screens.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;
import de.brirevik.analytics.TrackType;
import de.brirevik.analytics.Trackable;
import de.brirevik.common.config.Config;
import de.brirevik.common.config.Settings;
import de.brirevik.ui.TagListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A detail page: its blocks stacked at their indexes (init adds them), on the event bus while
 * attached, with its track type and the fragment that shows it.
 */
public class BaseDetail extends LinearLayout implements Trackable {
    private TrackType trackType;
    private Fragment parentFragment;

    public BaseDetail(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init();
    }

    public BaseDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init();
    }

    public BaseDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        init();
    }

    /**
     * init runs while the subclass is still being constructed. The subclass's own field
     * initialisers have not run yet, so init must not depend on them.
     */
    public void init() {
    }

    protected void addChildView(View view, int index) {
        // A view without layout params is given full width and wrapped height. With index -1,
        // LinearLayout appends the view at the end.
        addView(view, index, view.getLayoutParams() != null ? view.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering after super and unregistering before super brackets exactly the time the
        // view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public Fragment getParentFragment() {
        return parentFragment;
    }

    @Override
    public void setTrackType(TrackType trackType) {
        this.trackType = trackType;
    }

    @Override
    public TrackType getTrackType() {
        return trackType;
    }

    /**
     * In the combined app, the tag of the fair an object belongs to: its fair number. None outside
     * the combined app or without a fair number.
     */
    public static List<TagListView.TagItem> getTagItemsOfKombiApp(Context context, final String fairNumber) {
        // The result is never null. It is empty unless both the combined-app setting and the fair
        // number exist, and otherwise holds one tag with no colour whose label is the fair number.
        List<TagListView.TagItem> items = new ArrayList<>();
        Settings.KombiApp kombiApp = Config.instance(context).getSettings().kombiApp;
        if (kombiApp != null && fairNumber != null) {
            items.add(new TagListView.TagItem() {
                @Override
                public Integer getColor() {
                    return null;
                }

                @Override
                public String getHtmlLabel() {
                    return fairNumber;
                }
            });
        }
        return items;
    }
}
