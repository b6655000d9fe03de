/*
 * Sets up a start screen with three stacked parts: a sliding highlight pager, its page indicator,
 * and a grid of tiles. `initLayout` drives the whole setup. It first sizes these parts from this
 * view's measured size, using separate tablet and phone rules. It then fills the pager with
 * highlights, where a group of nested pages is rotated by an index saved in shared preferences,
 * and fills the grid from the first dispatcher. Finally it starts a `Timer` whose task advances
 * the pager every eight seconds on the UI thread. `highlightCount` and `highlightCurrentNumber`
 * are shared between the pager setup and that timer task. Touching a slide or detaching the view
 * cancels the timer.
 */
package de.brirevik.screens.start

import android.content.Context
import android.graphics.Point
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Display
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

import de.brirevik.app.R
import de.brirevik.data.model.staticcontent.Page
import de.brirevik.extensions.dpToPx
import de.brirevik.screens.dispatcher.container.Dispatcher

import java.util.Timer
import java.util.TimerTask

class StartView @JvmOverloads constructor(
		context: Context, attrs: AttributeSet? = null,
		defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

	/**
	 * Set by `addHighlights` and used by the timer as the modulus. While it is 0, the timer never
	 * moves the pager.
	 */
	internal var highlightCount = 0
	internal var highlightCurrentNumber = 0
	/**
	 * Time of the last call to `getAdvertisingHighlight`. A call less than 2000 ms after it reuses
	 * the stored index instead of advancing it.
	 */
	private var time: Long = 0

	private val SlideTimeInMilliseconds: Long = 8000

	/**
	 * Replaced on each restart, because a cancelled `java.util.Timer` cannot schedule new tasks.
	 */
	private var timer: Timer = Timer()
	/**
	 * Pager height as a share of its width. For example, a width of 1000 px gives a height of 414
	 * px.
	 */
	private val viewPagerRatio: Float = 0.4143f

	init {
		LayoutInflater.from(context).inflate(R.layout.start_view, this, true)
	}

	/**
	 * The sizing steps run first and read measured sizes, which stay 0 until this view has been
	 * measured. The delayed `refreshLayout` requests another layout pass one second later.
	 */
	fun initLayout(fragment: Fragment?, page: Page, dispatchers: List<Dispatcher>) {
		setTabletLayoutIfNecessary()
		setPhoneLayoutIfNecessary()

		addHighlights(fragment, page)
		addTiles(dispatchers)
		refreshLayout()

		postDelayed({
			refreshLayout()
		}, 1000)

		restartTimer(fragment)
	}

	/**
	 * `invalidate` asks for a redraw, `requestLayout` schedules a measure and layout pass, and
	 * `forceLayout` marks this view as needing layout on that pass.
	 */
	fun refreshLayout() {
		this.invalidate()
		this.requestLayout()
		this.forceLayout()
	}

	/**
	 * Worked example at a measured width of 1000 px: the pager is 414 px high and the indicator
	 * sits 414 px + 15dp from the top. The grid starts 5dp below the indicator, and its height is
	 * the remaining view height minus 10dp.
	 */
	private fun setPhoneLayoutIfNecessary() {
		if (!this.resources.getBoolean(R.bool.isTablet)) {
			val viewPageHeight = (measuredWidth * viewPagerRatio).toInt()
			val pageIndicatorMargin = viewPageHeight + dpToPx(15, context)
			val gridBottom = height - findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.measuredHeight - pageIndicatorMargin
			val gridHeight = gridBottom - dpToPx(10, context)
			val gridMargin = pageIndicatorMargin + findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.measuredHeight + dpToPx(5, context)

			val pager = findViewById<ViewPager>(R.id.view_pager)!!
			pager.layoutParams.height = viewPageHeight

			(findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin = pageIndicatorMargin

			(findViewById<StartGridView>(R.id.start_grid)!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin = gridMargin
			findViewById<StartGridView>(R.id.start_grid)!!.layoutParams.height = gridHeight
			this.refreshLayout()
		}
	}

	private fun setTabletLayoutIfNecessary() {
		if (this.resources.getBoolean(R.bool.isTablet)) {
			var containerHeight: Int = this.measuredHeight

			// In portrait, the container height is taken from the display width minus 113dp, and
			// this view's height is set to match.
			if (this.measuredWidth < this.measuredHeight) {
				val displaySize: Point = getDisplaySizes()
				containerHeight = displaySize.x - dpToPx(113, context)
				this.layoutParams.height = containerHeight
			}

			// Worked example with `containerHeight` 1200: the page width is 800, the pager width
			// is 800 - 4dp, and the pager container height is (pager width × 0.4143) + 25dp. The
			// grid is 800 high.
			val viewPageWidth = (containerHeight / 1.5f).toInt()
			val viewPagerWidth = viewPageWidth - dpToPx(4, context)
			val ratioHeight = (viewPagerWidth * viewPagerRatio).toInt()
			val viewpagerHeight = ratioHeight + dpToPx(25, context)
			val gridMargin = viewpagerHeight + findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.measuredHeight
			val gridHeight = (containerHeight / 1.5f).toInt()

			val viewPagerContainer = findViewById<RelativeLayout>(R.id.view_pager_container)
			if (viewPagerContainer != null) {
				viewPagerContainer.layoutParams?.height = viewpagerHeight
			}

			val pager = findViewById<ViewPager>(R.id.view_pager)!!
			pager.layoutParams.width = viewPagerWidth

			(findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin = viewpagerHeight

			(findViewById<StartGridView>(R.id.start_grid)!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin = gridMargin
			findViewById<StartGridView>(R.id.start_grid)!!.layoutParams.height = gridHeight
			this.refreshLayout()
		}
	}

	/**
	 * Does nothing unless both `baseUrl` and `fragment` are non-null. In that case the pager gets
	 * no adapter and `highlightCount` keeps its earlier value.
	 */
	private fun addHighlights(fragment: Fragment?, highlights: Page) {
		var allHighlights: List<Page> = highlights.pages
		allHighlights = getAllHighlights(allHighlights)

		if (highlights.baseUrl != null && fragment != null) {
			val fragmentManager = fragment.childFragmentManager
			if (context != null) {
				val baseUrl: String = highlights.baseUrl
				val listener = object : ScreenSlidePageFragment.ViewPagerTouchedListener {
					override fun touched() {
						// Any touch on a slide stops automatic sliding until `restartTimer` runs
						// again.
						timer.cancel()
					}
				}
				val screenSlidePagerAdapter = ScreenSlidePagerAdapter(fragmentManager, context, allHighlights, baseUrl, listener)
				findViewById<ViewPager>(R.id.view_pager)?.adapter = screenSlidePagerAdapter
				findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
					override fun onPageScrollStateChanged(state: Int) {

					}

					override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

					}

					// Keeps the indicator in step with both manual swipes and timer-driven page
					// changes.
					override fun onPageSelected(position: Int) {
						findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.setSelected(position)
					}
				})
				highlightCount = allHighlights.size
				findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.let {
					it.setAnimationType(AnimationType.SLIDE)
				}
				findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.let {
					it.setCount(highlightCount)
				}
				findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.let {
					it.setSelected(0)
				}
			}
		}
	}

	/**
	 * A page with more than one sub-page is replaced by its rotated sub-pages. Any other page,
	 * including one with null or a single sub-page, is kept as is. For example, with saved index
	 * 1, [A, B{b1,b2,b3}] becomes [A, b2, b3, b1].
	 */
	private fun getAllHighlights(highlights: List<Page>): MutableList<Page> {
		val allHighlights = mutableListOf<Page>()

		highlights.forEach { page ->
			if ((page.pages != null) && (page.pages.size > 1)) {
				val advHighlights: List<Page> = page.pages
				allHighlights.addAll(getAdvertisingHighlight(advHighlights))

			} else {
				allHighlights.add(page)
			}
		}

		return allHighlights
	}

	// Rotates the list so that a different highlight comes first on each start
	private fun getAdvertisingHighlight(highlights: List<Page>): List<Page> {
		val sortedHighlights = mutableListOf<Page>()

		// Defaults to the last index, so the first advance wraps to 0. The clamp covers a list
		// that has shrunk since the index was saved.
		var i = context.getSharedPreferences("highlights", Context.MODE_PRIVATE).getInt("index", highlights.size - 1)
		if (i >= highlights.size) {
			i = highlights.size - 1
		}
		// Every group shares the single "index" key. A second group handled within 2000 ms of the
		// first does not advance it again.
		if (System.currentTimeMillis() - time > 2000) {
			i = if (i == highlights.size - 1) {
				0
			} else {
				i + 1
			}
			context.getSharedPreferences("highlights", Context.MODE_PRIVATE).edit().putInt("index", i).apply()
		}

		// Copies the list starting at `j` and wraps around. For example, with size 3 and `i` = 1
		// the result is [h1, h2, h0].
		var j = i
		for (k in 0 until highlights.size) {
			sortedHighlights.add(k, highlights[j])
			if (j == highlights.size - 1) {
				j = 0
			} else {
				j++
			}
		}

		time = System.currentTimeMillis()
		return sortedHighlights
	}

	/**
	 * Reads only the first dispatcher. Exactly four items give four tiles, each with a second
	 * argument of 1. Any other count uses only the first three items, the first with a second
	 * argument of 2. Fewer than three items, or an empty dispatcher list, throws an index
	 * exception.
	 */
	private fun addTiles(dispatchersStartScreen: List<Dispatcher>) {
		val highlights = dispatchersStartScreen[0].programDispatcherItems
		findViewById<StartGridView>(R.id.start_grid)?.removeAllViews()
		val isTwoColumns = if (highlights.size == 4) true else false

		if (isTwoColumns) {
			findViewById<StartGridView>(R.id.start_grid)?.addTile(highlights[0], 1, false, 1)
			findViewById<StartGridView>(R.id.start_grid)?.addTile(highlights[1], 1, true, 2)
			findViewById<StartGridView>(R.id.start_grid)?.addTile(highlights[2], 1, false, 3)
			findViewById<StartGridView>(R.id.start_grid)?.addTile(highlights[3], 1, true, 4)
		} else {
			findViewById<StartGridView>(R.id.start_grid)?.addTile(highlights[0], 2, false, 1)
			findViewById<StartGridView>(R.id.start_grid)?.addTile(highlights[1], 1, true, 2)
			findViewById<StartGridView>(R.id.start_grid)?.addTile(highlights[2], 1, true, 3)
		}
	}

	private fun restartTimer(fragment: Fragment?) {
		// With a null fragment, no timer is started and the current position is left as it was.
		if (fragment != null) {
			highlightCurrentNumber = 0
			findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!.setSelected(highlightCurrentNumber)
			findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(highlightCurrentNumber, false)

			timer.cancel()
			timer = Timer()
			timer.scheduleAtFixedRate(object : TimerTask() {
				override fun run() {
					// Runs on the `Timer` thread, so pager changes are posted to the activity's UI
					// thread.
					val activity = fragment.activity
					if (activity == null) {
						// The fragment is gone, stop sliding
						timer.cancel()
						timer = Timer()
						return
					}
					activity.runOnUiThread {
						if (highlightCount > 0) {
							// Wraps around the slides. For example, with three highlights the
							// position goes 0 → 1 → 2 → 0.
							highlightCurrentNumber = (highlightCurrentNumber + 1) % highlightCount
							findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(highlightCurrentNumber, true)
						}
					}
				}
			}, SlideTimeInMilliseconds, SlideTimeInMilliseconds)
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// The view goes with its fragment's view; the fragment's next view starts its own timer.
		timer.cancel()
	}

	/**
	 * Returns the default display's size in pixels. The tablet branch uses `x`, the display width.
	 */
	private fun getDisplaySizes(): Point {
		val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val display: Display = wm.defaultDisplay

		val size = Point()
		display.getSize(size)
		return size
	}
}
