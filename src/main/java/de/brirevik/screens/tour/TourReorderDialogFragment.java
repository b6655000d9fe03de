/*
 * Shows one stored tour as a reorderable list of exhibitor and event points, with a nested route
 * map, an entrance picker and buttons for shortest route and start. The tour name comes in through
 * the arguments, and the tour is read from local storage. A background loader resolves each stored
 * position into a list item and also finds the tour's entrance. Dragging, map reordering and
 * refresh requests reach the fragment as EventBus events while it is started. Most of these paths
 * write the changed tour back to local storage, reload it and rerun the loader, which redraws the
 * list.
 */
package de.brirevik.screens.tour;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import de.greenrobot.event.EventBus;
import de.brirevik.LoaderIds;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.app.R;
import de.brirevik.bookmark.Tour;
import de.brirevik.bookmark.TourDAO;
import de.brirevik.bookmark.TourPosition;
import de.brirevik.config.Config;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.data.util.ViewUtil;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.dao.PoiDAO;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Poi;
import de.brirevik.econda.EcondaTrackingHelper;
import de.brirevik.events.RefreshEvent;
import de.brirevik.events.ShortestRouteEventFromMap;
import de.brirevik.events.ShortestRouteEventToMap;
import de.brirevik.events.map.AbortEvent;
import de.brirevik.events.map.OrderTourPointsMapEvent;
import de.brirevik.events.map.SendTourPointsMapEvent;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.base.NoResultClickLinkView;
import de.brirevik.screens.map.RouteNestedMapFragment;
import de.brirevik.toolbar.IOSToolbar;
import de.brirevik.ui.DividerItemDecoration;
import de.brirevik.ui.EntryListDialog;
import de.brirevik.ui.ShapedButton;
import de.brirevik.util.list.OnDragListener;
import de.brirevik.util.list.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TourReorderDialogFragment extends BaseRecieveDialogFragment implements  LoaderManager.LoaderCallbacks<ArrayList<TourPoint>>, OnDragListener
{
  public static final String TOUR_KEY = "tour_key";
  public static final String TOUR_FAIR_NUMBER = "tour_fair_number";

  private ItemTouchHelper itemTouchHelper;
  private TourReorderListAdapter listAdapter;
  /**
   * Both fields are static so that the static BookmarkLoader can read the current tour and store
   * the entrance it finds. As a result, all instances of this fragment share these two values.
   */
  private static Tour tour;
  private static Poi tourEntry;
  /**
   * True once the last load returned at least one point. It picks the toolbar icon and the
   * tracking call used by the right toolbar button.
   */
  private boolean isEdit = false;

  private Tour tourShortest;
  private RouteNestedMapFragment routeNestedMapFragment;

  /**
   * The last non-null RefreshEvent message acted on, so that repeating the same message does not
   * start a second shortest-route request.
   */
  private String legacyId;

  @Bind(com.onesignal.R.id.toolbar)
  IOSToolbar toolbar;

  @Bind(R.id.tour_view_list)
  RecyclerView recyclerView;

  @Bind(R.id.item_btn_shortest_route)
  ShapedButton btn_shortest;

  @Bind(R.id.item_btn_start_route)
  ShapedButton btn_start;

  @Bind(R.id.too_less_bookmark)
  TextView tooLessTextView;

  @Bind(R.id.button_container)
  LinearLayout buttonContainer;

  @Bind(R.id.entryButton)
  RelativeLayout entryButton;

  @Bind(R.id.entryTextLabel)
  TextView entryButtonText;

  @Bind(R.id.tour_choose_points_empty)
  NoResultClickLinkView emptyView;

  @Bind(de.brirevik.ligna19.R.id.overlay_loading)
  RelativeLayout overlay_loading;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // The bound view fields are used directly after this call, so they must already be populated
    // when it returns.
    final View view = inflateLayout(inflater, container, R.layout.dialog_fragment_tour_reorder);

    overlay_loading.setVisibility(View.GONE);

    Fragment newFragment = new RouteNestedMapFragment();
    // The map goes into the nestedMap container as a child fragment. loadRouterFragment later
    // replaces it in the same way.
    getChildFragmentManager().beginTransaction().replace(R.id.nestedMap, newFragment).commit();

    tour = getTourFromArguments();

    recyclerView.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(llm);

    listAdapter = new TourReorderListAdapter(getContext(), tour.getName(), this);
    recyclerView.setAdapter(listAdapter);

    int margin = ViewUtil.pxFromDp(64, getContext());
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
      getResources().getDrawable(R.drawable.ticket_divider), margin, 0, true, false);
    dividerItemDecoration.setOffset(1);
    recyclerView.addItemDecoration(dividerItemDecoration);

    // restartLoader rather than initLoader, so every new view starts a fresh load instead of
    // reusing an earlier result.
    getLoaderManager().restartLoader(LoaderIds.LOADER_TOUR_EXHIBITORS, null, this);

    toolbar.setTitleText(tour.getName());


    toolbar.setLeftClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();

        EcondaTrackingHelper.trackMyMesseTourenEditBack(tour.getName());
      }
    });

    // Opens the point selection screen by tour name. Tracking records whether the tour already had
    // points, using isEdit from the last load.
    toolbar.setRightClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (isEdit)
          EcondaTrackingHelper.trackMyMesseTourenEditTourPoints(tour.getName());
        else
          EcondaTrackingHelper.trackMyMesseTourenEditTourPointsEmpty(tour.getName());

        final Bundle args = new Bundle();
        args.putString(TOUR_KEY, tour.getName());
        EventBus.getDefault().post(new RouterEvent("tour_choose_points", args));
      }
    });

    btn_shortest.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        EcondaTrackingHelper.trackMyMesseTourenEditShortest(tour.getName());

        // The tracking call above runs even when the tour has fewer than two positions and nothing
        // else happens.
        if (tour.getPositions() == null || tour.getPositions().size() < 2)
          return;

        new AlertDialog.Builder(getContext()).setTitle(R.string.tour_order_tsp_alert_title).setMessage(R.string.tour_order_tsp_alert_msg).setPositiveButton(
          R.string.tour_order_tsp_alert_btn_sort, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // The entrance is put first in the list, so the map can treat it as the start of the
              // route. Its booth ID is also sent separately as the starting point.
              List<TourPoint> list = listAdapter.getItems();
              list.add(0, new TourPoint(tourEntry));
              EventBus.getDefault().post(new ShortestRouteEventToMap(list, tourEntry.boothID));
            }
          }).setNegativeButton(R.string.cancel, null).show();
      }
    });

    // Navigates to the tour map only when the stored tour has at least two positions. The route
    // gets both the tour name and its fair number.
    btn_start.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        EcondaTrackingHelper.trackMyMesseTourenEditStart(tour.getName());

        if (tour.getPositions() == null || tour.getPositions().size() < 2)
          return;

        final Bundle args = new Bundle();
        args.putString(TOUR_KEY, tour.getName());
        args.putString(TOUR_FAIR_NUMBER, tour.getFairNumber());
        sendEventOneTime(new RouterEvent("tour_map", args));
      }
    });

    emptyView.setLinkClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        EcondaTrackingHelper.trackMyMesseTourenEditTourPointsEmpty(tour.getName());

        final Bundle args = new Bundle();
        args.putString(TOUR_KEY, tour.getName());
        EventBus.getDefault().post(new RouterEvent("tour_choose_points", args));
      }
    });

    // This first pass counts stored positions. onLoadFinished later counts only the resolved
    // points, which can be fewer.
    int cnt = (tour.getPositions() != null) ? tour.getPositions().size() : 0;
    setEmptyVisibilities(cnt);

    entryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        new EntryListDialog.Builder(getContext()).setTitle(R.string.tour_new_selection_choose_entrance).setEntryItemListener(
          new EntryListDialog.OnEntryItemClickListener()
          {
            @Override
            public void onClick(@Nullable View view, @NotNull Poi entry)
            {
              entryButtonText.setText(entry.name);
              // The new entrance is stored locally and in the tour before it replaces tourEntry, so
              // a later load finds it again by tour start.
              tour = TourDAO.Companion.updateLocalTourEntry(getContext(), tour.getName(), entry.boothID);
              tourEntry = entry;

            }
          }).setMarkedEntry(tourEntry.boothID).show();
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // The touch helper wraps the adapter, which onCreateView has already created, and it must
    // exist before onStartDrag calls startDrag on it.
    final ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(listAdapter);
    itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(recyclerView);
  }

  @Override
  public Loader<ArrayList<TourPoint>> onCreateLoader(int id, Bundle args)
  {
    return new BookmarkLoader(getContext());
  }

  @Override
  public void onLoadFinished(Loader<ArrayList<TourPoint>> loader, ArrayList<TourPoint> data)
  {
    // tourEntry is read below because the loader set it in the same background run that produced
    // data.
    listAdapter.setItems(data);

    setEmptyVisibilities(data.size());

    // For example, an empty result gives the plus icon, and three points give the edit icon.
    isEdit = (data.size() > 0);
    toolbar.setImageDrawable(getResources().getDrawable((isEdit) ? android.R.drawable.ic_menu_edit : R.drawable.plus));

    entryButtonText.setText(tourEntry.name);
    overlay_loading.setVisibility(View.GONE);
  }

  @Override
  public void onLoaderReset(Loader<ArrayList<TourPoint>> loader)
  {
  }

  /**
   * Loads the list on a background thread. It reads the static tour and writes the static
   * tourEntry, so it holds no reference to the fragment.
   */
  private static class BookmarkLoader extends AsyncTaskLoader<ArrayList<TourPoint>>
  {
    public BookmarkLoader(Context context)
    {
      super(context);
    }

    @Override
    public ArrayList<TourPoint> loadInBackground()
    {
      DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler();
      final ArrayList<TourPoint> items = new ArrayList<TourPoint>();

      // Each position is matched against exhibitors first and then against events by its legacy
      // id. A position that matches neither is dropped. For example, positions A, B, C where B
      // matches nothing give the items A and C, in that order.
      if (tour.getPositions() != null && tour.getPositions().size() > 0)
      {
        for (TourPosition pos : tour.getPositions())
        {
          Exhibitor exhibitor = ExhibitorDAO.instance(daoHandler).getExhibitorByLegacyId(pos.getLegacyId());
          if (exhibitor != null)
            items.add(new TourPoint(exhibitor, getContext()));
          else
          {
            Event event = EventDAO.instance(daoHandler).getEventByLegacyId(pos.getLegacyId());
            if (event != null)
              items.add(new TourPoint(event, getContext()));
          }
        }
      }

      // The entrance named as the tour's start is used when it exists. Otherwise the default
      // entrance from the app settings is used.
      tourEntry = PoiDAO.instance(daoHandler).getEntranceByName(tour.getStart());
      if (tourEntry == null)
        tourEntry = PoiDAO.instance(daoHandler).getEntranceByName(Config.instance(getContext()).getSettings().default_entrance);

      return items;
    }

    @Override
    protected void onStartLoading()
    {
      // Starts a new load every time loading starts, because there is no cached result to hand
      // back.
      forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
      cancelLoad();
    }
  }

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder)
  {
    EcondaTrackingHelper.trackMyMesseTourenEditOrder(tour.getName());
    itemTouchHelper.startDrag(viewHolder);
  }

  @Override
  public void onEndDrag(RecyclerView.ViewHolder viewHolder)
  {
    // When a drag ends, a new map fragment is put in place. A map request for the order is
    // answered by the OrderTourPointsMapEvent handler with the adapter's items in their new order.
    loadRouterFragment();
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // Registering in onStart and unregistering in onStop means the onEvent handlers below run only
    // while the fragment is started.
    de.greenrobot.event.EventBus.getDefault().register(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();

    de.greenrobot.event.EventBus.getDefault().unregister(this);
  }

  public void onEvent(AbortEvent event)
  {
    // Hides the loading overlay that a shortest-route request had shown.
    overlay_loading.setVisibility(View.GONE);
  }

  /**
   * A non-null message asks for a shortest route that starts at that legacy id. It is acted on
   * only when it differs from the previous message, so the same id sent twice posts one request. A
   * null message reloads the tour from local storage and reruns the loader.
   */
  public void onEvent(RefreshEvent event)
  {
    if (event.message != null)
    {
      if (legacyId == null || !legacyId.equals(event.message))
      {
        //Nur eine Änderung beauftragen
        legacyId = event.message;

        List<TourPoint> list = listAdapter.getItems();

        EventBus.getDefault().post(new ShortestRouteEventToMap(list, legacyId));
        // The overlay stays visible until the map answers with ShortestRouteEventFromMap or an
        // AbortEvent arrives.
        overlay_loading.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      tour = TourDAO.Companion.getLocalTour(getContext(), tour.getName());
      if (tour.getPositions() != null)
        getLoaderManager().restartLoader(LoaderIds.LOADER_TOUR_EXHIBITORS, null, this);
    }
  }

  public void onEvent(OrderTourPointsMapEvent event)
  {
    EventBus.getDefault().post(new SendTourPointsMapEvent(listAdapter.getItems()));
  }

  public void onEvent(ShortestRouteEventFromMap event)
  {
    // The map's id order is stored as the tour's new positions, and the loader then rebuilds the
    // list in that order.
    tour = TourDAO.Companion.updateLocalTourPoints(getContext(), tour.getName(), event.legacyIds);
    if (tour.getPositions() != null)
      getLoaderManager().restartLoader(LoaderIds.LOADER_TOUR_EXHIBITORS, null, this);

    overlay_loading.setVisibility(View.GONE);
  }

  /**
   * Size 0 shows only the empty view. Size 1 shows the list and buttons, but hides the button
   * container and shows the too-few hint. Size 2 or more hides the hint and shows the container.
   */
  private void setEmptyVisibilities(int size)
  {
    final boolean void_ = size == 0;
    final boolean tooless = size<2;
    emptyView.setVisibility((void_) ? View.VISIBLE : View.GONE);
    recyclerView.setVisibility((void_) ? View.GONE : View.VISIBLE);
    btn_shortest.setVisibility((void_) ? View.GONE : View.VISIBLE);
    btn_start.setVisibility((void_) ? View.GONE : View.VISIBLE);

    buttonContainer.setVisibility((tooless) ? View.GONE : View.VISIBLE);
    tooLessTextView.setVisibility((tooless) ? View.VISIBLE : View.GONE);
  }

  private Tour getTourFromArguments()
  {
    String key = getArguments().getString(TOUR_KEY, null);
    // Returns null when the arguments have no TOUR_KEY. Otherwise it returns the locally stored
    // tour with that name.
    return (key != null) ? TourDAO.Companion.getLocalTour(getContext(), key) : null;
  }

  private void loadRouterFragment()
  {
    // A fresh map fragment replaces the old one on every call.
    Fragment newFragment = new RouteNestedMapFragment();
    getChildFragmentManager().beginTransaction().replace(R.id.nestedMap, newFragment).commit();
  }
}
