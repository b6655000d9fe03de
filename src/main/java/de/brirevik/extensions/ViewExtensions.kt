/*
 * Kotlin helpers for dp-to-pixel conversion and layout inflation.
 */
package de.brirevik.extensions

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Pixels of dp at the screen's density, rounded. */
fun Int.dpToPx(context: Context): Int = Math.round(this * context.resources.displayMetrics.density)

/**
 * Java sees the extension as dpToPx(int, Context) too, so this overload needs another JVM name;
 * for example, 16 dp at density 2.625 gives 42.
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int, context: Context): Int = dp.dpToPx(context)

fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean): View =
        LayoutInflater.from(context).inflate(layout, this, attachToRoot)
