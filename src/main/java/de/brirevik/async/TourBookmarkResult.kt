package de.brirevik.async

import de.brirevik.screens.tour.TourPoint

/** A tour's points in tour order, and its entrance. */
class TourBookmarkResult(val tourPoints: MutableList<TourPoint>, val entrance: TourPoint?)
