package de.brirevik.screens.myfair.container.tour

import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * The tour editor (route "tour_edit"). Only its arguments are here, which the tour action sheet
 * sends; the editor itself comes with the tour editor's issue (11), whose file replaces this one.
 */
class EditTourFragment : Fragment() {
    companion object Companion_2 {
        /** The editor's arguments: the tour to edit by its name, none for a new tour. */
        fun getBundle(name: String?): Bundle {
            val bundle = Bundle()
            bundle.putString("tour_key", name)
            return bundle
        }
    }
}
