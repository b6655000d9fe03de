package de.brirevik.bookmark

import de.brirevik.api.model.BookmarkableDomainObject
import de.brirevik.datahub.model.Poi

/** A tour: start is the booth ID of the entrance it starts from. Stored as JSON by TourDAO. */
class Tour(val name: String, val start: String?, val fairNumber: String, val positions: List<TourPosition?>?)

/** A tour point: type is the bookmark type of the object, legacyId its legacy id. */
class TourPosition(val index: Int, val type: String?, val name: String, val legacyId: String)

/** The tour being edited, held by TourDAO until it is saved. */
class CachedTour(var name: String, var start: Poi?, val fairNumber: String,
                 val bookmarkList: MutableList<BookmarkableDomainObject>, var calculate: Boolean)

fun <T> Array<T>.swap(i: Int, j: Int) {
    val t = this[i]
    this[i] = this[j]
    this[j] = t
}
