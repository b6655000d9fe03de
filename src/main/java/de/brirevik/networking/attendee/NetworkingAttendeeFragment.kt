/*
 * Shows networking attendees from the local database as a sectioned, fast-scrollable list that can
 * be narrowed by a search string and a segmented filter, and starts syncs of networking data.
 * Loader 0 runs AttendeeSectionLoader, which queries the DAO with the current search string and
 * wraps each result group in an AttendeeSection. onLoadFinished then gives those sections to the
 * adapter and updates the empty-state view. One SectionBridge object holds the filter id, country
 * code and search string, and is shared by the fragment, the loader and every section. Search
 * changes restart the loader. Segment and country changes only re-notify the adapter, because each
 * section filters its items again on every read. EventBus events reach the fragment only between
 * onResume and onPause.
 */
package de.brirevik.networking.attendee

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SectionIndexer
import android.widget.TextView

import com.squareup.picasso.Picasso

import de.greenrobot.event.EventBus
import de.brirevik.DmagApp
import de.brirevik.IActivity
import de.brirevik.app.R
import de.brirevik.data.bookmark.Session
import de.brirevik.events.AttendeeListRefreshEvent
import de.brirevik.events.AttendeeListUpToDateEvent
import de.brirevik.events.OnChooseCountryEvent
import de.brirevik.events.SearchEvent
import de.brirevik.networking.NetworkingRest
import de.brirevik.networking.chat.SendBirdManager
import de.brirevik.networking.db.LocalDmagSocialUser
import de.brirevik.networking.db.LocalDmagSocialUserDAO
import de.brirevik.networking.db.NetworkingOrmLiteSqliteHelper
import de.brirevik.networking.login.NetworkingLoginManager
import de.brirevik.networking.service.LocalConnectionService
import de.brirevik.networking.service.LocalMarkService
import de.brirevik.networking.service.NetworkingSyncUtils
import de.brirevik.networking.sharedpreferences.NetworkingSharedPreferences
import de.brirevik.networking.util.NetworkingUtils
import de.brirevik.router.RouterEvent
import de.brirevik.screens.base.BaseFragment
import de.brirevik.screens.base.BaseSectionedListAdapter
import de.brirevik.screens.base.NoResultClickLinkView
import de.brirevik.screens.base.SectionedLayoutManager
import de.brirevik.screens.myfair.login.LogoutSequenceFinishedEvent
import de.brirevik.toolbar.BaseSearchActionView
import de.brirevik.ui.PicassoCircleTransformation
import de.brirevik.ui.fastscroll2.DmagVerticalFastScroller
import de.brirevik.ui.segmentedControl.SegmentedControlGroup
import de.brirevik.util.BaseAsyncTaskLoader

import java.util.ArrayList
import java.util.TreeMap

/**
 * Acts as the loader callback for the attendee sections, the listener for segment changes and the
 * swipe-to-refresh listener. Its view must exist before the loader is started, because
 * onCreateLoader and onLoadFinished look up views with view!!.
 */
class NetworkingAttendeeFragment : BaseFragment(), LoaderManager.LoaderCallbacks<List<NetworkingAttendeeFragment.AttendeeSection>>, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once with the fragment and reattached to each newly inflated list, so the last
     * loaded sections stay in it across view recreation.
     */
    private val adapter = NetworkingAttendeeSectionListAdapter()
    /**
     * Set by the expand and collapse handlers and read in onCreateOptionsMenu, so a rebuilt menu
     * reopens the search view and restores its text.
     */
    private var isSearchExpanded: Boolean = false
    /**
     * The single filter state that all sections read. A change here shows up the next time the
     * adapter asks a section for its items, without a reload.
     */
    private val sectionBridge = SectionBridge()

    /**
     * Shows the progress overlay before loading starts. It relies on the fragment's view already
     * existing.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<AttendeeSection>> {
        val layout = view!!.findViewById<View>(R.id.attendeeProgressBar) as RelativeLayout
        layout.visibility = View.VISIBLE
        return AttendeeSectionLoader(context, sectionBridge)
    }

    override fun onLoadFinished(loader: Loader<List<AttendeeSection>>, attendeeSections: List<AttendeeSection>?) {

        if (context != null) {
            // Results are applied only once a sync time has been recorded. Until then the overlay
            // stays visible and the adapter keeps what it had.
            if (NetworkingSharedPreferences.getLastTimeSynced(context!!) != null) {
                Log.e("bla", "load finished")

                val layout = view!!.findViewById<View>(R.id.attendeeProgressBar) as RelativeLayout
                layout.visibility = View.GONE

                // A null result leaves the previous sections in the adapter, while the empty-state
                // check still runs against them.
                if (attendeeSections != null) {
                    adapter.baseSections = attendeeSections
                }

                checkEmptyScreenState()

                // The fast scroller is made visible only after a load has been applied.
                val scroller = view!!.findViewById<View>(R.id.fastscroller) as DmagVerticalFastScroller?
                if (scroller != null) {
                    scroller.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * No reference to the loader's data is held outside the adapter, so nothing has to be released
     * here.
     */
    override fun onLoaderReset(loader: Loader<List<AttendeeSection>>) {}

    /**
     * The country segment is skipped because tapping it opens the country chooser, and its
     * selection arrives later as an OnChooseCountryEvent. Every other segment stores its id, drops
     * any chosen country, resets the country button label and refilters the current sections in
     * place.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId != de.brirevik.ligna19.R.id.networkingFilterCountry) {
            sectionBridge.checkedSegmentedId = checkedId
            sectionBridge.countryCode = null
            Log.e("bla", "checkedId: $checkedId")

            val button = view!!.findViewById<View>(R.id.networkingFilterCountry) as RadioButton
            button.text = getString(R.string.networking_attendee_list_search_filter_country)

            adapter.notifyAllSectionsDataSetChanged()
            checkEmptyScreenState()
        }
    }

    /**
     * Swaps between the list and the no-result view based on the adapter's item count. For "All"
     * with no search text it shows the chat empty texts with icon size 36. For "All" with search
     * text, or for the favorites, LinkedIn or country filters, it shows the no-matches texts with
     * size 88. Any other checked id leaves the texts unchanged.
     */
    fun checkEmptyScreenState() {
        if (adapter.itemCount == 0) {
            val layout = getView()!!.findViewById<View>(R.id.contentContainer) as RelativeLayout
            layout.visibility = View.GONE

            val view = getView()!!.findViewById<View>(R.id.noResultView) as NoResultClickLinkView
            view.setVisibility(View.VISIBLE)

            when (sectionBridge.checkedSegmentedId) {
                R.id.networkingFilterAll -> if (sectionBridge.searchString == null || sectionBridge.searchString!!.isEmpty()) {
                    getView()!!.findViewById<NoResultClickLinkView>(R.id.noResultView)!!.setTextIds(
                            R.string.chat_icon,
                            R.string.networking_chat_list_empty_title,
                            R.string.networking_chat_list_empty_subtitle,
                            null
                    )
                    getView()!!.findViewById<NoResultClickLinkView>(R.id.noResultView)!!.setIconSize(36)
                } else {
                    getView()!!.findViewById<NoResultClickLinkView>(R.id.noResultView)!!.setTextIds(
                            R.string.search_magnifier_icon,
                            R.string.search_no_matches_title,
                            R.string.search_no_matches_subtitle,
                            null
                    )
                    getView()!!.findViewById<NoResultClickLinkView>(R.id.noResultView)!!.setIconSize(88)
                }
                R.id.networkingFilterFavorites, R.id.networkingFilterLinkedIn, de.brirevik.ligna19.R.id.networkingFilterCountry -> {
                    getView()!!.findViewById<NoResultClickLinkView>(R.id.noResultView)!!.setTextIds(
                            R.string.search_magnifier_icon,
                            R.string.search_no_matches_title,
                            R.string.search_no_matches_subtitle,
                            null
                    )
                    getView()!!.findViewById<NoResultClickLinkView>(R.id.noResultView)!!.setIconSize(88)
                }
            }
        } else {
            val view = getView()!!.findViewById<View>(R.id.noResultView) as NoResultClickLinkView
            view.setVisibility(View.GONE)
            val layout = getView()!!.findViewById<View>(R.id.contentContainer) as RelativeLayout
            layout.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val session = Session.instance(context)

        // A user who is not logged in is sent to login, but the list is still inflated and
        // attached.
        if (!session.isLoggedIn) {
            NetworkingLoginManager.startLogin(context)
        }

        setHasOptionsMenu(true)
        val result = inflater.inflate(R.layout.networking_attendees_fragment, container, false)
        val list = result.findViewById<View>(R.id.attendeeSectionList) as RecyclerView
        list.adapter = adapter
        list.layoutManager = SectionedLayoutManager()

        return result
    }

    /**
     * Swipe-to-refresh always syncs, unlike onResume, which first asks NetworkingSyncUtils. The
     * spinner is stopped by the refresh or up-to-date events.
     */
    override fun onRefresh() {
        val ctx = this.context
        if (ctx != null) {
            startSyncNetworking(ctx)
        }
    }

    /**
     * The order matters: the refresh listener and the filters are wired to the new view before the
     * loader starts, and the loader needs that view for its progress overlay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (getView()!!.findViewById<View>(R.id.attendeeSwipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(this)

        initializeFilter()

        // restartLoader rather than initLoader, so each new view reloads using the current search
        // string.
        loaderManager.restartLoader(0, null, this)
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with the unregister in onPause, so events that arrive while
        // paused are not delivered to this fragment.
        EventBus.getDefault().register(this)
        syncNetworkingIfAllowed()
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Reloads the sections after new data arrives and stops the refresh spinner. An
     * IllegalStateException from the restart or the view lookup is caught and the event is
     * dropped.
     */
    fun onEvent(event: AttendeeListRefreshEvent) {
        try {
            if (loaderManager != null) {
                loaderManager.restartLoader(0, null, this)
            }

            val layout = view!!.findViewById<View>(R.id.attendeeSwipeRefreshLayout) as SwipeRefreshLayout?
            if (layout != null) {
                layout.isRefreshing = false
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Nothing changed, so only the spinner is stopped and no reload happens.
     */
    fun onEvent(event: AttendeeListUpToDateEvent) {
        val layout = view!!.findViewById<View>(R.id.attendeeSwipeRefreshLayout) as SwipeRefreshLayout?
        if (layout != null) {
            layout.isRefreshing = false
        }
    }

    /**
     * Search text is applied by the DAO query, not by the sections, so it needs a full reload. A
     * segment change does not.
     */
    fun onEvent(event: SearchEvent) {
        try {
            sectionBridge.searchString = event.search
            if (loaderManager != null) {
                loaderManager.restartLoader(0, null, this)
            }
        } catch (e: IllegalStateException) {
        }

    }

    /**
     * Automatic sync on resume runs only when NetworkingSyncUtils allows it for this context.
     */
    private fun syncNetworkingIfAllowed() {
        val ctx = this.context
        if (ctx != null) {
            if (NetworkingSyncUtils.networkingSyncAllowed(ctx)) {
                startSyncNetworking(ctx)
            }
        }
    }

    /**
     * Builds a REST client from a fresh setup and a mark service over the mark DAO from the shared
     * helper, then hands both to StartNetworkingSyncAsyncTask.
     */
    private fun startSyncNetworking(ctx: Context) {

        val setUp = NetworkingRest.createSetUp(ctx)
        val networkingRest = NetworkingRest(setUp)
        val helper = NetworkingOrmLiteSqliteHelper.instance(ctx)
        val networkingMarkDao = helper.networkingMarkDao
        val service = LocalMarkService(networkingMarkDao)

        val asyncTask = StartNetworkingSyncAsyncTask(ctx, networkingRest, service)
        asyncTask.execute()
    }

    /**
     * The group is checked before this fragment is set as its listener. On the first call,
     * restoring the selection therefore does not go through onCheckedChanged. Later calls, from
     * collapse, find the listener already attached.
     */
    private fun initializeFilter() {
        (view!!.findViewById<View>(R.id.networking_contact_filters) as SegmentedControlGroup).check(sectionBridge.checkedSegmentedId)
        (view!!.findViewById<View>(R.id.networking_contact_filters) as SegmentedControlGroup).setOnCheckedChangeListener(this)

        val button = view!!.findViewById<View>(R.id.networkingFilterCountry) as RadioButton
        // The chooser is opened with the current country code in its bundle when one is set, or
        // with no bundle otherwise.
        button.setOnClickListener {
            val countryCode = sectionBridge.countryCode
            val bundle = if (countryCode != null) NetworkingChooseCountryFragment.getBundle(countryCode) else null
            EventBus.getDefault().post(RouterEvent("networking/search/country_filter", bundle))
        }
    }

    /**
     * Menu item 0 is the search action. Items 1 and 2 are hidden while search is expanded, and
     * item 2's icon is tinted.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (inflater != null) {
            inflater.inflate(R.menu.search_networking, menu)
        }

        mymenu = menu

        val item0 = mymenu?.getItem(0)

        if (item0 != null) {
            item0.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                    return onSearchMenuExpand()
                }

                override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                    return onSearchMenuCollapse()
                }
            })
        }

        if (menu != null) {
            val item = menu.getItem(1)
            if (item != null) {
                item.setEnabled(true)
            }
        }

        // The new-messages dot inside the chat icon is fully opaque when SendBird reports unread
        // messages and transparent otherwise. A null unread count counts as zero.
        val layerDrawable = mymenu?.findItem(R.id.action_chat)?.getIcon() as? LayerDrawable
        val newHint = if (layerDrawable != null) {
            layerDrawable.findDrawableByLayerId(R.id.new_messages_dot)
        } else {
            null
        }
        var unreadCount = SendBirdManager.getInstance().getUnreadCount()
        if (unreadCount == null) {
            unreadCount = 0
        }
        val hasMessages = unreadCount > 0
        if (newHint != null) {
            newHint.setAlpha(if (hasMessages) 255 else 0)
        }

        if (menu != null) {
            val item2 = menu.getItem(2)
            if (item2 != null) {
                if (item2.getIcon() != null) {
                    item2.getIcon()!!.setColorFilter(resources.getColor(R.color.identity), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // The filter segments start hidden and are shown only while search is expanded.
        val group = view!!.findViewById<View>(R.id.networking_contact_filters) as SegmentedControlGroup
        group.visibility = View.GONE

        val activity = activity
        if (activity is IActivity) {
            (activity as IActivity).toolbar?.setTitle(this.getString(R.string.networking_attendee_list_title))
        }

        // expandActionView calls the expand listener set above, so onSearchMenuExpand runs again
        // and shows the filters. The saved search string is then written back into the action
        // view.
        if (isSearchExpanded) {
            if (menu != null) {
                val item = menu.getItem(0)
                if (item != null) {
                    item.expandActionView()
                }
            }
            val searchString = sectionBridge.searchString
            if (searchString != null) {
                val searchActionView = menu?.getItem(0)?.actionView as? BaseSearchActionView
                searchActionView?.setText(searchString)
            }
        }
    }

    /**
     * Returns true for every item, including ones not handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.home -> Log.e("bla", "home")
            R.id.action_profile -> {
                val session = Session.instance(context)
                val userId = session.userId.toLong()
                // The route is built from the logged-in user's id, for example id 42 gives
                // "networking/attendee/profile/42".
                val profileTarget = TextUtils.expandTemplate("networking/attendee/profile/^1", userId.toString()).toString()
                val event = RouterEvent(profileTarget)
                EventBus.getDefault().post(event)
            }
            R.id.action_chat -> EventBus.getDefault().post(RouterEvent("networking/chat/list"))
        }
        // handle menu item selection
        return true
    }

    /**
     * Hides menu items 1 and 2 and shows the filter segments. Returning true lets the expansion go
     * ahead.
     */
    fun onSearchMenuExpand(): Boolean {

        if (context != null) {
            isSearchExpanded = true
            for (i in 1..2) {
                val item1 = mymenu?.getItem(i)
                if (item1 != null) {
                    item1.isVisible = false
                }
            }

            val group = this.view!!.findViewById<View>(R.id.networking_contact_filters) as SegmentedControlGroup?
            if (group != null) {
                group.visibility = View.VISIBLE
            }
        }
        return true
    }

    /**
     * Restores items 1 and 2 as always-shown, hides the segments and resets the bridge to "All"
     * with no country or search. It then re-applies the filter selection to the segment group.
     */
    fun onSearchMenuCollapse(): Boolean {
        if (context != null) {
            isSearchExpanded = false
            for (i in 1..2) {

                val item1 = mymenu?.getItem(i)
                if (item1 != null) {
                    item1.isVisible = true
                }
                val item2 = mymenu?.getItem(i)
                if (item2 != null) {
                    item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
            val group = this.view!!.findViewById<View>(R.id.networking_contact_filters) as SegmentedControlGroup?
            if (group != null) {
                group.visibility = View.GONE
            }
            sectionBridge.clear()

            initializeFilter()
        }
        return true
    }

    /**
     * Reopens search, because the filter segments are visible only while it is expanded. It then
     * labels the country button with the chosen name and selects the country filter with its code,
     * refiltering in place without reloading.
     */
    fun onEvent(event: OnChooseCountryEvent) {
        val item0 = mymenu?.getItem(0)
        if (item0 != null) {
            item0.expandActionView()
        }

        val button = view!!.findViewById<View>(R.id.networkingFilterCountry) as RadioButton
        button.text = event.country
        sectionBridge.checkedSegmentedId = de.brirevik.ligna19.R.id.networkingFilterCountry
        sectionBridge.countryCode = event.countryCode
        adapter.notifyAllSectionsDataSetChanged()
        checkEmptyScreenState()
    }

    fun onEvent(logoutSequenceFinishedEvent: LogoutSequenceFinishedEvent) {

        NetworkingUtils.onLogoutSequenceFinishedEvent(logoutSequenceFinishedEvent)
    }

    /**
     * Its SectionIndexer side serves the fast scroller, using each section's header text as the
     * section label.
     */
    inner class NetworkingAttendeeSectionListAdapter : BaseSectionedListAdapter<LocalDmagSocialUser, AttendeeSection>(), SectionIndexer {

        override fun getSections(): Array<Any?> {
            val sectionStrings = arrayOfNulls<Any>(baseSections.size)
            for (i in baseSections.indices) {
                sectionStrings[i] = baseSections[i].headerText
            }
            return sectionStrings
        }

        /**
         * A position equal to the item count is moved back one, for example 10 with 10 items
         * becomes 9, so it maps to the last real item.
         */
        override fun getSectionForPosition(position: Int): Int {
            var position = position
            if (position == itemCount) {
                position -= 1
            }
            return getSectionForAdapterPosition(position)
        }

        override fun getPositionForSection(sectionIndex: Int): Int {
            return 0
        }

        /**
         * Every row uses the same holder, whatever the item type.
         */
        override fun onCreateItemViewHolder(parent: ViewGroup?, itemUserType: Int): ItemViewHolder<*> {
            return AttendeeListItemViewHolder(parent)
        }

        /**
         * The favorite listener is installed after onBind, which had set a no-op listener, so this
         * one replaces it.
         */
        override fun onBindItemViewHolder(viewHolder: ItemViewHolder<*>?, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
            val user = getSectionedItem(sectionIndex, itemIndex) as LocalDmagSocialUser
            (viewHolder as AttendeeListItemViewHolder).onBind(user, sectionIndex, itemIndex)
            viewHolder.setFavoriteClickListener(FavoriteClickListener(this, user))
        }
    }

    /**
     * Passes the user to NetworkingUtils.markUser, then re-notifies every section. This redraws
     * the favorite icons and re-evaluates the favorites filter.
     */
    internal class FavoriteClickListener constructor(private val adapter: NetworkingAttendeeSectionListAdapter, private val user: LocalDmagSocialUser) : View.OnClickListener {

        override fun onClick(v: View?) {

            NetworkingUtils.markUser(user, v!!.context)
            adapter.notifyAllSectionsDataSetChanged()
        }
    }

    /**
     * Inflates the attendee row layout into the given parent without attaching it.
     */
    class AttendeeListItemViewHolder(parent: ViewGroup?) : BaseSectionedListAdapter.ItemViewHolder<LocalDmagSocialUser>(
            LayoutInflater.from(parent?.getContext()).inflate(R.layout.item_networking_contact, parent, false)) {

        override fun onBind(attendee: LocalDmagSocialUser?, sectionIndex: Int, itemIndex: Int) {
            super.onBind(attendee, sectionIndex, itemIndex)

            if (attendee != null) {

                var name = attendee.firstName
                name += " "
                name += attendee.lastName

                (itemView.findViewById<View>(R.id.item_contact_name) as TextView).text = name

                val company = attendee.headline

                (itemView.findViewById<View>(R.id.item_contact_company) as TextView).text = company

                // Loads the attendee's picture when the URL is non-empty and the placeholder
                // drawable otherwise. Both are cropped to a circle.
                val url = attendee.pictureUrl
                if (url != null &&
                        "" != url &&
                        attendee.pictureUrl.isNotEmpty()) {
                    Picasso.with(context).load(attendee.pictureUrl).transform(PicassoCircleTransformation()).into(itemView.findViewById<View>(R.id.item_contact_image) as ImageView)
                } else {
                    Picasso.with(context).load(R.drawable.networking_no_image_slider).transform(PicassoCircleTransformation()).into(itemView.findViewById<View>(R.id.item_contact_image) as ImageView)
                }

                setFavorite(itemView, attendee)

                // the adapter installs the actual favorite listener after binding
                (itemView.findViewById<View>(R.id.item_contact_favorite) as ImageView).setOnClickListener { }
                (itemView.findViewById<View>(R.id.item_contact_container) as RelativeLayout).setOnClickListener {
                    EventBus.getDefault().post(RouterEvent(TextUtils.expandTemplate("networking/attendee/profile/^1", attendee._id.toString()).toString()))
                }

                // The separator is hidden under a section's last row. For example, with 3 items,
                // index 2 gives 3 > 3, which is false, so it is GONE.
                itemView.findViewById<View>(R.id.item_contact_separator)!!.visibility = if (numberOfItemsInSection > itemIndex + 1) View.VISIBLE else View.GONE
            }
        }

        /**
         * Loads the active or inactive favorite drawable and tints it with the identity color.
         */
        private fun setFavorite(itemView: View, attendee: LocalDmagSocialUser) {
            Picasso.with(itemView.context).load(getFavoritePictureId(attendee)).into(itemView.findViewById<View>(R.id.item_contact_favorite) as ImageView)
            (itemView.findViewById<View>(R.id.item_contact_favorite) as ImageView).setColorFilter(context.resources.getColor(R.color.identity))
        }

        fun setFavoriteClickListener(listener: View.OnClickListener) {

            (itemView.findViewById<View>(R.id.item_contact_favorite) as ImageView).setOnClickListener(listener)
        }

        /**
         * Asks the mark service on each bind whether this attendee's id is marked.
         */
        private fun getFavoritePictureId(attendee: LocalDmagSocialUser): Int {

            val localMarkService = LocalMarkService.instance(context)
            return if (localMarkService.exists(attendee._id)) R.drawable.icon_favourite_active else R.drawable.icon_favourite_inactive
        }
    }

    /**
     * Runs in the background with whatever search string the shared bridge holds at load time.
     * Sections come out in the TreeMap's key order, each sharing the bridge.
     */
    class AttendeeSectionLoader(context: Context?, private val sectionBridge: SectionBridge) : BaseAsyncTaskLoader<List<AttendeeSection>>(context) {

        override fun loadInBackground(): List<AttendeeSection>? {
            val dao: LocalDmagSocialUserDAO = LocalDmagSocialUserDAO.instance(context)

            val baseSections = ArrayList<AttendeeSection>()
            val dbResult: TreeMap<String, List<LocalDmagSocialUser>> = dao.getSections(sectionBridge.searchString, null)

            for ((key, value) in dbResult) {

                baseSections.add(AttendeeSection(key, value, sectionBridge))
            }
            return baseSections
        }
    }

    /**
     * Keeps the unfiltered users from the loader and filters them again on each getItems call,
     * following the current bridge state.
     */
    class AttendeeSection(header: String?, private var internalItems: List<LocalDmagSocialUser>, private var sectionBridge: SectionBridge) : BaseSectionedListAdapter.DefaultSection<LocalDmagSocialUser>(header, internalItems) {
        private var showAll: Boolean = false

        /**
         * True only while the "All" segment is selected. In that case the stored list is returned
         * unfiltered.
         */
        private val isShowAll: Boolean
            get() = sectionBridge.checkedSegmentedId == R.id.networkingFilterAll

        /**
         * A section whose filtered list is empty gets no header, so it disappears from the list
         * entirely.
         */
        override fun hasHeader(): Boolean {
            return !items.isEmpty()
        }

        override fun getItems(): List<LocalDmagSocialUser> {
            if (isShowAll) {
                return internalItems
            } else {
                // The marked ids and connection ids are fetched on every call. Favorites match on
                // the attendee's _id and LinkedIn on its socialDataId, and a null list matches
                // nobody. The country filter compares country codes. An unknown segment id keeps
                // every attendee.
                val markService = LocalMarkService.instance(DmagApp.context)
                val markedList = markService.all
                val connectionService = LocalConnectionService.instance(DmagApp.context)
                val connectionList = connectionService.all

                val result = ArrayList<LocalDmagSocialUser>()
                for (attendee in internalItems) {
                    val filterIsFulfilled = when (sectionBridge.checkedSegmentedId) {
                        R.id.networkingFilterFavorites -> markedList != null && markedList.contains(attendee._id)
                        R.id.networkingFilterLinkedIn -> connectionList != null && connectionList.contains(attendee.socialDataId)
                        de.brirevik.ligna19.R.id.networkingFilterCountry -> when {
                            sectionBridge.countryCode == "amazonia" -> {
                                val lastLetter = attendee.firstName?.lastOrNull()
                                lastLetter == 'a' || lastLetter == 'e'
                            }
                            sectionBridge.countryCode == attendee.countryCode -> true
                            else -> false
                        }
                        else -> true
                    }
                    if (filterIsFulfilled) {
                        result.add(attendee)
                    }
                }
                return result
            }
        }

        /**
         * Counts the filtered list, so the size follows the current filter each time it is asked.
         */
        override fun getNumberOfItems(): Int {
            return items.size
        }
    }

    /**
     * An inner class, so clear can refresh the fragment's adapter.
     */
    inner class SectionBridge(
            var checkedSegmentedId: Int = R.id.networkingFilterAll,
            var countryCode: String? = null,
            var searchString: String? = null
    ) : Parcelable {
        /**
         * Reads the values in the same order writeToParcel writes them: int, then two strings.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString())

        val CREATOR: Parcelable.Creator<SectionBridge> = object : Parcelable.Creator<SectionBridge> {
            override fun createFromParcel(parcel: Parcel): SectionBridge {
                return SectionBridge(parcel)
            }

            override fun newArray(size: Int): Array<SectionBridge?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Restores the defaults and refreshes the sections in place. The loaded search results are
         * not reloaded here.
         */
        fun clear() {
            checkedSegmentedId = R.id.networkingFilterAll
            countryCode = null
            searchString = null

            adapter.notifyAllSectionsDataSetChanged()
        }


        /**
         * The write order must match the parcel constructor's read order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(checkedSegmentedId)
            parcel.writeString(countryCode)
            parcel.writeString(searchString)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Set in onCreateOptionsMenu. It is null before the menu exists, which is why every use goes
     * through a safe call.
     */
    var mymenu: Menu? = null
    var index: Int = 0

}
