/*
 * Fills a start-screen tile with rows for the upcoming events and keeps them current. onStart
 * stores the current time in startDate and restarts NextEventsLoader with it as the epoch. The
 * loader reads the events, their bookmarks and booth mappings off the main thread. onLoadFinished
 * rebuilds the rows and schedules a timer that repeats the same restart each minute. Each
 * NextEventItem inflates one row, fills it from its data and handles its own bookmark toggling.
 * The show-all link and each reload both use startDate, which every reload overwrites.
 */
package de.brirevik.screens.start.tiles.next_events;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;
import de.brirevik.LoaderIds;
import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.Bookmarkable;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.common.util.StringUtils;
import de.brirevik.config.Config;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.myvenue.dao.BookmarkDAO;
import de.brirevik.container.StartScreenTile;
import de.brirevik.data.dao.DAOHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.data.util.Logs;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.bookmark.BookmarkHelper;
import de.brirevik.screens.map.StartNavigationButton;
import de.brirevik.screens.start.tiles.ModulContainer;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.ViewHeaderLabels;
import de.brirevik.util.AndroidDateUtil;
import de.brirevik.util.TextSwitchAnimation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Start-screen tile listing the next NEXT_EVENT_COUNT events from the current time. It reloads in
 * onStart and again after each minute change while it is started.
 */
public class NextEventsTile extends StartScreenTile implements LoaderManager.LoaderCallbacks<List<NextEventItemData>> {

	/**
	 * Passed through NextEventsLoader to EventDAO.getNextEvents as the number of events to fetch.
	 */
	private static final int NEXT_EVENT_COUNT = 3;

	/**
	 * Created in onCreateView; its container is what onLoadFinished empties and refills.
	 */
	private ModulContainer modulContainer;
	
	/**
	 * Epoch the current load was started from; set in onStart and by the timer, and read by the
	 * show-all link.
	 */
	Date startDate;
	/**
	 * Static, so one timer is shared by all instances. onLoadFinished cancels the previous timer
	 * before scheduling a new one, and onStop cancels it; the reload in onStart schedules it again.
	 */
	static Timer refreshTimer;	

	private void init() {}
    
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        
        modulContainer = new ModulContainer(getActivity());
        modulContainer.setTopline(R.string.start_screen_next_events_header);
        modulContainer.setToplineRight(R.string.start_screen_next_events_button_show_all);
        modulContainer.toplineRightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Sends startDate's epoch millis as the ^1 argument of the events route, so the
            	// full list opens at the same time the tile used.
            	String link = StringUtils.expand("events?targetDate=^1", String.valueOf(startDate.getTime()));
                EventBus.getDefault().post(new RouterEvent(link));
            }
        });

        // tileLayout is inherited; the module container goes into it, and it is returned as the
        // tile's view.
        tileLayout.addView(modulContainer);

        return tileLayout;
    }
	@Override
    public void onStart() {
        super.onStart();

        // A fresh epoch on each start means the list is computed from the moment the tile is
        // started again.
        startDate = new Date();
        Bundle b = new Bundle();
        b.putLong("KEY_EPOCH", startDate.getTime());

        // restartLoader, not initLoader, so the new bundle reaches onCreateLoader and a result
        // computed for an older time is dropped.
        getLoaderManager().restartLoader(NextEventsLoader.ID, b, this);
	
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the minute refresh while the tile is stopped; a cancelled Timer cannot be
        // scheduled again, which is why onLoadFinished always creates a new one.
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    @Override
    public Loader<List<NextEventItemData>> onCreateLoader(int id, Bundle bundle) {
    	return new NextEventsLoader(getActivity(), bundle, NEXT_EVENT_COUNT);
    }

    @Override
    public void onLoadFinished(Loader<List<NextEventItemData>> loader, List<NextEventItemData> nextEvents) {
    	// Cleared first, so each reload replaces the rows instead of appending to them.
    	modulContainer.container.removeAllViews();

        // The loader returns null when no events match; null and an empty list both hide the whole
        // tile.
        if (nextEvents != null && nextEvents.size() > 0) {
            tileLayout.setVisibility(View.VISIBLE);

            List<NextEventItem> items = new ArrayList<NextEventItem>();
            for (int i = 0; i < nextEvents.size(); i++) {

                NextEventItem nei = new NextEventItem(nextEvents.get(i)); 
                modulContainer.container.addView(nei.view);
                items.add(nei);
            }

            // Only the first row loses its top border; index 0 exists because this branch needs a
            // non-empty list.
            items.get(0).borderTop.setVisibility(View.GONE);
        } else {
            tileLayout.setVisibility(View.GONE);
        }

        // Runs after every load, empty or not, so the refresh keeps going even while the tile is
        // hidden.
        if (refreshTimer != null)
            refreshTimer.cancel();

        // Aims the first run one second past the next full minute: 15000 ms into a minute gives a
        // delay of 46000 ms, firing 1000 ms into the next minute; exactly on a minute boundary the
        // delay is 61000 ms.
        long delay = 61000 - new Date().getTime() % 60000;

        // schedule a refresh of the content once a minute (on minute change).
        refreshTimer = new Timer("coming_next_refresh_timer");
        refreshTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                Logs.i("REFRESH_TIMER", "timer for refreshing content of \"Coming Next\"-Tile fired");
                // The task runs on the timer's own thread; getActivity is null once the fragment
                // is detached, and the reload is posted to the UI thread, where loaders and views
                // are handled.
                final Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDate = new Date();
                            Bundle b = new Bundle();
                            b.putLong("KEY_EPOCH", startDate.getTime());
                            // Same reload as onStart, so the following onLoadFinished cancels this
                            // timer and schedules a new one.
                            getLoaderManager().restartLoader(NextEventsLoader.ID, b, NextEventsTile.this);
                        }
                    });
            }
        }, delay, 60000L);

    }

    /**
     * Nothing is cleared on reset; the rows stay until the next onLoadFinished removes them.
     */
    @Override
    public void onLoaderReset(Loader<List<NextEventItemData>> loader) {
    	
    }

    /**
     * One event row, built and filled in its constructor; it needs the fragment attached
     * (getActivity, getString) and modulContainer already created.
     */
    class NextEventItem {
    	
    	public View view;
    	
    	@Bind(R.id.item_border_top) View borderTop;
    	@Bind(R.id.view_header_labels) ViewHeaderLabels viewHeaderLabels;
    	
        @Bind(de.brirevik.ligna19.R.id.item_topline) public HtmlTextView itemTopline;
        @Bind(de.brirevik.ligna19.R.id.item_headline) public TextView itemHeadline;
        @Nullable @Bind(de.brirevik.ligna19.R.id.item_icon) public TextView itemIcon;
        @Bind(R.id.item_subheadline) TextView itemSubheadline;
        @Bind(R.id.item_start_navigation) StartNavigationButton startNavigation;
        
        
        @Bind(R.id.clickable_item_area) View clickableItemArea;
        
        
        public NextEventItem(final NextEventItemData data) {
        	
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against modulContainer.container for layout params only; onLoadFinished
            // adds nei.view itself.
            view = inflater.inflate(R.layout.item_next_event, modulContainer.container, false);

            ButterKnife.bind(this, view);

            List<String> labels = new ArrayList<String>();
            // The cgc label is added only when the settings flag this event; otherwise an empty
            // label list is set.
            if (Config.instance(getContext()).getSettings().isCgcEvent(data.event)) {
            	labels.add(getString(R.string.event_label_cgc));
            }
            viewHeaderLabels.setLabels(labels);

            // A null name becomes an empty string; any other name is parsed as HTML, so its markup
            // is rendered.
            itemHeadline.setText(data.event.name == null ? ""  : Html.fromHtml(data.event.name)); 
            
            itemTopline.setHtml(data.event.locationName);
            // The time text is built from the start and end dates together with the startTimeValid
            // flag.
            String timeString = AndroidDateUtil.getStartEndTime(data.event.startDate, data.event.endDate, data.event.startTimeValid, getActivity());
            itemSubheadline.setText(timeString);
            
            clickableItemArea.setOnClickListener(new View.OnClickListener() {
            	
            	@Override
            	public void onClick(View v) {
            		EventBus.getDefault().post(new RouterEvent(TextUtils.expandTemplate("event/^1", "" + data.event._id).toString()));
            	}
            });
            

            // Without a booth mapping, the navigation button is left without a target.
            if (data.poiAreaMapping != null) {
                startNavigation.setTarget(data.poiAreaMapping);
            }
            
            setBookmarks(this, data.event);
            
        }
        
        /**
         * Each call registers a new icon click handler, then draws the icon from current's
         * bookmark. A click toggles the bookmark and calls this again with the object
         * BookmarkHelper returns, so the handler and icon always follow the latest bookmark state.
         */
        protected void setBookmarks(final NextEventItem nextEvent, final Bookmarkable current) {
        	
            nextEvent.itemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bookmarkable b = BookmarkHelper.toggleBookmark(0, getActivity(), current);

                    setBookmarks(nextEvent, b);
                }
            });

            // apply the bookmark icon
            Bookmark bookmark = current.getBookmark();
            // No bookmark shows the deselected glyph and leaves the color unchanged; status ADDED
            // shows the selected glyph in the identity color, and any other status shows the
            // deselected glyph in asbestos.
            if (bookmark == null) {
                nextEvent.itemIcon.setText(R.string.bookmark_deselected);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                if (bookmark.status.equals("ADDED")) {
                    TextSwitchAnimation.switchImage(nextEvent.itemIcon, R.string.bookmark_selected, getResources().getColor(R.color.identity));
                } else {
                    TextSwitchAnimation.switchImage(nextEvent.itemIcon, R.string.bookmark_deselected, getResources().getColor(R.color.asbestos));
                }
            } else { // below API 16 the icon is set without animation
                if (bookmark.status.equals("ADDED")) {
                    nextEvent.itemIcon.setText(R.string.bookmark_selected);
                    nextEvent.itemIcon.setTextColor(getResources().getColor(R.color.identity));
                } else {
                    nextEvent.itemIcon.setText(R.string.bookmark_deselected);
                    nextEvent.itemIcon.setTextColor(getResources().getColor(R.color.asbestos));
                }
            }
        }
        
    }
	
	
    /**
     * Loads the row data off the main thread for the epoch passed in the bundle; each start forces
     * a fresh query, and stopping cancels it.
     */
    public static class NextEventsLoader extends AsyncTaskLoader<List<NextEventItemData>> {

        public static final int ID = LoaderIds.LOADER_NEXT_EVENTS;

        protected long id;
        protected String search;
        protected Date date;
		private int eventCount;

        public NextEventsLoader(Context context, Bundle bundle, int eventCount) {
            super(context);
            // Without KEY_EPOCH, date stays null and is passed to getNextEvents as is; both
            // callers in the tile set it.
            if (bundle.containsKey("KEY_EPOCH"))
                date = new Date( bundle.getLong("KEY_EPOCH") );

			this.eventCount = eventCount;
        }

        @Override
        protected void onStartLoading() {
            // Always forces a new load and never delivers a cached result, so every start queries
            // the database again.
            forceLoad();
        }

        @Override
        public List<NextEventItemData> loadInBackground() {
        	
            Context context = getContext();

            List<NextEventItemData> items = null;

            DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
    		Iterator<Event> nextEvent = EventDAO.instance(daoHandler).getNextEvents(date, eventCount);
    		int total = DAOHelper.instance(daoHandler).getCount(nextEvent);

            // items stays null when total is 0, which onLoadFinished treats as no events.
            if (total > 0) {

                items = new ArrayList<NextEventItemData>();

                // Rows are added in index order, 0 to total minus 1, as DAOHelper.get returns
                // them.
                for (int i = 0; i < total; i++) {

                    NextEventItemData neid = new NextEventItemData(
                    		DAOHelper.instance(daoHandler).get(nextEvent, i));
                    // Bookmark state comes through the bookmark database's handler, not the event
                    // one, and is set on the event before its row reads getBookmark.
                    BookmarkDAO.instance(BookmarkDatabaseHelper.instance(context).getDaoHandler()).initBookmark(neid.event);
                    // poiAreaMapping is set only when the event has a geoID and getBooth finds a
                    // booth.
                    if (neid.event.geoID != null) {
                    	PoiAreaMapping poiAreaMapping = PoiAreaMappingDAO.instance(daoHandler).getBooth(neid.event.geoID);
                        if (poiAreaMapping != null)
                            neid.poiAreaMapping = poiAreaMapping;
                    }

                    items.add(neid);
                }
            }

            return items;
        }

        @Override
        protected void onStopLoading() {
            // Cancels a load still in progress once the loader is stopped.
            cancelLoad();
        }
    }
}
