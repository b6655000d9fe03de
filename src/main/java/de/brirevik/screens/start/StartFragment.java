/*
 * Builds the start screen. It reads the CMS content and the start page from UpdateDAO, and only if
 * both and the dispatchers exist does the start view build its layout after it has been laid out;
 * otherwise the start view is hidden. It also fills the coming-next pager from the database and
 * adds the next-events tile as a child fragment. It enables an options menu whose search item
 * expandActionViewIfNecessary can open, and asks MainActivity to show the search toolbar once the
 * activity exists.
 */
package de.brirevik.screens.start;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import de.brirevik.MainActivity;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.data.dao.UpdateDAO;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.data.model.staticcontent.CmsContent;
import de.brirevik.data.model.staticcontent.Page;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.screens.start.tiles.coming_next.ComingNextItemData;
import de.brirevik.screens.start.tiles.coming_next.ComingNextViewPager;
import de.brirevik.screens.start.tiles.next_events.NextEventsTile;
import de.brirevik.util.ExtensionsKt;

/**
 * The start page, shown under the search toolbar; a tap on that toolbar opens the search. It shows
 * the CMS start page (id "startseite": its highlights and the first dispatcher's tiles), the next
 * event and its exhibitor coming next, and the next events.
 */
public class StartFragment extends Fragment {
    /**
     * Set in onCreateOptionsMenu and null until the menu is created, which
     * expandActionViewIfNecessary checks.
     */
    private MenuItem searchItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and searchItem stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        final StartView startView = view.findViewById(R.id.start_view);
        final CmsContent content = UpdateDAO.instance(getContext()).getCmsContent();
        final Page page = UpdateDAO.instance(getContext()).getStaticPageById("startseite");
        // Any missing piece hides the whole start view instead of building it in part.
        if (content == null || page == null || content.dispatchers == null) {
            startView.setVisibility(View.GONE);
        } else {
            // initLayout is deferred until the view has been laid out, so the view has its size
            // when the layout is built.
            ExtensionsKt.afterLayout(startView, v -> {
                startView.initLayout(this, page, content.dispatchers);
                // afterLayout takes a Kotlin function, so the Java lambda must return Unit.
                return kotlin.Unit.INSTANCE;
            });
        }
        ((ComingNextViewPager) view.findViewById(R.id.start_coming_next)).setItems(comingNext());
        // Only on a fresh start: after recreation the child fragment manager restores the tile
        // itself, and replacing it would swap in a new instance.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.start_next_events, new NextEventsTile()).commit();
        }
        return view;
    }

    /** The next event, and its exhibitor, each with its booth. */
    private List<ComingNextItemData> comingNext() {
        List<ComingNextItemData> items = new ArrayList<>();
        DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler();
        // Asks for at most one event from now on; with none, the list stays empty and the pager
        // gets no items.
        Iterator<Event> events = EventDAO.instance(daoHandler).getNextEvents(new Date(), 1);
        if (events.hasNext()) {
            Event event = events.next();
            PoiAreaMappingDAO booths = PoiAreaMappingDAO.instance(daoHandler);
            // The booth is looked up only when the event has a geoID; otherwise the page carries
            // null.
            items.add(new ComingNextItemData(event, event.geoID != null ? booths.getBooth(event.geoID) : null));
            // The exhibitor page is added second, and only when the event names an exhibitor that
            // is found, so the list holds 0, 1 or 2 items.
            Exhibitor exhibitor = event.exhibitorId != null ? ExhibitorDAO.instance(daoHandler).getExhibitor(event.exhibitorId) : null;
            if (exhibitor != null) {
                items.add(new ComingNextItemData(exhibitor, exhibitor.boothID != null ? booths.getBooth(exhibitor.boothID) : null));
            }
        }
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity exists at this point; the toolbar call casts the host to MainActivity.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).toggleSearchToolbar(true, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        // Kept for expandActionViewIfNecessary, which may be called at any later time.
        searchItem = menu.findItem(R.id.action_search);
    }

    public void expandActionViewIfNecessary(boolean expand) {
        // Expands only when asked, when the item exists and when it is not yet expanded, so
        // repeated calls do nothing.
        if (expand && searchItem != null && !searchItem.isActionViewExpanded()) {
            searchItem.expandActionView();
        }
    }
}
