package de.brirevik.screens.myfair.container.tour

import android.support.v7.widget.RecyclerView
import android.view.View

/** A row of the tour's list. */
open class TourNavigationViewHolder(v: View?) : RecyclerView.ViewHolder(v!!)
