/*
 * Opens the partner list of exhibitor 1 from its detail screen and checks the rows, section
 * headers, fast scroller, search, country filter, visited marks and scroll restore. The @Before
 * step resets background work, clears the saved partner_exhibitors filter, starts exhibitor/1 and
 * taps detail child 3, so each test begins on the two-row list with Beta Tools and Gamma Coatings.
 * It borrows settle and text from ExhibitorDetailTest.
 */
package de.brirevik.screens.exhibitor;

import static de.brirevik.screens.exhibitor.ExhibitorDetailTest.settle;
import static de.brirevik.screens.exhibitor.ExhibitorDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.brirevik.MainActivity;
import de.brirevik.app.R;
import de.brirevik.router.RouterEvent;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.myvenue.dao.BookmarkDAO;
import de.brirevik.session.SessionFilter;
import de.greenrobot.event.EventBus;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<String> routes = new ArrayList<>();

    @Before
    public void openThePartnersOfAlphaFromItsDetail() throws InterruptedException {
        new ExhibitorDetailTest().holdTheBackgroundWork();
        // SessionFilter keeps filters across tests, so the partner filter is reset before the list
        // is opened.
        SessionFilter.instance(null).setFilterList("partner_exhibitors", null, null);
        controller = ExhibitorDetailTest.start("exhibitor/1");
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.exhibitor_detail)).getChildAt(3).performClick();
        settle();
    }

    public void onEvent(RouterEvent event) {
        routes.add(event.getRoute());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.exhibitor_list);
    }

    private String row(int index) {
        return text(list().getChildAt(index).findViewById(R.id.item_headline));
    }

    private void touch(View view, int action, float y) {
        // The event is placed at x = 5 with the given y, so only the vertical position chooses the
        // section.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }

    @Test
    public void showsThePartnersInLetterSectionsAndOpensOne() throws InterruptedException {
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Beta ToolsGamma Coatings", row(0) + row(1));
        ExhibitorList.Adapter adapter = (ExhibitorList.Adapter) list().getAdapter();
        assertEquals("BG", adapter.getHeaderText(0) + adapter.getHeaderText(1));
        // Row 1 starts a new letter section, so it gets a header decoration above it.
        assertTrue(list().getLayoutManager().getTopDecorationHeight(list().getChildAt(1)) > 0);
        assertEquals(View.INVISIBLE, list().getChildAt(0).findViewById(R.id.item_border_bottom_more).getVisibility());
        assertEquals("☆", text(list().getChildAt(0).findViewById(R.id.item_icon)));

        View scroller = activity.findViewById(R.id.fastscroller);
        View bubble = activity.findViewById(R.id.fast_scroller_section_title_indicator);
        // Pressing on the scroller's last pixel row selects the last section, so the bubble shows
        // "G"; lifting the finger hides it again.
        touch(scroller, MotionEvent.ACTION_DOWN, scroller.getHeight() - 1);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("G", text(bubble));
        touch(scroller, MotionEvent.ACTION_UP, scroller.getHeight() - 1);
        assertEquals(View.INVISIBLE, bubble.getVisibility());

        list().getChildAt(1).performClick();
        settle();
        // Gamma Coatings opens as exhibitor/3, read from the arguments of the fragment now in the
        // container.
        assertEquals("exhibitor/3", activity.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getString("route"));
    }

    @Test
    public void searchesAndFiltersAndKeepsTheFilter() throws InterruptedException {
        EditText search = activity.findViewById(R.id.list_search_text);
        // "G" still keeps both rows, while "Ga" narrows the list to Gamma alone; clearing the text
        // restores the list before the filter step.
        search.setText("G");
        settle();
        assertEquals(2, list().getAdapter().getItemCount());
        search.setText("Ga");
        settle();
        assertEquals("1Gamma Coatings", list().getAdapter().getItemCount() + row(0));
        search.setText("");
        settle();

        HashMap<String, ExhibitorCountryFilter> result = new HashMap<>();
        result.put("country", new ExhibitorCountryFilter("Germany"));
        // This passes the fragment a result map like the one the filter screen returns, with
        // Germany as the country. The list must keep both rows and the choice must be saved under
        // partner_exhibitors.
        activity.getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("filterlist", result));
        settle();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Beta Tools", row(1));
        assertEquals("Germany", SessionFilter.instance(activity).getFilterList("partner_exhibitors").get(0).toString());

        EventBus.getDefault().register(this);
        // Registration surrounds only this click, so routes holds just the filter route with the
        // list's filter key.
        activity.findViewById(R.id.filter_overflow).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals("filter?filter=partner_exhibitors", routes.get(0));

        ((ViewGroup) activity.findViewById(R.id.filter_chips)).getChildAt(0).performClick();
        settle();
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void aRowShowsOnlyItsOwnExhibitorsVisitedMark() throws InterruptedException {
        // Only EX-2 is marked visited. Its row must show the icon, and the row shown next for
        // Gamma must not keep it from the earlier binding.
        BookmarkDAO.instance(BookmarkDatabaseHelper.instance(activity).getDaoHandler()).toggleVisitedSetVisitedInstantly(
                ExhibitorDAO.instance(DmagOrmLiteSqliteHelper.instance(activity).getDaoHandler()).getExhibitorByLegacyId("EX-2"));
        EditText search = activity.findViewById(R.id.list_search_text);
        search.setText("Beta");
        settle();
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.item_visited_icon).getVisibility());
        search.setText("Ga");
        settle();
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.item_visited_icon).getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h260dp")
    public void keepsTheScrollPositionAcrossRecreation() throws InterruptedException {
        list().scrollToPosition(1);
        settle();
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals("Gamma Coatings", row(0));
    }
}
