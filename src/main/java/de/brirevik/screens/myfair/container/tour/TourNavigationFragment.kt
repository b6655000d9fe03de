/*
 * Shows step-by-step navigation through a stored tour, with a nested map child fragment and a
 * bottom-sheet list of the tour's points. onViewCreated adds the map fragment and the list
 * adapter, and onResume loads the tour from the arguments, subscribes to EventBus and starts
 * location updates. When the map posts TourNavigationMapReadyMapEvent, the tour points are loaded
 * asynchronously, the entrance is put in front of them, and the header, map and list are rendered
 * before the arrow and toggle listeners are attached. currentPoint indexes itemsWithEntrance and
 * is shared by the arrows, the view switch and the map camera, while isDataReady keeps rendering
 * off until a load has finished.
 */
package de.brirevik.screens.myfair.container.tour

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import de.greenrobot.event.EventBus
import de.brirevik.IActivity
import de.brirevik.api.model.Bookmark
import de.brirevik.api.model.Bookmarkable
import de.brirevik.app.R
import de.brirevik.async.TourBookmarkAsyncManager
import de.brirevik.async.TourBookmarkResult
import de.brirevik.bookmark.Tour
import de.brirevik.bookmark.TourDAO
import de.brirevik.data.bookmark.BookmarkDatabaseHelper
import de.brirevik.datahub.model.Event
import de.brirevik.datahub.model.Exhibitor
import de.brirevik.datahub.model.Product
import de.brirevik.econda.EcondaTrackingHelper
import de.brirevik.events.map.TourNavigationMapReadyMapEvent
import de.brirevik.myvenue.dao.BookmarkDAO
import de.brirevik.screens.base.BaseKotlinFragment
import de.brirevik.screens.tour.TourPoint
import de.brirevik.ui.HtmlTextView
import de.brirevik.ui.icon.TextIcon
import de.brirevik.util.venuestate.events.LocationEvent

import java.util.ArrayList

class TourNavigationFragment : BaseKotlinFragment() {

    companion object {
        /**
         * getTourFromArguments reads these same two keys, and the nested map fragment receives the
         * same bundle; if either key is missing, tour stays null and the map-ready event is
         * ignored.
         */
        fun getBundle(tourKey: String, tourFairNumber: String): Bundle {
            val bundle = Bundle()
            bundle.putString("tour_key", tourKey)
            bundle.putString("tour_fair_number", tourFairNumber)
            return bundle
        }
    }

    private var tour: Tour? = null
    var adapter: TourNavigationAdapter? = null

    /**
     * Indexes itemsWithEntrance, so 0 is the entrance and any n > 0 is items[n - 1]; it keeps its
     * value across reloads.
     */
    var currentPoint: Int = 0
    var entrance: TourPoint? = null

    /**
     * Reset at the start of each load and set only when its callback finishes; renderPoint returns
     * early while it is false.
     */
    var isDataReady = false
    private var nestedMapFragment: NestedMapFragmentNavigation? = null

    var mapVisible = true

    var items: List<TourPoint> = emptyList()
    /**
     * The entrance followed by items; arrows, header labels and map markers all index into this
     * list.
     */
    var itemsWithEntrance: List<TourPoint> = emptyList()
    var bookmarks: List<Bookmark> = ArrayList()

    private val tourBookmarkAsyncManager = TourBookmarkAsyncManager()

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateLayout(inflater, container, R.layout.fragment_tour_navigation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initNestedMapFragment()
        setHasOptionsMenu(true)
        requireView().findViewById<TextIcon>(R.id.item_icon)!!.visibility = View.GONE
        adapter = TourNavigationAdapter()
        requireView().findViewById<RecyclerView>(R.id.bottom_sheet_navigations_recycler_view)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.bottom_sheet_navigations_recycler_view)!!.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.bottom_sheet_navigations_recycler_view)!!.setHasFixedSize(true)
    }


    override fun onResume() {
        super.onResume()
        // The tour is looked up again from the arguments on every resume; the toolbar title is set
        // only when a tour was found.
        view?.let { tour = getTourFromArguments(it) }
        if (tour != null) {
            (activity as? IActivity)?.toolbar?.title = tour?.name
        }
        // Registered here and unregistered in onPause, so both onEvent handlers only receive
        // events between resume and pause.
        EventBus.getDefault().register(this)
        activity?.let {
            if (it is IActivity) {
                it.startLocationUpdates()
            }
        }
        adapter?.refreshLocateMe()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        // A load still running when the fragment pauses is stopped; isDataReady was already reset
        // when that load began.
        if (tourBookmarkAsyncManager.isRunning) {
            tourBookmarkAsyncManager.stop()
        }
        (activity as IActivity).stopLocationUpdates()

    }

    /**
     * The load starts only once the map reports ready, because its callback renders markers and
     * moves the camera in the nested map.
     */
    fun onEvent(event: TourNavigationMapReadyMapEvent) {
        if (tour == null) return
        isDataReady = false
        tourBookmarkAsyncManager.start(context, tour, object : TourBookmarkAsyncManager.OnLoadFinishedListener {
            override fun onLoadFinished(tourPoints: TourBookmarkResult?) {
                // A null result is ignored, leaving the earlier data and isDataReady false.
                tourPoints ?: return
                initBookmarks(tourPoints.tourPoints)
                val tourName = tour?.name
                // The shortest route is computed only when the tour's name equals the localized
                // auto-tour title string.
                if (tourName == context?.resources?.getString(R.string.tour_list_auto_tour_title)) {
                    nestedMapFragment?.calculateShortestRoute(tourPoints)
                }
                // All fields are filled before isDataReady is set, because renderPoint reads
                // itemsWithEntrance as soon as the flag is true.
                items = tourPoints.tourPoints
                entrance = tourPoints.entrance
                itemsWithEntrance = getItemsWithEntrance(tourPoints.entrance, tourPoints.tourPoints)
                isDataReady = true

                renderPoint(currentPoint)
                renderMapItems()
                renderItems()
                setTourNavigationListeners()
            }
        })
    }

    fun onEvent(event: LocationEvent) {
        adapter?.onEvent(event)
    }

    /**
     * Attached only after data has loaded, so the arrows never move through an empty list.
     */
    private fun setTourNavigationListeners() {
        requireView().findViewById<TextIcon>(R.id.tour_map_nav_left)!!.setOnClickListener {
            // Bounds the index: with 3 items plus the entrance (size 4), left stops at 0 and right
            // stops at 3.
            if (currentPoint > 0) {
                currentPoint--
            }
            renderPoint(currentPoint)
            EcondaTrackingHelper.trackKarteTourPrev(tour?.name)
        }

        requireView().findViewById<TextIcon>(R.id.tour_map_nav_right)!!.setOnClickListener {
            if (currentPoint < itemsWithEntrance.size - 1) {
                currentPoint++
            }
            renderPoint(currentPoint)
            EcondaTrackingHelper.trackKarteTourNext(tour?.name)
        }

        // Expand shows the list and collapse shows the map; the invalidated menu is rebuilt after
        // this handler returns, so it reads the mapVisible that switchView has just set.
        requireView().findViewById<TextIcon>(R.id.navigation_expand)!!.setOnClickListener {
            activity?.invalidateOptionsMenu()
            switchView(false)
        }

        requireView().findViewById<TextIcon>(R.id.navigation_collapse)!!.setOnClickListener {
            activity?.invalidateOptionsMenu()
            switchView(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu offers the other view: the list menu while the map shows, the map menu
        // otherwise.
        val menuRes = when (mapVisible) {
            true -> R.menu.list
            else -> R.menu.map
        }
        inflater?.inflate(menuRes, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Either action toggles between map and list, whichever one is currently showing.
        if (id == R.id.action_navigation || id == R.id.action_list) {
            activity?.invalidateOptionsMenu()
            switchView(!mapVisible)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * init and add map fragment in nested view
     */
    private fun initNestedMapFragment() {
        // The child gets this fragment as parent and the same tour arguments, and is placed in the
        // map_fragment container.
        val mapFragment = NestedMapFragmentNavigation()
        nestedMapFragment = mapFragment
        mapFragment.setParentFragment(this)
        mapFragment.arguments = arguments
        childFragmentManager.beginTransaction().add(R.id.map_fragment, mapFragment).commit()
    }

    /**
     * Does nothing without a context or before data is ready; otherwise it fills the header, hides
     * the left arrow at index 0 and the right arrow at the last index, then moves the map to the
     * point.
     */
    private fun renderPoint(pointNumber: Int) {
        context ?: return
        if (!isDataReady) {
            return
        }
        val tourPoint = itemsWithEntrance[pointNumber]
        initTourPointButton(pointNumber)
        initTourPointSmallIcons(tourPoint)
        requireView().findViewById<HtmlTextView>(R.id.item_topline)!!.html = tourPoint.topLine

        val tourPointLabel = getTourPointLabel(tourPoint)
        requireView().findViewById<TextView>(R.id.item_headline)!!.text = tourPointLabel

        if (pointNumber >= itemsWithEntrance.size - 1) {
            requireView().findViewById<TextIcon>(R.id.tour_map_nav_right)!!.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextIcon>(R.id.tour_map_nav_right)!!.visibility = View.VISIBLE
        }
        if (pointNumber == 0) {
            requireView().findViewById<TextIcon>(R.id.tour_map_nav_left)!!.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextIcon>(R.id.tour_map_nav_left)!!.visibility = View.VISIBLE
        }
        nestedMapFragment?.moveToPoint(pointNumber, itemsWithEntrance)

    }

    /**
     * Index 0 (the entrance) is labelled "START", and other points show their own index, so
     * items[0] appears as "1".
     */
    fun getTourPointAnnotationLabel(pointNumber: Int): String {
        return if (pointNumber == 0) {
            "START"
        } else {
            pointNumber.toString()
        }
    }

    /**
     * Sets the circular button's label; "START" gets 7sp text and numbers get 14sp.
     */
    fun initTourPointButton(pointNumber: Int) {
        val annotationLabel = getTourPointAnnotationLabel(pointNumber)
        var textSize = 14f
        if (pointNumber == 0) {
            textSize = 7f
        } // smaller Font-size needed for long Words

        requireView().findViewById<Button>(R.id.tourpoint_button)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        requireView().findViewById<Button>(R.id.tourpoint_button)!!.text = annotationLabel
        requireView().findViewById<Button>(R.id.tourpoint_button)!!.background = context!!.resources.getDrawable(R.drawable.circle_active)
    }

    /**
     * Each small icon is visible only when its flag on the point is set, and is GONE otherwise so
     * it takes no space.
     */
    private fun initTourPointSmallIcons(tourPoint: TourPoint) {
        if (tourPoint.hasText()) {
            requireView().findViewById<TextIcon>(R.id.item_note_icon)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextIcon>(R.id.item_note_icon)!!.visibility = View.GONE
        }

        if (tourPoint.visited) {
            requireView().findViewById<TextIcon>(R.id.item_visited_icon)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextIcon>(R.id.item_visited_icon)!!.visibility = View.GONE
        }

        if (tourPoint.hasAlarm()) {
            requireView().findViewById<TextIcon>(R.id.item_alarm_icon)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextIcon>(R.id.item_alarm_icon)!!.visibility = View.GONE
        }
    }

    /**
     * The entrance must be non-null here; the result is always one longer than items, with the
     * entrance at index 0.
     */
    private fun getItemsWithEntrance(entrance: TourPoint?, items: List<TourPoint>): List<TourPoint> {
        val list = mutableListOf(
                entrance!!
        )
        list.addAll(items)
        return list
    }

    /**
     * Tried in order: exhibitor display name, event name, product name, then the entrance name
     * when there is no base object; any other case gives an empty label.
     */
    private fun getTourPointLabel(tourPoint: TourPoint?): String {
        val label: String
        if (tourPoint == null) {
            label = ""
        } else if (tourPoint.baseObject is Exhibitor) {
            label = (tourPoint.baseObject as Exhibitor).displayName
        } else if (tourPoint.baseObject is Event) {
            label = (tourPoint.baseObject as Event).name
        } else if (tourPoint.baseObject is Product) {
            label = (tourPoint.baseObject as Product).name
        } else if (tourPoint.baseObject == null && tourPoint.entranceObject != null) {

            label = tourPoint.entranceObject.name
        } else {
            label = ""
        }
        return label
    }

    /**
     * The map mode hides the bottom sheet and shows the expand button, navigation bar and map, and
     * the list mode does the reverse; the current point is then rendered again.
     */
    private fun switchView(toMap: Boolean) {
        if (toMap) {
            requireView().findViewById<RelativeLayout>(R.id.bottom_sheet_navigations)!!.visibility = View.GONE
            requireView().findViewById<TextIcon>(R.id.navigation_expand)!!.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.navigationView)!!.visibility = View.VISIBLE
            nestedMapFragment?.view?.visibility = View.VISIBLE
            mapVisible = true
        } else {
            requireView().findViewById<RelativeLayout>(R.id.bottom_sheet_navigations)!!.visibility = View.VISIBLE
            requireView().findViewById<TextIcon>(R.id.navigation_expand)!!.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.navigationView)!!.visibility = View.GONE
            nestedMapFragment?.view?.visibility = View.GONE
            mapVisible = false
        }
        renderPoint(currentPoint)
    }

    /**
     * Only base objects that are Bookmarkable are passed to BookmarkDAO.initBookmark; the entrance
     * is not in this list.
     */
    private fun initBookmarks(items: List<TourPoint>) {
        val dao = BookmarkDatabaseHelper.instance(context).daoHandler
        for (tp in items) {
            if (tp.baseObject is Bookmarkable) {
                BookmarkDAO.instance(dao).initBookmark(tp.baseObject as Bookmarkable?)
            }
        }
    }

    /**
     * The map receives the list with the entrance, so its marker indices match currentPoint.
     */
    private fun renderMapItems() {
        Log.d("TourMap", "onPause")
        nestedMapFragment?.renderItems(itemsWithEntrance)
    }

    /**
     * The adapter gets items and entrance separately, together with the map fragment.
     */
    private fun renderItems() {
        adapter?.setItemz(items, entrance, nestedMapFragment)
    }

    /**
     * Returns a tour only when both the key and the fair number are present; arguments themselves
     * must be non-null.
     */
    private fun getTourFromArguments(currentView: View): Tour? {
        val tourKey = arguments!!.getString("tour_key", null)
        if (tourKey != null) {

            val fairNumber = arguments!!.getString("tour_fair_number", null)

            if (fairNumber != null) {
                return TourDAO.getTourByFairNumber(currentView.context, tourKey, fairNumber)
            }

        }
        return null
    }

}
