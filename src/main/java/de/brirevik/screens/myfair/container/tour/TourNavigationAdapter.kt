/*
 * Shows a tour as a list whose first row holds the start point (the entrance or the user's
 * location) plus a collapsible list of visited points, and whose later rows each show one
 * unvisited point with the walk time to the next one. setItemz stores the points, the entrance and
 * the map fragment, then refresh splits the points into visited and unvisited, renumbers them and
 * redraws; context and the map fragment only exist once setItemz has run. Checkbox taps flip a
 * point's visited state through the bookmark DAO and refresh again. Location events and the
 * locate-me switch decide where the first walk time starts, and keep the map's user-location
 * marker in step.
 */
package de.brirevik.screens.myfair.container.tour

import android.content.Context
import android.location.Location
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.brirevik.IActivity
import de.brirevik.api.model.Bookmarkable
import de.brirevik.api.model.BookmarkableDomainObject
import de.brirevik.app.R
import de.brirevik.common.config.Config
import de.brirevik.data.bookmark.BookmarkDatabaseHelper
import de.brirevik.data.util.LocationUtil
import de.brirevik.extensions.inflate
import de.brirevik.myvenue.dao.BookmarkDAO
import de.brirevik.screens.myfair.container.tour.ui.TourNavigationItemMain
import de.brirevik.screens.myfair.container.tour.ui.TourNavigationItemVisited
import de.brirevik.screens.myfair.container.tour.ui.TourNavigationItemVisitedMain
import de.brirevik.screens.tour.TourPoint
import de.brirevik.util.GlideHelper
import de.brirevik.util.venuestate.VenueStateManager
import de.brirevik.util.venuestate.events.LocationEvent

class TourNavigationAdapter() : RecyclerView.Adapter<TourNavigationViewHolder>() {

    /**
     * Kept from the last bind of row 0 so the adapter-level refreshLocateMe can reach that row
     * between binds; null until row 0 has been bound.
     */
    var viewHolderVisited: TourNavigationAdapter.TourNavigationViewHolderVisited? = null

    /**
     * Full tour in order; visitedItems and unvisitedItems are derived from it and rebuilt by every
     * refresh.
     */
    private var items: MutableList<TourPoint> = mutableListOf()
    private var visitedItems: MutableList<TourPoint> = mutableListOf()
    private var unvisitedItems: MutableList<TourPoint> = mutableListOf()
    private var nestedMapFragment: NestedMapFragmentNavigation? = null
    private var entrance: TourPoint? = null
    private var context: Context? = null
    internal var activity: IActivity? = null

    /**
     * Whether the visited list in row 0 is expanded; toggled by ExpandClickListener.
     */
    var visitedVisible: Boolean = true

    /**
     * True when the first walk time is measured from the current location instead of the entrance.
     */
    private var locateMe = false

    internal var location: Location? = null

    // the first row holds the entrance and the visited points
    override fun getItemCount() = unvisitedItems.size + 1

    /**
     * Row 0 uses the visited layout and every other row the single-point layout;
     * onCreateViewHolder picks the layout from this value.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1


    /**
     * Row 0 always lands in the visited branch, so index is 0 there and the walk time is to
     * unvisitedItems[0]; later rows show unvisitedItems[index-1].
     */
    override fun onBindViewHolder(viewHolder: TourNavigationViewHolder, index: Int) {
        if (viewHolder is TourNavigationViewHolderVisited) {
            viewHolderVisited = viewHolder
            var laufzeit = 0
            if (index < unvisitedItems.size) {
                // In locate-me mode without a location fix yet, the walk time stays 0.
                if (!locateMe) {
                    laufzeit = nestedMapFragment?.getLaufzeit(entrance, unvisitedItems[index]) ?: 0
                } else if (location != null) {
                    laufzeit = nestedMapFragment?.getLaufzeit(location!!, unvisitedItems[index]) ?: 0
                }
            }
            viewHolder.bind(visitedItems, laufzeit)
        } else if (viewHolder is TourNavigationViewHolderUnvisited) {
            if (index > unvisitedItems.size || index <= 0) return
            var laufzeit = 0
            if (index < unvisitedItems.size) {
                // Walk time from this row's point to the next one; with three unvisited points,
                // row 1 shows point 0 and the time to point 1, while row 3 has no next point,
                // keeps 0 and is flagged as last.
                laufzeit = nestedMapFragment?.getLaufzeit(unvisitedItems[index-1], unvisitedItems[index]) ?: 0
            }

            viewHolder.bind(unvisitedItems[index-1], laufzeit, index==unvisitedItems.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TourNavigationViewHolder {
        val holder: TourNavigationViewHolder
        if (viewType == 0) {
            val inflatedView = parent.inflate(R.layout.item_tour_navigation_gap, false)
            holder = TourNavigationViewHolderVisited(inflatedView)
        } else {
            val inflatedView = parent.inflate(R.layout.item_tour_navigation, false)
            holder = TourNavigationViewHolderUnvisited(inflatedView)
        }

        return holder
    }

    inner class TourNavigationViewHolderVisited(v: View?) : TourNavigationViewHolder(v) {
        /**
         * Each lookup is forced non-null, so a layout lacking one of these ids throws when the
         * holder is created.
         */
        var expander : TourNavigationItemVisitedMain = (v?.findViewById(R.id.bottom_sheet_navigation_visited_expand) as TourNavigationItemVisitedMain?)!!
        var container : LinearLayout  = (v?.findViewById(R.id.bottom_sheet_navigation_container_visited) as LinearLayout?)!!
        var line : View = v?.findViewById(R.id.bottom_sheet_navigation_line_visited)!!
        val mainItem: TourNavigationItemMain = (v?.findViewById(R.id.bottom_sheet_navigation_main_item) as TourNavigationItemMain?)!!
        var line1: View = v?.findViewById(R.id.item_tour_navigation_line)!!
        var line2: View = v?.findViewById(R.id.item_tour_navigation_line2)!!
        var walkTime: TextView = (v?.findViewById(R.id.item_tour_navigation_labels) as TextView?)!!
        val circle: ImageView = (v?.findViewById(R.id.item_tour_navigation_circle) as ImageView?)!!

        fun bind(visitedItems: List<TourPoint>, laufzeit: Int) {
            container.visibility = if (visitedVisible) View.VISIBLE else View.GONE
            line.visibility = if (visitedVisible) View.VISIBLE else View.GONE
            expander.setExpanded(visitedVisible)
            expander.setOnClickListener ( ExpandClickListener (this))
            // Rebuilt from scratch on each bind so views from earlier binds don't pile up.
            container.removeAllViews()
            visitedItems.forEach {
                val tourItemVisited = TourNavigationItemVisited(context)
                tourItemVisited.setNumber(it.number)
                tourItemVisited.setText(it.headLine)
                // Changing the checkbox of a visited entry moves that point back to unvisited.
                tourItemVisited.setCheckBoxClickListener (CheckedChangeListener (this, it))
                container.addView(tourItemVisited)
            }
            mainItem.setHeadline(entrance?.headLine ?: "")
            mainItem.setSwitchListener (SwitchClickListener (this))
            // Applies the current locateMe state to the main item, since a rebind may reuse a view
            // showing the other mode.
            switchIntern()
            refreshLocateMe()
            walkTime.text = context?.getString(R.string.tour_detail_walk_minutes, laufzeit.toString()) ?: ""
            // With no unvisited points there is nothing to walk to, so the connector, walk time
            // and circle are hidden.
            val visibility = if (unvisitedItems.size == 0) View.GONE else View.VISIBLE
            line1.visibility = visibility
            line2.visibility = visibility
            walkTime.visibility = visibility
            circle.visibility = visibility
        }

        fun refreshLocateMe() {
            // The locate-me control is shown only when switching would be permitted.
            mainItem.setShowLocateMe(switchAllowed(itemView, location))
        }

        private fun switchIntern() {
            if (locateMe) {
                mainItem.switchToLocateMe()
            } else {
                mainItem.switchToEntrance()
            }
        }

        internal fun switchIfAllowed(v: View?) {
            if (switchAllowed(v, location)) {
                locateMe = !locateMe
                switchIntern()
                // refresh rebinds every row and turns the map's user-location marker on or off to
                // match the new mode.
                refresh()
            }
        }

        private fun switchAllowed(v: View?, currentLocation: Location?): Boolean {
            // Once in locate-me mode, switching back to the entrance is always allowed, even
            // without a location.
            if (locateMe) {
                return true
            }
            if (v == null) {
                return false
            }
            var location = currentLocation
            // Without a passed location, falls back to the location VenueStateManager reports.
            if (location == null && context != null) {
                location = VenueStateManager.instance(context).getCurrentLocation(false)
            }
            if (location == null) {
                return false
            }

            val config = Config.instance(v.context)
            val settings = config.getSettings()

            val distance = LocationUtil.getDistance(settings.venueLocation, location)
            // Allowed only when the location is closer than 2000 to the configured venue location,
            // as measured by LocationUtil.getDistance.
            return distance < 2000
        }

    }

    inner class TourNavigationViewHolderUnvisited(v: View?) : TourNavigationViewHolder(v) {
        var number: TextView = (v?.findViewById(R.id.item_tour_navigation_number) as TextView?)!!
        var text: TextView = (v?.findViewById( R.id.item_tour_navigation_text) as TextView?)!!
        var icon: ImageView = (v?.findViewById( R.id.item_tour_navigation_icon) as ImageView?)!!
        var checkBox: CheckBox = (v?.findViewById(R.id.item_tour_navigation_checked) as CheckBox?)!!
        var line1: View = v?.findViewById(R.id.item_tour_navigation_line)!!
        var line2: View = v?.findViewById(R.id.item_tour_navigation_line2)!!
        var walkTime: TextView = (v?.findViewById(R.id.item_tour_navigation_labels) as TextView?)!!
        val circle: ImageView = (v?.findViewById(R.id.item_tour_navigation_circle) as ImageView?)!!



        fun bind(tp: TourPoint, laufzeit: Int, last: Boolean) {
            number.text = tp.number.toString()
            text.text = (tp.headLine)
            walkTime.text = context?.getString(R.string.tour_detail_walk_minutes, laufzeit.toString()) ?: ""
            GlideHelper.loadExhibitorLogoFromCacheOrOnline(context, icon, tp.logo, tp.showLogoItem)
            checkBox.setOnClickListener( UnvisitedClickListener (this, tp) )
            // Reset after the click listener is set, because a recycled row may still show a tick
            // from another point; a click listener does not fire on this programmatic change.
            checkBox.isChecked = false
            // The last row has no next point, so its connector and walk time are hidden.
            val visibility = if (last) View.GONE else View.VISIBLE
            line1.visibility = visibility
            line2.visibility = visibility
            walkTime.visibility = visibility
            circle.visibility = visibility
        }
    }

    /**
     * Copies the list; context and activity both come from the fragment, so a null fragment leaves
     * them null and the walk-time labels stay empty.
     */
    fun setItemz(tourPoints: List<TourPoint>, entrance: TourPoint?, nestedMapFragment: NestedMapFragmentNavigation?) {
        this.items = tourPoints.toMutableList()
        this.nestedMapFragment = nestedMapFragment
        this.context = nestedMapFragment?.context
        this.entrance = entrance
        // The cast throws ClassCastException if the parent fragment's activity is not an
        // IActivity.
        activity = nestedMapFragment?.getParentFragment()?.getActivity() as IActivity?

        refresh()
    }

    fun onEvent(locEvent: LocationEvent) {
        // The first location fix, and each fix while the tour starts from my location, triggers a
        // full refresh (the walk times); other fixes just update the map and the locate-me button.
        val first = location == null
        location = locEvent.location
        nestedMapFragment?.updateLocation(location)
        if (first || locateMe) {
            refresh(locEvent.location)
        }
        // Runs for every fix, since a new location can move the user into or out of range for the
        // switch.
        refreshLocateMe()
    }

    fun refreshLocateMe() {
        viewHolderVisited?.refreshLocateMe()
    }

    private fun refresh() {
        refresh(null)
    }

    private fun refresh(location: Location?) {
        visitedItems.clear()
        unvisitedItems.clear()
        items.forEachIndexed { index, it ->
            it.number = index + 1
            if (it.getVisited()) {
                visitedItems.add(it)
            } else {
                unvisitedItems.add(it)
            }
        }
        notifyDataSetChanged()

        // A passed location wins; otherwise the stored location is reloaded from
        // VenueStateManager, which can overwrite the field with null.
        if (location != null) {
            this.location = location
        } else {
            if (context != null) {
                this.location = VenueStateManager.instance(context).getCurrentLocation(false)
            }
        }
        if (locateMe) {
            // The map is told the user's location together with the first tour point.
            nestedMapFragment?.activateUserLocation(this.location, items.firstOrNull())
        } else {
            nestedMapFragment?.deactivateUserLocation()
        }
        refreshLocateMe()

    }

    internal inner class UnvisitedClickListener(val parent: TourNavigationAdapter.TourNavigationViewHolderUnvisited, val tp: TourPoint) : View.OnClickListener {

        override fun onClick(buttonView: View) {
            // Ticking an unvisited point marks it visited.
            setVisitedAndRender(tp.number - 1, true)
        }
    }

    internal inner class ExpandClickListener(val parent: TourNavigationAdapter.TourNavigationViewHolderVisited) : View.OnClickListener {
        override fun onClick(v: View?) {
            visitedVisible = !visitedVisible
            // The rebind of row 0 triggered by refresh applies the new expanded state to the
            // container, line and expander.
            refresh()
        }

    }

    internal inner class SwitchClickListener(val parent: TourNavigationAdapter.TourNavigationViewHolderVisited) : View.OnClickListener {
        override fun onClick(v: View?) {
            parent.switchIfAllowed(v)
        }

    }

    internal inner class CheckedChangeListener(val parent: TourNavigationAdapter.TourNavigationViewHolderVisited, val tp: TourPoint) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Any check change marks the point unvisited, whatever isChecked says.
            setVisitedAndRender(tp.number - 1, false)
        }

    }

    /**
     * tpIndex is a position in items; null does nothing.
     */
    internal fun setVisitedAndRender(tpIndex: Int?, visited: Boolean) {
        if (tpIndex == null) {
            return
        }
        val tp = items[tpIndex]
        val helper = BookmarkDatabaseHelper.instance(context)
        val daoHandler = helper.getDaoHandler()
        // The DAO toggles the state rather than setting it, so it is only called when the state
        // differs; otherwise it would flip the point the wrong way.
        if (tp.getVisited() != visited) {
            val bookmark = BookmarkDAO.instance(daoHandler).toggleVisitedSetVisitedInstantly(
                    tp.baseObject as Bookmarkable?)

            // A returned domain object replaces baseObject so getVisited reads the new state; any
            // other result leaves the old object in place.
            if (bookmark is BookmarkableDomainObject) {
                tp.baseObject = bookmark
            }
        }

        // Refreshes even when nothing changed, which re-splits the lists and rebinds, for instance
        // clearing a tick left on a point that was already visited.
        refresh()
    }
}
