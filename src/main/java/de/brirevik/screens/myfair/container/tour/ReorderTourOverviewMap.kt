package de.brirevik.screens.myfair.container.tour

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prisaza.dm.android.mapsdk.Annotation
import com.prisaza.dm.android.mapsdk.HDMVec3
import com.prisaza.dm.android.mapsdk.MapView
import de.brirevik.api.model.BookmarkableDomainObject
import de.brirevik.app.R
import de.brirevik.datahub.model.Poi

/**
 * The tour editor's overview map: the route from the entrance through the points, the shortest
 * visiting order and the route's length, over the map's routing. Tells its listener once the map
 * and the routing are ready; before that it draws nothing and measures 0.
 */
class ReorderTourOverviewMap : Fragment() {
    interface MapListener {
        fun isLoaded()
    }

    private var listener: MapListener? = null
    private var mapView: MapView? = null
    private var loading = false
    private var loaded = false
    private val pins = mutableListOf<Annotation>()
    private val lines = mutableListOf<Long>()

    fun setMapListener(mapListener: MapListener) {
        listener = mapListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val map = MapView(inflater.context)
        map.id = R.id.map_view
        mapView = map
        return map
    }

    override fun onResume() {
        super.onResume()
        val map = mapView ?: return
        map.onResume()
        if (!loading) {
            loading = true
            map.loadAsync { view -> waitForRouting(view) }
        }
    }

    private fun waitForRouting(view: MapView) {
        if (view != mapView) return
        view.checkIfRoutingReady()
        if (!view.isRouterInitialized) {
            Handler().postDelayed({ waitForRouting(view) }, 50)
            return
        }
        loaded = true
        view.set3DMode(false, false)
        listener?.isLoaded()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView?.onDestroy()
        mapView = null
        loading = false
        loaded = false
        pins.clear()
        lines.clear()
    }

    private fun stops(entrance: Poi, bookmarks: List<BookmarkableDomainObject>): List<HDMVec3?> =
            (listOf<Any>(entrance) + bookmarks).map { tourPosition(mapView, context, it) }

    fun showRoute(entrance: Poi, bookmarks: List<BookmarkableDomainObject>) {
        if (loaded) drawTour(mapView ?: return, stops(entrance, bookmarks), pins, lines)
    }

    /** The points in the shortest walking order from the entrance; points without a place go last. */
    fun calculateShortestRoute(entrance: Poi, bookmarks: List<BookmarkableDomainObject>): List<BookmarkableDomainObject>? {
        val map = mapView ?: return null
        val start = tourPosition(map, context, entrance)
        if (!loaded || start == null) return null
        val placed = bookmarks.filter { tourPosition(map, context, it) != null }
        val order = map.CalculateTourBetweenPoints(listOf(start) + placed.map { tourPosition(map, context, it)!! })
        if (order.size != placed.size + 1) return null
        return order.drop(1).map { placed[it - 1] } + bookmarks.filter { it !in placed }
    }

    /** The route's length in metres from the entrance through the points in their order. */
    fun calculateRouteLength(entrance: Poi, bookmarks: List<BookmarkableDomainObject>): Double {
        if (!loaded) return 0.0
        val stops = stops(entrance, bookmarks).filterNotNull()
        return stops.zipWithNext { a, b -> mapView!!.CalculateRouteBetweenPoints(a, b).length }.sum()
    }
}
