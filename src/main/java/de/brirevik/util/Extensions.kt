/*
 * Small Android helpers: one runs a callback once after a view has been laid out with a nonzero
 * size, one shows a long toast from a string resource for a fragment, and two count the items a
 * Container adds or deletes by summing the sizes of its lists, with a null list counting as zero.
 */
package de.brirevik.util

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import de.brirevik.datahub.`in`.model.Container

fun <T : View> T.afterLayout(f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before f runs, so f runs only once; a pass with zero width
            // or height leaves it registered for the next layout pass.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

fun Fragment.showLongToast(resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
}

fun Container.getNumberOfDeletions(): Int {
    // For example, three event deletions and two poi deletions with every other list null give 5.
    return  (eventDeletions?.size ?: 0) +
            (exhibitorDeletions?.size ?: 0) +
            (productDeletions?.size ?: 0) +
            (areaDeletions?.size ?: 0) +
            (eventTargetGroupDeletions?.size ?: 0) +
            (eventTopicDeletions?.size ?: 0) +
            (eventTypeDeletions?.size ?: 0) +
            (labelDeletions?.size    ?: 0) +
            (personDeletions?.size ?: 0) +
            (poiDeletions?.size    ?: 0) +
            (productCategoryDeletions?.size ?: 0)
}

fun Container.getNumberOfAdditions(): Int {
    return  (event?.size ?: 0) +
            (exhibitor?.size ?: 0) +
            (product?.size     ?: 0) +
            (area?.size           ?: 0) +
            (eventTargetGroup?.size ?: 0) +
            (eventTopic?.size ?: 0) +
            (eventtype?.size     ?: 0) +
            (label?.size     ?: 0) +
            (person?.size ?: 0) +
            (poi?.size     ?: 0) +
            (productCategory?.size ?: 0)
}
