/*
 * Shows a tour's points as a reorderable list beneath a map and keeps both in step as a wizard
 * step. The points live in TourDAO's cached tour fields: dragging list rows swaps entries there,
 * and each reload or finished drag redraws the route on the child map and refreshes the
 * walking-time text. A shortest-route reorder can be triggered from the menu, on selection, or
 * from outside, and waits for the map to report it has loaded. A touchable handle moves the
 * boundary between map and list. onViewCreated must run first, since it creates the map fragment
 * and the list adapter that the later calls use.
 */
package de.brirevik.screens.myfair.container.tour

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.stepstone.stepper.Step
import com.stepstone.stepper.VerificationError

import de.brirevik.api.model.BookmarkableDomainObject
import de.brirevik.app.R
import de.brirevik.bookmark.TourDAO
import de.brirevik.datahub.model.Event
import de.brirevik.datahub.model.Exhibitor
import de.brirevik.datahub.model.Product
import de.brirevik.screens.base.BaseKotlinFragment
import de.brirevik.ui.HtmlTextView
import de.brirevik.util.list.ItemTouchHelperAdapter
import de.brirevik.util.list.ItemTouchHelperViewHolder
import de.brirevik.util.list.OnDragListener
import de.brirevik.util.list.SimpleItemTouchHelperCallback

class ReorderTourPointsFragment : BaseKotlinFragment(), Step, View.OnTouchListener, OnDragListener, EditTourFragment.MenuListener {

    /**
     * Row drag icons call this on ACTION_DOWN, so the drag starts from the handle rather than
     * after a long press.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        itemTouchHelper.startDrag(viewHolder!!)
    }

    /**
     * Redraws the route from the cached order that onItemMove has already swapped.
     */
    override fun onEndDrag(viewHolder: RecyclerView.ViewHolder?) {
        mapFragment.showRoute(TourDAO.cachedTourEntrance, TourDAO.cachedTourBookmarks)
    }

    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Finger rawY at ACTION_DOWN, the reference for how much the list window grows or shrinks.
     */
    private var eventStartY = 0f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateLayout(inflater, container, R.layout.reorder_tour_points_fragment)
    }

    /**
     * The shortest-route sort replaces the user's manual order, so it runs only after the user
     * confirms in the dialog.
     */
    override fun onOptionsItemSelected(menuId: Int) {
        when(menuId){
            R.id.action_shortest_route -> {
                AlertDialog.Builder(context!!)
                        .setTitle(R.string.tour_order_tsp_alert_title)
                        .setMessage(R.string.tour_order_tsp_alert_msg)
                        .setPositiveButton(R.string.tour_order_tsp_alert_btn_sort,
                                { dialog: DialogInterface?, which: Int -> reloadValues(true) })
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            }
        }
    }

    /**
     * Wires the resize handle, sets the initial split once sizes are known, then creates the map
     * and list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<RelativeLayout>(R.id.dragHandle)!!.setOnTouchListener(this)

        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs once: the listener removes itself so later layout passes don't reset a
                // split the user has dragged.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Initial split: map takes a quarter, the list the rest
                val sortViewHeight = this@ReorderTourPointsFragment.view!!.findViewById<RelativeLayout>(R.id.sortContentView)!!.height
                // Integer division: a 1000 px container gives a 250 px map and a 750 px list
                // window placed at y = 250.
                val mapHeight = sortViewHeight / 4
                val resizeableWindowHeight =  (sortViewHeight / 4) * 3
                this@ReorderTourPointsFragment.view!!.findViewById<FrameLayout>(R.id.mapView)!!.layoutParams.height = mapHeight
                this@ReorderTourPointsFragment.view!!.findViewById<FrameLayout>(R.id.mapView)!!.y = 0f
                this@ReorderTourPointsFragment.view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.layoutParams.height = resizeableWindowHeight
                this@ReorderTourPointsFragment.view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.y = mapHeight.toFloat()
                this@ReorderTourPointsFragment.view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.requestLayout()
                this@ReorderTourPointsFragment.view!!.findViewById<FrameLayout>(R.id.mapView)!!.requestLayout()
            }
        })

        loadMap()
        loadReorderList()

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Offset between the list window's top and the finger at ACTION_DOWN, so the window keeps the
     * same position relative to the finger while dragging.
     */
    private var dragStartPoint = 0f
    private var dragStartHeight = 0
    private var mapStartHeight = 0

    /**
     * Copy of the previous handled event, used on ACTION_UP to tell a tap from a drag.
     */
    private var lastMotionEvent: MotionEvent? = null

    /**
     * Handles touches on the resize handle; actions other than down, move and up return false, are
     * not consumed and leave the stored last event unchanged.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
                // Example: window at y = 250 touched at rawY = 300 gives -50; moving the finger to
                // 200 then places the window at 150.
                dragStartPoint = view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.y - event.rawY
                dragStartHeight = view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.height
                mapStartHeight = view!!.findViewById<FrameLayout>(R.id.mapView)!!.height
                eventStartY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                resizeViews(event)
            }
            // Only when the previous event was ACTION_DOWN, with no move in between, is the touch
            // treated as a click.
            MotionEvent.ACTION_UP -> {
                lastMotionEvent?.let {
                    if(it.action == MotionEvent.ACTION_DOWN){
                        v?.performClick()
                    }
                }

                lastMotionEvent?.let {
                    if(it.action == MotionEvent.ACTION_MOVE){

                    }
                }

                resizeViews(event)

                dragStartPoint = 0f
            }
            else -> {
                return false
            }
        }
        // A copy, kept for the next event to see: the system reuses the event object. The last
        // copy goes back to the pool.
        lastMotionEvent?.recycle()
        lastMotionEvent = MotionEvent.obtain(event)

        return true
    }

    /**
     * Only a flag that is exactly true triggers the sort; false or null leaves the current order.
     */
    fun reloadValuesIfNecessary(){
       if(TourDAO.cachedTourCalculateShortest == true) {
           reloadValues(true)
       }
    }

    /**
     * Set by the map listener; reloadValues waits for it before a shortest-route sort, and drag
     * redraws are skipped until it is set.
     */
    private var isMapLoaded = false

    /**
     * Applies the finger position to the split in one of three cases, keeping the handle inside
     * the container.
     */
    private fun resizeViews(event: MotionEvent){
        val newY = dragStartPoint + event.rawY
        // Moving the finger up by 100 px from eventStartY adds 100 px to the list window's
        // starting height.
        val newResizeWindowHeight = dragStartHeight + (eventStartY - event.rawY).toInt()

        val handleBottom = newY + view!!.findViewById<RelativeLayout>(R.id.dragHandle)!!.height

        // Handle would leave the bottom: the window shrinks to just the handle and the map fills
        // everything above it.
        if(handleBottom >= view!!.findViewById<RelativeLayout>(R.id.sortContentView)!!.height){
            val maxHeight = view!!.findViewById<RelativeLayout>(R.id.sortContentView)!!.height
            val mapHeight = maxHeight - view!!.findViewById<RelativeLayout>(R.id.dragHandle)!!.height

            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.y = mapHeight.toFloat()
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.layoutParams.height = view!!.findViewById<RelativeLayout>(R.id.dragHandle)!!.height
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.requestLayout()

            view!!.findViewById<FrameLayout>(R.id.mapView)!!.layoutParams.height = mapHeight
            view!!.findViewById<FrameLayout>(R.id.mapView)!!.y = 0f
            view!!.findViewById<FrameLayout>(R.id.mapView)!!.requestLayout()
        }

        else if(newY <= 0){
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.y = 0f
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.layoutParams.height = view!!.findViewById<RelativeLayout>(R.id.sortContentView)!!.height
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.requestLayout()

            view!!.findViewById<FrameLayout>(R.id.mapView)!!.layoutParams.height = 0
            view!!.findViewById<FrameLayout>(R.id.mapView)!!.y = 0f
            view!!.findViewById<FrameLayout>(R.id.mapView)!!.requestLayout()
        }
        else {
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.y = newY
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.layoutParams.height = newResizeWindowHeight
            view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.requestLayout()

            // The map gets whatever height the list window leaves in the container.
            val mapHeight = view!!.findViewById<RelativeLayout>(R.id.sortContentView)!!.height - view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.height
            view!!.findViewById<FrameLayout>(R.id.mapView)!!.layoutParams.height = mapHeight
            view!!.findViewById<FrameLayout>(R.id.mapView)!!.y = 0f
            view!!.findViewById<FrameLayout>(R.id.mapView)!!.requestLayout()
        }
    }

    /**
     * Puts the window below the map, then reloads; a shortest-route sort runs only when the cached
     * tour name is null or empty.
     */
    override fun onSelected() {
        setViews()

        val name = TourDAO.cachedTourName
        reloadValues(TextUtils.isEmpty(name))

    }

    /**
     * Returning null reports no verification error, so the stepper never blocks leaving this step.
     */
    override fun verifyStep(): VerificationError? {
        return null
    }

    override fun onError(error: VerificationError) {

    }

    private lateinit var mapFragment: ReorderTourOverviewMap

    /**
     * Its listener marks the map loaded; reloadValues may later replace this listener with one
     * that also retries the reload.
     */
    private fun loadMap(){
        mapFragment = ReorderTourOverviewMap()
        mapFragment.setMapListener(object : ReorderTourOverviewMap.MapListener{
            override fun isLoaded() {
                isMapLoaded = true
            }
        })
        val mapTransaction = childFragmentManager.beginTransaction().add(de.brirevik.ligna19.R.id.mapView, mapFragment)
        mapTransaction.commit()
    }

    /**
     * Places the list window directly below the map's current height.
     */
    private fun setViews(){
        view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.y = view!!.findViewById<FrameLayout>(R.id.mapView)!!.height.toFloat()
        view!!.findViewById<RelativeLayout>(R.id.resizeableWindow)!!.invalidate()

        view!!.findViewById<FrameLayout>(R.id.mapView)!!.invalidate()
    }

    /**
     * If a sort is wanted but the map isn't loaded, it defers by installing a listener that sets
     * isMapLoaded and calls itself again once loading ends. Otherwise it sorts when asked and when
     * there are points, then redraws the route, the time text and the list; with no sort requested
     * this runs even before the map is loaded.
     */
    private fun reloadValues(activeShortestRouteCalc: Boolean = true){
        if(!isMapLoaded && activeShortestRouteCalc){
            mapFragment.setMapListener(object : ReorderTourOverviewMap.MapListener {
                override fun isLoaded() {
                    isMapLoaded = true
                    reloadValues(activeShortestRouteCalc)
                }
            })
        }
        else {
            if (!TourDAO.cachedTourBookmarks.isEmpty() && activeShortestRouteCalc) {
                val newList = mapFragment.calculateShortestRoute(TourDAO.cachedTourEntrance, TourDAO.cachedTourBookmarks)
                // A null result from the map leaves the cached order unchanged.
                newList?.let {
                    TourDAO.updateCachedTourPoints(it.toTypedArray())
                }
            }
            mapFragment.showRoute(TourDAO.cachedTourEntrance, TourDAO.cachedTourBookmarks)

            showRouteLength()

            val reorderList = view!!.findViewById<RecyclerView>(R.id.reorderList)!!
            reorderList.adapter!!.notifyDataSetChanged()
        }
    }

    private fun loadReorderList(){
        view!!.findViewById<RecyclerView>(R.id.reorderList)!!.adapter = ListAdapter()
        view!!.findViewById<RecyclerView>(R.id.reorderList)!!.layoutManager = LinearLayoutManager(context)

        // The adapter receives the helper's move events and applies them through onItemMove.
        val callback = SimpleItemTouchHelperCallback(view!!.findViewById<RecyclerView>(R.id.reorderList)!!.adapter as ListAdapter)
        callback.setCallbackListener(object : SimpleItemTouchHelperCallback.CallbackListener {
            override fun onClearView() {
                // Redraw the route once a drag has finished
                if (isMapLoaded) {
                    mapFragment.showRoute(TourDAO.cachedTourEntrance, TourDAO.cachedTourBookmarks)
                    showRouteLength()
                }
            }
        })
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.reorderList))
    }

    /**
     * Example: a distance of 6000 gives 6000 / 1000 / 4.0 * 60 = 90 minutes, shown as "1 H, 30
     * min"; 1500 gives 22 after truncation, shown as "22 min".
     */
    fun showRouteLength() {
        val distance = mapFragment.calculateRouteLength(TourDAO.cachedTourEntrance, TourDAO.cachedTourBookmarks)
        // Assuming walking speed is approximately 4 km/h
        var minutes = (distance / 1000 / 4.0 * 60).toInt()
        val hours = minutes / 60
        if (hours > 0) {
            minutes %= 60
            view!!.findViewById<TextView>(R.id.routeLengthText)!!.text = "$hours H, $minutes min"
        } else {
            view!!.findViewById<TextView>(R.id.routeLengthText)!!.text = "$minutes min"
        }
    }

    /**
     * Adapter over TourDAO.cachedTourBookmarks; row positions are indexes into that list.
     */
    inner class ListAdapter : RecyclerView.Adapter<ViewHolder>(), ItemTouchHelperAdapter{
        /**
         * Each step of a drag swaps the two cached entries and moves the row, so the cached order
         * always matches what is shown.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            TourDAO.swapCachedTourPoints(fromPosition, toPosition)

            notifyItemMoved(fromPosition, toPosition)
            // Both rows are rebound so their numbers show their new positions; the payload keeps
            // the dragged row's holder.
            notifyItemChanged(fromPosition, "number")
            notifyItemChanged(toPosition, "number")

            return true
        }

        override fun onItemDismiss(position: Int) {

        }

        /**
         * Bookmarks that are not an Exhibitor, Event or Product are shown with empty text.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val bookmark = TourDAO.cachedTourBookmarks[position]

            var text = ""
            when(bookmark){
                is Exhibitor -> text = bookmark.name
                is Event -> text = bookmark.name
                is Product -> text = bookmark.name
            }

            viewHolder.setOnDragListener(this@ReorderTourPointsFragment)
            viewHolder.setItemValues(text, position)
        }

        override fun getItemCount(): Int {
            return TourDAO.cachedTourBookmarks.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent)
        }
    }

    /**
     * One tour point row with a position number, its name and a drag icon; selection while
     * dragging is shown by a light gray background.
     */
    class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_reorder_item, parent, false)), ItemTouchHelperViewHolder{
        private var touchEvent : MotionEvent? = null

        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            // Color 0 is fully transparent, which removes the drag highlight.
            itemView.setBackgroundColor(0)
        }

        fun setItemValues(text: String, position: Int){
            // Positions start at 0, so the first row reads 1.
            itemView.findViewById<TextView>(R.id.circleNumberText)!!.text = (position +1).toString()
            itemView.findViewById<HtmlTextView>(R.id.itemTextView)!!.text = text
        }

        fun setOnDragListener(listener: OnDragListener){
            // The listener returns false, so the touch is not consumed and normal touch handling
            // continues.
            itemView.findViewById<RelativeLayout>(R.id.dragIcon)!!.setOnTouchListener(object  : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    touchEvent = event
                    when(event!!.action){
                        MotionEvent.ACTION_DOWN -> listener.onStartDrag(this@ViewHolder)
                    }
                    return false
                }
            })
        }
    }
}
