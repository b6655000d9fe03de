/*
 * Inflates a given row layout into a vertical LinearLayout. On a tap it posts a RouterEvent with
 * the stored route on the default EventBus. The setters find views by fixed ids, so any layout
 * passed in must contain the text, count and border views that are set. Subclasses pick the
 * layout, and the view also carries a TrackType.
 */
package de.brirevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.brirevik.app.R;
import de.brirevik.analytics.TrackType;
import de.brirevik.analytics.Trackable;
import de.brirevik.router.RouterEvent;

/** A link row (text, count, top and bottom border) that opens its route when tapped. */
public class SingleLinkView extends LinearLayout implements Trackable {
    private String link;
    private TrackType trackType;

    public SingleLinkView(Context context, int layout) {
        // A row built in code has no attribute set.
        this(context, null, layout);
    }

    protected SingleLinkView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout's views become children of this view itself.
        inflate(context, layout, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a route, a tap does nothing.
                if (link != null) {
                    EventBus.getDefault().post(new RouterEvent(link));
                }
            }
        });
    }

    public void setTopBorderVisibility(int visibility) {
        findViewById(R.id.single_link_top_border).setVisibility(visibility);
    }

    public void setBottomBorderVisibility(int visibility) {
        findViewById(R.id.single_link_bottom_border).setVisibility(visibility);
    }

    /**
     * Takes a string resource id, unlike the String overload.
     */
    public void setLinkText(int text) {
        ((TextView) findViewById(R.id.single_link_text)).setText(text);
    }

    public void setLinkText(String text) {
        ((TextView) findViewById(R.id.single_link_text)).setText(text);
    }

    public void setSingleLinkCount(String count) {
        ((TextView) findViewById(R.id.single_link_count)).setText(count);
    }

    public void setLink(String route) {
        link = route;
    }

    public String getLink() {
        return link;
    }

    @Override
    public void setTrackType(TrackType trackType) {
        this.trackType = trackType;
    }

    @Override
    public TrackType getTrackType() {
        return trackType;
    }
}
