/*
 * Each start and each stop increments the run counter. A posted result is delivered only if no
 * later start or stop has happened since, so stale loads are dropped silently.
 */
package de.brirevik.async

import android.content.Context
import android.os.Handler
import android.os.Looper
import de.brirevik.bookmark.Tour
import de.brirevik.data.database.DmagOrmLiteSqliteHelper
import de.brirevik.datahub.dao.EventDAO
import de.brirevik.datahub.dao.ExhibitorDAO
import de.brirevik.datahub.dao.PoiDAO
import de.brirevik.screens.tour.TourPoint

/**
 * Loads a tour's points from the content in the background: each stored position's exhibitor
 * or event (positions that match neither are dropped) and the tour's entrance. The listener
 * is called on the main thread unless stop() came first.
 */
class TourBookmarkAsyncManager {

    interface OnLoadFinishedListener {
        fun onLoadFinished(tourPoints: TourBookmarkResult?)
    }

    @Volatile
    private var run = 0
    var isRunning = false
        private set

    fun start(context: Context?, tour: Tour?, listener: OnLoadFinishedListener) {
        // A null context or tour returns without starting, so isRunning is left unchanged and the
        // listener is never called.
        context ?: return
        tour ?: return
        val app = context.applicationContext
        val mine = ++run
        isRunning = true
        Thread {
            val result = load(app, tour)
            Handler(Looper.getMainLooper()).post {
                // For example, start sets run to 1, and a second start sets it to 2. The first
                // thread's post then sees 1 != 2 and is dropped.
                if (mine == run) {
                    isRunning = false
                    listener.onLoadFinished(result)
                }
            }
        }.start()
    }

    fun stop() {
        run++
        isRunning = false
    }

    private fun load(context: Context, tour: Tour): TourBookmarkResult {
        val dao = DmagOrmLiteSqliteHelper.instance(context).daoHandler
        val points = mutableListOf<TourPoint>()
        tour.positions?.forEach { pos ->
            val point = when (pos?.type) {
                "com.prisaza.dm.dmvenue.domain.Talk" -> EventDAO.instance(dao).getEventByLegacyId(pos.legacyId)?.let { TourPoint(it, context) }
                "com.prisaza.dm.dmvenue.domain.Exhibitor" -> ExhibitorDAO.instance(dao).getExhibitorByLegacyId(pos.legacyId)?.let { TourPoint(it, context) }
                else -> null
            }
            if (point != null) points.add(point)
        }
        // When no entrance is found for tour.start, the result's entrance is null.
        val entrance = PoiDAO.instance(dao).getEntranceByName(tour.start)
        return TourBookmarkResult(points, entrance?.let { TourPoint(it) })
    }
}
