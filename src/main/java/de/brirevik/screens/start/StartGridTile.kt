/*
 * Builds one start-screen tile from a layout resource and fills it from a Link. Each constructor
 * inflates the same layout into this view, and on tablets narrows the tile container to the given
 * length minus 10dp. setContent must run after construction, because it uses the inflated views:
 * it sets the headline and may enlarge it after layout, and a click posts a RouterEvent on the
 * EventBus. It also loads a drawable named after the tile number through Glide, falling back to a
 * colour taken from link.icon, and on tablets places the divider line and the container by side.
 */
package de.brirevik.screens.start

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import de.greenrobot.event.EventBus
import de.brirevik.app.R
import de.brirevik.common.config.Link
import de.brirevik.common.util.StringUtils
import de.brirevik.data.dao.UpdateDAO
import de.brirevik.econda.EcondaTrackingHelper
import de.brirevik.extensions.dpToPx
import de.brirevik.router.RouterEvent
import de.brirevik.util.CMSPageHelper
import de.brirevik.util.fromHtml

import kotlinx.android.synthetic.main.start_grid_tile.view.*

import java.util.UUID

class StartGridTile : LinearLayout {


    constructor(context: Context, length: Int) : super(context) {
        val mInflater = LayoutInflater.from(context)
        mInflater.inflate(R.layout.start_grid_tile, this, true)
        // set width
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            // The width is in pixels, for example a length of 400 px at density 2 gives 400 - 20 =
            // 380 px; on phones the layout's own width is kept.
            tile_container.layoutParams.width = length - 10.dpToPx(context)
            invalidate()
        }
    }

    constructor(context: Context, length: Int, attrs: AttributeSet?) : super(context, attrs) {
        val mInflater = LayoutInflater.from(context)
        mInflater.inflate(R.layout.start_grid_tile, this, true)
        // set width
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            tile_container.layoutParams.width = length - 10.dpToPx(context)
            invalidate()
        }
    }

    constructor(context: Context, length: Int, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val mInflater = LayoutInflater.from(context)
        mInflater.inflate(R.layout.start_grid_tile, this, true)
        // set width
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            tile_container.layoutParams.width = length - 10.dpToPx(context)
            invalidate()
        }
    }

    fun setContent(link: Link, isRight: Boolean, number: Int) {
        val styledHtml = "<font color=#ffffff>" + link.headline + "</font>"
        start_tile_text.text = styledHtml.fromHtml()

        start_tile_text.post {
            // The check runs in post so both views have been measured. For example, a container of
            // 600 px and text of 280 px meet the 2x condition, so the text grows to 28sp.
            if (tile_container.measuredWidth.toFloat() >= start_tile_text.measuredWidth.toFloat() * 2) {
                start_tile_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
            }
        }

        //set tile click listener
        tile_container.setOnClickListener {
            if (link.type == "staticpage") {
                // For static pages link.url is used as the page id, and the "[UniqueID]"
                // placeholder in the built route is replaced by this install's stored id.
                var page = UpdateDAO.instance(context).getStaticPageById(link.url)
                var fullRoutingPath = CMSPageHelper.createRouteUri(page, context)
                fullRoutingPath = fullRoutingPath.replace("[UniqueID]", getUniqueId())
                EventBus.getDefault().post(RouterEvent(fullRoutingPath)) // launch static page
            } else {
                // Non-static links only route, and are only tracked by link.id, when the url is
                // not empty.
                if (!StringUtils.isEmpty(link.url)) {
                    EventBus.getDefault().post(RouterEvent(link.url))   // launch link
                    EcondaTrackingHelper.trackStartingPageMenu(link.id)
                }
            }
        }

        // getIdentifier returns 0 when no drawable with this name exists, and that case is handled
        // by the failure callback below.
        val drawableResourceId = this.getResId("start_" + number)
        Glide.with(context)
                .load(drawableResourceId)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        // image available locally
                        start_tile_image.visibility = View.VISIBLE
                        start_tile_image_overlay.visibility = View.VISIBLE
                        // Returning false leaves it to Glide to put the drawable into
                        // start_tile_image.
                        return false
                    }

                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        // local image missing - set tile background color
                        start_tile_image.visibility = View.GONE
                        start_tile_image_overlay.visibility = View.GONE
                        if (link.icon != null) {
                            // removeEnding strips the image extensions and semicolons, so an icon
                            // value such as "#ff8800.png;" becomes "#ff8800".
                            val colorCode = removeEnding(link.icon!!)
                            setBackgroundColorIfExist(colorCode)
                        }
                        // Returning false keeps Glide's default failure handling.
                        return false
                    }
                })
                .apply(RequestOptions.centerCropTransform())
                .into(start_tile_image)

        if (this.getResources().getBoolean(R.bool.isTablet)) {
            line.visibility = View.VISIBLE
            // line margin
            if (isRight)
                (line.layoutParams as RelativeLayout.LayoutParams).apply {
                    // A right-hand tile gets a 20dp start margin on the line and aligns its
                    // container to the parent start; a left-hand tile mirrors this with an end
                    // margin and end alignment.
                    setMarginStart(dpToPx(context, 20f))
                    line.layoutParams = this
                }
            else (line.layoutParams as RelativeLayout.LayoutParams).apply {
                setMarginEnd(dpToPx(context, 20f))
                line.layoutParams = this
            }
            // tile align start / end of parent
            val align = if (isRight) RelativeLayout.ALIGN_PARENT_START else RelativeLayout.ALIGN_PARENT_END
            (tile_container.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(align)
            }

        }
    }

    private fun getUniqueId(): String {
        // The preference file and the key share this name. The id is generated once, saved
        // asynchronously with apply, and returned unchanged on later calls.
        val prefsUniqueId = "uniqueID"
        val sharedPref = context.getSharedPreferences(prefsUniqueId, Context.MODE_PRIVATE)
        var uniqueID = sharedPref.getString(prefsUniqueId, null)
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString()
            val editor = sharedPref.edit()
            editor.putString(prefsUniqueId, uniqueID).apply()
        }
        return uniqueID
    }

    companion object {
        fun dpToPx(context: Context, dp: Float): Int {
            // The conversion truncates, for example 20dp at density 2.625 gives 52.5, which
            // becomes 52.
            return (dp * context.getResources().getDisplayMetrics().density).toInt()
        }
    }


    private fun getResId(imageName: String): Int {
        val resources = context.resources
        return resources.getIdentifier(imageName, "drawable", context.packageName)
    }

    /**
     * Every occurrence is removed, not only a trailing one.
     */
    private fun removeEnding(fullImageName: String): String = fullImageName
            .replace(".png", "")
            .replace(".jpg", "")
            .replace(";", "")

    private fun setBackgroundColorIfExist(rgbCode: String) {
        // An empty code leaves the background unchanged. A string that parseColor cannot read
        // throws IllegalArgumentException, which is caught, so the tile keeps its current colour.
        if (rgbCode.isNotEmpty()) {
            try {
                val colorInt = Color.parseColor(rgbCode)
                tile_container.setCardBackgroundColor(colorInt)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

}
