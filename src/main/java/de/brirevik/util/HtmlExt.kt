/*
 * Turns an HTML string into styled text, choosing the call by platform version.
 */
package de.brirevik.util

import android.os.Build
import android.text.Html
import android.text.Spanned

fun String.fromHtml(): Spanned {
    @Suppress("DEPRECATION")
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    else Html.fromHtml(this))!!
}
