package de.brirevik.screens.myfair.container.tour

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prisaza.dm.android.mapsdk.Annotation
import com.prisaza.dm.android.mapsdk.HDMVec3
import com.prisaza.dm.android.mapsdk.MapView
import de.brirevik.app.R
import de.brirevik.async.TourBookmarkResult
import de.brirevik.data.database.DmagOrmLiteSqliteHelper
import de.brirevik.datahub.dao.ExhibitorDAO
import de.brirevik.datahub.dao.PoiAreaMappingDAO
import de.brirevik.datahub.model.Event
import de.brirevik.datahub.model.Exhibitor
import de.brirevik.datahub.model.Poi
import de.brirevik.datahub.model.Product
import de.brirevik.events.map.TourNavigationMapReadyMapEvent
import de.brirevik.map.HDMHelper
import de.brirevik.screens.tour.TourPoint
import de.greenrobot.event.EventBus

/** The map feature of a tour stop (entrance, exhibitor, event or product), or null when it has none. */
internal fun tourFeatureId(context: Context, item: Any?): Long? {
    val dao = DmagOrmLiteSqliteHelper.instance(context).daoHandler
    val booth = { boothId: String? -> boothId?.let { PoiAreaMappingDAO.instance(dao).getBooth(it) }?.geo_id }
    return when (item) {
        is Poi -> item.geoID
        is Event -> item.geoID
        is Exhibitor -> booth(item.boothID)
        is Product -> booth(item.exhibitorId?.let { ExhibitorDAO.instance(dao).getExhibitor(it) }?.boothID)
        else -> null
    }
}

/** Where a tour stop is on the map, or null. */
internal fun tourPosition(mapView: MapView?, context: Context?, item: Any?): HDMVec3? {
    if (mapView == null || context == null) return null
    return tourFeatureId(context, item)?.let { mapView.getFeature(it) }?.center
}

/** Walking minutes along the map's routing between two positions. */
internal fun walkingMinutes(mapView: MapView?, from: HDMVec3?, to: HDMVec3?): Int {
    if (mapView == null || from == null || to == null) return 0
    return HDMHelper.convertLengthToWalkingTimeInMinutes(mapView.CalculateRouteBetweenPoints(from, to).length.toInt())
}

/**
 * Replaces the drawn tour (pins and lines) by numbered pins, "START" for the first stop, and the
 * route along the map's routing from stop to stop; stops without a position are left out.
 */
internal fun drawTour(map: MapView, stops: List<HDMVec3?>, pins: MutableList<Annotation>, lines: MutableList<Long>) {
    pins.forEach { map.removeAnnotation(it) }
    lines.forEach { map.removeFeature(it) }
    pins.clear()
    lines.clear()
    var last: HDMVec3? = null
    stops.forEachIndexed { i, at ->
        if (at == null) return@forEachIndexed
        val label = TextView(map.context)
        label.text = if (i == 0) "START" else i.toString()
        label.contentDescription = "tour_point"
        label.setBackgroundResource(R.drawable.circle_active)
        val pin = Annotation(at.x, at.y, at.z)
        pin.setCustomView(label)
        map.addAnnotation(pin)
        pins.add(pin)
        last?.let { from -> map.CalculateRouteBetweenPoints(from, at).mapRouteInfo?.let { lines.addAll(map.drawRoute(it)) } }
        last = at
    }
}

/**
 * The items in the shortest walking order from start over the map's routing; items without a
 * position go last. Null when the routing gives no order for them.
 */
internal fun <T> shortestOrder(map: MapView, start: HDMVec3, items: List<T>, position: (T) -> HDMVec3?): List<T>? {
    val placed = items.filter { position(it) != null }
    val order = map.CalculateTourBetweenPoints(listOf(start) + placed.map { position(it)!! })
    if (order.size != placed.size + 1) return null
    return order.drop(1).map { placed[it - 1] } + items.filter { it !in placed }
}

/**
 * A map of the tour screens: a map view that loads the venue on the first resume and calls
 * onMapReady once its routing is ready too; it keeps the drawn tour's pins and lines.
 */
abstract class TourMapFragment : Fragment() {
    var mapView: MapView? = null
        private set
    protected var ready = false
        private set
    private var loading = false
    protected val pins = mutableListOf<Annotation>()
    protected val lines = mutableListOf<Long>()

    protected abstract fun onMapReady()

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
        ready = true
        view.set3DMode(false, false)
        onMapReady()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView?.onDestroy()
        mapView = null
        ready = false
        loading = false
        pins.clear()
        lines.clear()
    }
}

/**
 * The tour map: shows the numbered stops and the route through them, moves to a stop, shows the
 * user's location. Posts TourNavigationMapReadyMapEvent once the map and its routing are ready, and
 * again on each resume after that.
 */
class NestedMapFragmentNavigation : TourMapFragment() {
    private var parent: Fragment? = null
    private var locateMe = false

    fun setParentFragment(fragment: Fragment) {
        parent = fragment
    }

    override fun onResume() {
        super.onResume()
        if (ready) EventBus.getDefault().post(TourNavigationMapReadyMapEvent())
    }

    override fun onMapReady() {
        EventBus.getDefault().post(TourNavigationMapReadyMapEvent())
    }

    private fun position(tp: TourPoint?): HDMVec3? = tourPosition(mapView, context, tp?.baseObject ?: tp?.entranceObject)

    /** Puts the points after the first (the entrance) into the shortest walking order, in place. */
    fun calculateShortestRoute(result: TourBookmarkResult) {
        val map = mapView ?: return
        val start = position(result.entrance) ?: return
        val sorted = shortestOrder(map, start, result.tourPoints) { position(it) } ?: return
        result.tourPoints.clear()
        result.tourPoints.addAll(sorted)
    }

    fun moveToPoint(index: Int, points: List<TourPoint>) {
        val map = mapView ?: return
        val id = tourFeatureId(context ?: return, points.getOrNull(index)?.let { it.baseObject ?: it.entranceObject }) ?: return
        HDMHelper.getLevelForFeature(map, id)?.let { map.setLevel(it) }
        map.moveToFeature(id, true)
    }

    /** Numbered pins ("START" for the entrance at index 0) and the route through the points. */
    fun renderItems(points: List<TourPoint>) {
        drawTour(mapView ?: return, points.map { position(it) }, pins, lines)
    }

    fun getLaufzeit(from: TourPoint?, to: TourPoint): Int = walkingMinutes(mapView, position(from), position(to))

    fun getLaufzeit(from: Location, to: TourPoint): Int = walkingMinutes(mapView, HDMHelper.createVec3(from), position(to))

    fun updateLocation(location: Location?) {
        val map = mapView ?: return
        location ?: return
        map.setUserLocation(location)
        if (locateMe) map.moveToPosition(location.longitude, location.latitude, 0.0, true)
    }

    fun activateUserLocation(location: Location?, tourPoint: TourPoint?) {
        locateMe = true
        mapView?.showUserLocation(true)
        updateLocation(location)
    }

    fun deactivateUserLocation() {
        locateMe = false
        mapView?.showUserLocation(false)
    }
}
