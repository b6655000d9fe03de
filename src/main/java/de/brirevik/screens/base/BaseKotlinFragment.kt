package de.brirevik.screens.base

import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Base of the Kotlin screens. */
open class BaseKotlinFragment : Fragment() {
    fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?, layoutRes: Int): View? =
            inflater.inflate(layoutRes, container, false)

    /** The fragment's view; throws before onCreateView and after onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
