/*
 * Edits a tour in a three-step StepperLayout, with the steps sharing the tour cached in TourDAO
 * rather than passing data to each other. onCreate fills that cache from the stored tour or starts
 * an empty one. The choose step writes the points, and the name step writes the name during its
 * verification. onCompleted then saves the cache. The shortest-route menu item appears only while
 * the current step is a MenuListener, and selecting it is forwarded to that step.
 */
package de.brirevik.screens.myfair.container.tour

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.j256.ormlite.stmt.SelectArg
import com.stepstone.stepper.Step
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.VerificationError
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter
import de.brirevik.api.model.Bookmark
import de.brirevik.api.model.BookmarkableDomainObject
import de.brirevik.api.model.DaoHandler
import de.brirevik.app.R
import de.brirevik.bookmark.TourDAO
import de.brirevik.data.bookmark.BookmarkDatabaseHelper
import de.brirevik.data.database.DmagOrmLiteSqliteHelper
import de.brirevik.datahub.dao.EventDAO
import de.brirevik.datahub.dao.ExhibitorDAO
import de.brirevik.datahub.dao.PoiDAO
import de.brirevik.datahub.model.Event
import de.brirevik.datahub.model.Exhibitor
import de.brirevik.screens.base.BaseKotlinFragment
import de.brirevik.screens.tour.ChooseableBookmarkListAdapter

/**
 * The tour editor (routes "tour_edit" and "tour_choose_points"): a stored tour by its name
 * ("tour_key"), or a new tour without one, is edited in TourDAO's cached tour in three steps:
 * choosing its points from the bookmarks, ordering them, naming it; completing saves it as a
 * local tour (a renamed tour replaces the old one).
 */
class EditTourFragment : BaseKotlinFragment(), StepperLayout.StepperListener {
    companion object {
        /** The editor's arguments: the tour to edit by its name, none for a new tour. */
        fun getBundle(name: String?): Bundle {
            val bundle = Bundle()
            // A null name is stored as well, and onCreate reads it back as a new tour.
            bundle.putString("tour_key", name)
            return bundle
        }
    }

    /** A step that acts on the editor's menu items. */
    interface MenuListener {
        fun onOptionsItemSelected(menuId: Int)
    }

    /**
     * The name the tour was stored under when editing began, or null for a new tour; onCompleted
     * compares it with the final name.
     */
    private var originalName: String? = null
    private var stepper: StepperLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val context = context!!
        originalName = arguments?.getString("tour_key")
        // A name that matches no stored tour is treated as a new tour.
        val tour = originalName?.let { TourDAO.getLocalTour(context, it) }
        if (tour != null) {
            TourDAO.createCachedTour(context, tour)
        } else {
            TourDAO.createCachedTour()
            // A new tour starts at the default entrance when a Poi of that name exists; otherwise
            // it has no start.
            PoiDAO.instance(DmagOrmLiteSqliteHelper.instance(context).daoHandler)
                    .getEntranceByName(TourDAO.getDefaultEntrance(context))?.let { TourDAO.updateCachedTourStart(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflateLayout(inflater, container, R.layout.fragment_edit_tour)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val stepper = view.findViewById<StepperLayout>(R.id.edit_tour_stepper)!!
        this.stepper = stepper
        stepper.setListener(this)
        stepper.setAdapter(object : AbstractFragmentStepAdapter(childFragmentManager, context) {
            // Positions 0, 1 and 2 give choosing, reordering and naming; any position above 1
            // gives the naming step.
            override fun createStep(position: Int): Step = when (position) {
                0 -> ChooseTourPointsStep()
                1 -> ReorderTourPointsFragment()
                else -> NameTourStep()
            }

            override fun getCount() = 3
        })
    }

    /**
     * Finds the shown step by the tag "step" plus the stepper position; null before the view
     * exists or when no fragment has that tag.
     */
    private fun currentStep(): Fragment? = stepper?.let { childFragmentManager.findFragmentByTag("step" + it.currentStepPosition) }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_tour, menu)
        // Recomputed on each step change, because onStepSelected invalidates the menu.
        menu.findItem(R.id.action_shortest_route).isVisible = currentStep() is MenuListener
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        (currentStep() as? MenuListener)?.onOptionsItemSelected(item.itemId) ?: return super.onOptionsItemSelected(item)
        // Reached only when the step is a MenuListener. The ?. chain then yields Unit, and it
        // yields null only when the cast fails, which returns super's result instead.
        return true
    }

    override fun onCompleted(completeButton: View) {
        val context = context ?: return
        val name = TourDAO.cachedTourName
        // cachedTourName is set by NameTourStep.verifyStep, and the tour is saved under it before
        // any old entry is removed.
        TourDAO.saveCachedTour(context, name)
        // Only a renamed tour deletes its old entry; with an unchanged name this would delete the
        // tour just saved. Example: renaming "Day 1" to "Hall A" saves "Hall A", then removes "Day
        // 1".
        originalName?.let { if (it != name) TourDAO.deleteLocalTour(context, it) }
        fragmentManager?.popBackStack()
    }

    override fun onError(verificationError: VerificationError) {
    }

    override fun onStepSelected(newStepPosition: Int) {
        // Rebuilds the menu so the shortest-route item follows the new step.
        activity?.invalidateOptionsMenu()
    }

    override fun onReturn() {
        fragmentManager?.popBackStack()
    }
}

/** The editor's first step: the tour's points, checked among the user's bookmarked events and exhibitors. */
class ChooseTourPointsStep : Fragment(), Step {
    /** The chooser, with the tour's points checked first. */
    private class PointsAdapter : ChooseableBookmarkListAdapter() {
        fun check(legacyIds: List<String>) = legacyIds.forEach { toggle(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = RecyclerView(inflater.context)
        list.id = R.id.edit_tour_points_list
        list.layoutManager = LinearLayoutManager(inflater.context)
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val points = TourDAO.cachedTourBookmarks
        // Lists the tour's current points first, followed by the bookmarks not already among them,
        // matched by bookmarkId.
        val choices = points + bookmarked(view.context).filter { b -> points.none { it.bookmarkId == b.bookmarkId } }
        val adapter = PointsAdapter()
        adapter.setBaseSections(listOf(
                ChooseableBookmarkListAdapter.Section(getString(R.string.myvenue_bookmarks_section_events), choices.filter { it is Event }),
                ChooseableBookmarkListAdapter.Section(getString(R.string.myvenue_bookmarks_section_exhibitors), choices.filter { it is Exhibitor })))
        adapter.check(points.map { it.bookmarkId })
        adapter.setOnCheckedStatusChanged { ids ->
            // the points still checked keep their order, the newly checked follow in checking order
            val kept = TourDAO.cachedTourBookmarks.filter { it.bookmarkId in ids }
            // Example: with the tour [A, B], unchecking A and checking C gives kept [B] and added
            // [C], so the tour becomes [B, C]. mapNotNull drops any checked id that is missing
            // from choices.
            val added = ids.filter { id -> kept.none { it.bookmarkId == id } }.mapNotNull { id -> choices.find { it.bookmarkId == id } }
            TourDAO.updateCachedTourPoints((kept + added).toTypedArray())
        }
        (view as RecyclerView).adapter = adapter
    }

    /** The user's bookmarked events and exhibitors. */
    private fun bookmarked(context: Context): List<BookmarkableDomainObject> {
        // Bookmarks come from their own database, while events and exhibitors are resolved from
        // the content database.
        val bookmarks = BookmarkDatabaseHelper.instance(context).daoHandler.getDao(Bookmark::class.java)
        val content = DmagOrmLiteSqliteHelper.instance(context).daoHandler
        // Only bookmarks whose status is Bookmark.ADDED count, with the value bound through a
        // SelectArg.
        val added: List<Bookmark> = DaoHandler.sql { bookmarks.queryBuilder().where().eq("status", SelectArg(Bookmark.ADDED)).query() }
        // A bookmark of any other type, or one whose object is not found by legacy id, is dropped.
        return added.mapNotNull {
            when (it.type) {
                "com.prisaza.dm.dmvenue.domain.Talk" -> EventDAO.instance(content).getEventByLegacyId(it.objectId)
                "com.prisaza.dm.dmvenue.domain.Exhibitor" -> ExhibitorDAO.instance(content).getExhibitorByLegacyId(it.objectId)
                else -> null
            }
        }
    }

    /**
     * Keeps the user on the first step while the cached tour has no points.
     */
    override fun verifyStep(): VerificationError? =
            if (TourDAO.cachedTourBookmarks.isEmpty()) VerificationError(getString(R.string.edit_tour_points_missing)) else null

    override fun onSelected() {
    }

    override fun onError(error: VerificationError) {
        // Shows a failed verification's message as a short toast.
        android.widget.Toast.makeText(context, error.errorMessage, android.widget.Toast.LENGTH_SHORT).show()
    }
}

/** The editor's last step: the tour's name. */
class NameTourStep : Fragment(), Step {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.edit_tour_name, container, false)

    private fun nameView() = view?.findViewById<EditText>(R.id.edit_tour_name)

    override fun onSelected() {
        // Refills the field from the cache each time the step is entered, so an edited tour starts
        // with its stored name.
        nameView()?.setText(TourDAO.cachedTourName)
    }

    override fun verifyStep(): VerificationError? {
        // A missing view or text counts as an empty name.
        val name = nameView()?.text?.toString()?.trim() ?: ""
        if (name.isEmpty()) return VerificationError(getString(R.string.edit_tour_name_missing))
        // Stores the trimmed name only when verification passes, e.g. "  Hall A " is stored as
        // "Hall A".
        TourDAO.updateCachedTourName(name)
        return null
    }

    override fun onError(error: VerificationError) {
        nameView()?.error = error.errorMessage
    }
}
