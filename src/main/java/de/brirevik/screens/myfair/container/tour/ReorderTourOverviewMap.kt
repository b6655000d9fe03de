package de.brirevik.screens.myfair.container.tour

import com.prisaza.dm.android.mapsdk.HDMVec3
import de.brirevik.api.model.BookmarkableDomainObject
import de.brirevik.datahub.model.Poi

/**
 * The tour editor's overview map: the route from the entrance through the points, the shortest
 * visiting order and the route's length, over the map's routing. Tells its listener once the map
 * and the routing are ready; before that it draws nothing and measures 0.
 */
class ReorderTourOverviewMap : TourMapFragment() {
    interface MapListener {
        fun isLoaded()
    }

    private var listener: MapListener? = null

    fun setMapListener(mapListener: MapListener) {
        listener = mapListener
    }

    override fun onMapReady() {
        listener?.isLoaded()
    }

    private fun stops(entrance: Poi, bookmarks: List<BookmarkableDomainObject>): List<HDMVec3?> =
            (listOf<Any>(entrance) + bookmarks).map { tourPosition(mapView, context, it) }

    fun showRoute(entrance: Poi, bookmarks: List<BookmarkableDomainObject>) {
        if (ready) drawTour(mapView ?: return, stops(entrance, bookmarks), pins, lines)
    }

    /** The points in the shortest walking order from the entrance; points without a place go last. */
    fun calculateShortestRoute(entrance: Poi, bookmarks: List<BookmarkableDomainObject>): List<BookmarkableDomainObject>? {
        val map = mapView ?: return null
        val start = tourPosition(map, context, entrance)
        if (!ready || start == null) return null
        return shortestOrder(map, start, bookmarks) { tourPosition(map, context, it) }
    }

    /** The route's length in metres from the entrance through the points in their order. */
    fun calculateRouteLength(entrance: Poi, bookmarks: List<BookmarkableDomainObject>): Double {
        if (!ready) return 0.0
        val stops = stops(entrance, bookmarks).filterNotNull()
        return stops.zipWithNext { a, b -> mapView!!.CalculateRouteBetweenPoints(a, b).length }.sum()
    }
}
