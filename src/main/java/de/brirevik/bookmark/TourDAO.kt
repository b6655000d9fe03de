/*
 * Keeps tours both in memory and in SharedPreferences. One in-memory CachedTour holds the tour
 * being edited as domain objects; saveCachedTour turns it into TourPosition entries and writes it
 * through the local-tour methods, while createCachedTour(context, tour) goes the other way by
 * resolving stored positions through the datahub DAOs. Stored tours live in one preferences file
 * per fair number, each tour stored as Gson JSON under its name, next to three JSON name lists
 * (all, changed, deleted) that tourAdded, tourChanged and tourDeleted keep in step. Deleting only
 * moves a name into the deleted list, so lookups check that list before reading a tour.
 */
package de.brirevik.bookmark

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.google.gson.Gson

import de.brirevik.api.model.Bookmarkable
import de.brirevik.api.model.BookmarkableDomainObject
import de.brirevik.common.config.Config
import de.brirevik.common.config.Settings
import de.brirevik.data.bookmark.BookmarkDatabaseHelper
import de.brirevik.data.database.DmagOrmLiteSqliteHelper
import de.brirevik.datahub.dao.EventDAO
import de.brirevik.datahub.dao.ExhibitorDAO
import de.brirevik.datahub.dao.PoiDAO
import de.brirevik.datahub.dao.ProductDAO
import de.brirevik.datahub.model.Event
import de.brirevik.datahub.model.Exhibitor
import de.brirevik.datahub.model.Poi
import de.brirevik.datahub.model.Product
import de.brirevik.myvenue.dao.BookmarkDAO
import de.brirevik.myvenue.model.AppEvent

import java.util.Collections

class TourDAO {

    companion object {

        /**
         * Prefix of the preferences file name; the fair number is appended, so local tours live in
         * "tour_preferences" + "local" = "tour_preferenceslocal".
         */
        private var PREFERENCES_TOURS: String = "tour_preferences"
        /**
         * Key prefix of the name lists; the fair number is appended inside the same file, e.g.
         * "all_tour_preferenceslocal" for local tours.
         */
        private var KEY_ALL_TOURS: String = "all_tour_preferences"
        private var KEY_ALL_TOURS_CHANGED: String = "all_tour_changed_preferences"
        private var KEY_ALL_TOURS_DELETED: String = "all_tour_deleted_preferences"
        /**
         * Fair number that marks a tour as local-only; isLocalTour compares against it and every
         * local file name and list key ends with it.
         */
        private var FAIR_NUMBER_LOCAL: String = "local"

        /**
         * Single shared tour being edited; null until one of the create or update methods runs,
         * and replaced rather than mutated by updateCachedTourPoints.
         */
        private var cachedTour: CachedTour? = null

        /**
         * Falls back to a fresh Poi() when there is no cached tour or it has no start yet, so
         * callers never see null.
         */
        val cachedTourEntrance: Poi get() {
            return cachedTour?.start ?: Poi()
        }

        val cachedTourBookmarks: List<BookmarkableDomainObject> get() {
            return cachedTour?.bookmarkList ?: ArrayList()
        }

        /**
         * Null when no tour is cached; otherwise the calculate flag, which updateCachedTourPoints
         * resets to false.
         */
        val cachedTourCalculateShortest: Boolean? get() {
            return cachedTour?.calculate
        }

        /**
         * Discards any current cached tour and starts an empty one: empty name, no start, local
         * fair number, empty list, calculate off.
         */
        fun createCachedTour(): CachedTour {
            cachedTour = CachedTour("", null, FAIR_NUMBER_LOCAL, ArrayList(), false)
            return cachedTour!! // GARANTIERT nicht null
        }

        /**
         * Rebuilds the cached tour from a stored Tour: name, then entrance looked up by the tour's
         * start name, then the resolved positions; because the points step creates a new
         * CachedTour, calculate always ends up false.
         */
        fun createCachedTour(context: Context, tour: Tour) {
            val daoHandler = DmagOrmLiteSqliteHelper.instance(context).daoHandler
            cachedTour = createCachedTour()
            updateCachedTourName(tour.name)
            val poi = PoiDAO.instance(daoHandler).getEntranceByName(tour.start)
            updateCachedTourStart(poi)
            val bookmarkList: MutableList<BookmarkableDomainObject> = arrayListOf()

            // Each position's type string picks the DAO to search by legacy ID; an AppEvent is
            // built locally with only _id set. Unknown types and lookups that return null are
            // dropped, so the list can be shorter than tour.positions.
            tour.positions?.forEach { pos ->
                val potential: BookmarkableDomainObject? = when (pos?.type) {
                    "com.prisaza.dm.dmvenue.domain.Product" -> ProductDAO.instance(daoHandler).getProductByLegacyId(pos.legacyId)
                    "com.prisaza.dm.dmvenue.domain.Talk" -> EventDAO.instance(daoHandler).getEventByLegacyId(pos.legacyId)
                    "com.prisaza.dm.dmvenue.domain.Exhibitor" -> ExhibitorDAO.instance(daoHandler).getExhibitorByLegacyId(pos.legacyId)
                    "com.prisaza.dm.dmvenue.domain.AppEvent" -> AppEvent().apply { _id = pos.legacyId }
                    else -> null
                }
                if (potential != null) {
                    bookmarkList.add(potential)
                }
            }
            // Runs last, since it copies the name and start already set above into the new
            // CachedTour.
            updateCachedTourPoints(bookmarkList.toTypedArray())
        }

        val cachedTourName: String get() {
            return cachedTour?.name ?: ""
        }

        /**
         * False both when nothing is cached and when the cached name is empty.
         */
        fun hasCachedTourName(): Boolean {
            return !TextUtils.isEmpty(cachedTourName)
        }

        /**
         * Keeps the current name and start but replaces the list with a copy of the array and sets
         * calculate back to false; creates an empty tour first if none exists.
         */
        fun updateCachedTourPoints(bookmarks: Array<BookmarkableDomainObject>): CachedTour? {
            if (cachedTour == null) {
                cachedTour = createCachedTour()
            }

            with(cachedTour!!) {
                cachedTour = CachedTour(name, start, FAIR_NUMBER_LOCAL, bookmarks.toMutableList(), false)
            }
            return cachedTour
        }

        /**
         * Swaps in place in the cached list; both indexes must lie inside the list or
         * Collections.swap throws IndexOutOfBoundsException.
         */
        fun swapCachedTourPoints(fromPosition: Int, toPosition: Int) {
            Collections.swap(cachedTour?.bookmarkList, fromPosition, toPosition)
        }

        fun updateCachedTourName(name: String) {
            if (cachedTour == null) {
                cachedTour = createCachedTour()
            }
            cachedTour?.name = name
        }

        fun updateCachedTourStart(entry: Poi) {
            if (cachedTour == null) {
                cachedTour = createCachedTour()
            }
            cachedTour?.start = entry
        }

        /**
         * Only ever sets the flag to true; the next updateCachedTourPoints call clears it again.
         */
        fun updateCachedTourCalculateShortestRoute() {
            if (cachedTour == null) {
                cachedTour = createCachedTour()
            }
            cachedTour?.calculate = true
        }

        /**
         * Points go first; the start written afterwards overrides the start that
         * updateCachedTourPoints copied over.
         */
        fun updateCachedTour(start: Poi, bookmarks: Array<BookmarkableDomainObject>) {
            updateCachedTourPoints(bookmarks)
            updateCachedTourStart(start)
        }

        /**
         * Needs a cached tour with a name and a start with a boothID, otherwise the !! checks
         * throw. First writes a fresh local tour (default entrance, no positions, marked added and
         * changed), then overwrites its entrance, then writes the positions.
         */
        fun saveCachedTour(context: Context, name: String? = null) {
            if (name != null) {
                updateCachedTourName(name)
            }
            this.createLocalTour(context, cachedTour?.name!!)
            this.updateLocalTourEntry(context, cachedTour?.name!!, cachedTour?.start?.boothID!!)

            val daoHandler = BookmarkDatabaseHelper.instance(context).daoHandler
            val list: MutableList<TourPosition> = arrayListOf()
            val bookmarkList = cachedTour?.bookmarkList ?: listOf()

            for (i in bookmarkList.indices) {
                val item = bookmarkList[i]
                // Every bookmark is cast to Bookmarkable and passed to initBookmark before its
                // position is recorded.
                BookmarkDAO.instance(daoHandler).initBookmark(item as Bookmarkable)

                // The list index becomes the position's order, so the third bookmark gets 2; the
                // type string and legacy ID mirror the lookup in createCachedTour. Unmatched types
                // are still added as TourPosition(-1, "", "", "").
                list.add(when (item.bookmarkType) {
                    "com.prisaza.dm.dmvenue.domain.Product" -> TourPosition(i, "com.prisaza.dm.dmvenue.domain.Product", "", (item as Product).legacyId)
                    "com.prisaza.dm.dmvenue.domain.AppEvent" -> TourPosition(i, "com.prisaza.dm.dmvenue.domain.AppEvent", "", (item as AppEvent)._id)
                    "com.prisaza.dm.dmvenue.domain.Talk" -> TourPosition(i, "com.prisaza.dm.dmvenue.domain.Talk", "", (item as Event).legacyId)
                    "com.prisaza.dm.dmvenue.domain.Exhibitor" -> TourPosition(i, "com.prisaza.dm.dmvenue.domain.Exhibitor", "", (item as Exhibitor).legacyID)
                    else -> TourPosition(-1, "", "", "")
                })
            }
            this.updateLocalTourPoints(context, cachedTour?.name!!, list)
        }

        /**
         * Create a auto generated tour which normally comes from the server.
         * Puts the tour automatically to the local "database".
         */
        fun putAutoTour(context: Context, tour: Tour): Tour {
            // Always writes to the local file, whatever fair number the given tour carries.
            val sharedPreferences = context.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            val localTour = Tour(tour.name, tour.start, FAIR_NUMBER_LOCAL, tour.positions)
            sharedPreferences.edit().putString(localTour.name, Gson().toJson(localTour, Tour::class.java)).commit()
            // Marks the tour added, which also clears it from the deleted list, but not changed.
            this.tourAdded(sharedPreferences, localTour.name, localTour.fairNumber)
            return localTour
        }

        /**
         * Create a local tour which is only stored on local device
         * Puts the tour automatically to the local "database"
         */
        fun createLocalTour(context: Context, name: String): Tour {
            val sharedPreferences = context.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            val entry = getDefaultEntrance(context)
            val tour = Tour(name, entry, FAIR_NUMBER_LOCAL, listOf())
            // Overwrites any tour of the same name with an empty one.
            sharedPreferences.edit().putString(name, Gson().toJson(tour, Tour::class.java)).commit()
            this.tourAdded(sharedPreferences, name, FAIR_NUMBER_LOCAL)
            this.tourChanged(sharedPreferences, name, FAIR_NUMBER_LOCAL)
            return tour
        }

        /**
         * Same storage as putAutoTour, without returning the tour; it is marked added only, not
         * changed.
         */
        fun createLocalTourFromServer(context: Context, tour: Tour) {
            val sharedPreferences = context.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            val localTour = Tour(tour.name, tour.start, FAIR_NUMBER_LOCAL, tour.positions)
            sharedPreferences.edit().putString(localTour.name, Gson().toJson(localTour, Tour::class.java)).commit()
            this.tourAdded(sharedPreferences, localTour.name, FAIR_NUMBER_LOCAL)
        }

        /**
         * Stores the tour in the file of its own fair number and marks it both added and changed;
         * with a null context nothing is written.
         */
        fun createTourFromServer(context: Context?, tour: Tour) {
            val sharedPreferences = context?.getSharedPreferences(PREFERENCES_TOURS + tour.fairNumber, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString(tour.name, Gson().toJson(tour, Tour::class.java))?.commit()
            this.tourAdded(sharedPreferences, tour.name, tour.fairNumber)
            this.tourChanged(sharedPreferences, tour.name, tour.fairNumber)
        }

        /**
         * Returns false when no JSON is stored under the name. Otherwise only the name lists
         * change: the name leaves the all and changed lists and joins the deleted list, while its
         * JSON stays stored.
         */
        fun deleteLocalTour(context: Context, name: String): Boolean {
            val sharedPreferences = context.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            if (sharedPreferences.contains(name)) {
                this.tourDeleted(sharedPreferences, name, FAIR_NUMBER_LOCAL)
                return true
            }
            return false
        }

        /**
         * Reads the old tour before deleting it, because once its name is in the deleted list
         * getLocalTour returns null for it. Missing fields fall back to the default entrance, the
         * local fair number and an empty list; the old JSON remains under the old name.
         */
        fun updateLocalTourName(context: Context, newName: String, oldName: String): Tour? {
            var tour = this.getLocalTour(context, oldName)
            val entry = getDefaultEntrance(context)
            this.deleteLocalTour(context, oldName)
            tour = Tour(
                    newName,
                    tour?.start ?: entry,
                    tour?.fairNumber ?: FAIR_NUMBER_LOCAL,
                    tour?.positions ?: listOf()
            )
            this.createLocalTour(context, tour)
            return tour
        }

        /**
         * Change the tour entrance of a local Tour
         */
        fun updateLocalTourEntry(context: Context?, name: String, entry: String): Tour? {
            // Writes whether or not a tour of that name exists, keeps its positions (null if it
            // was absent) and does not touch the added or changed lists.
            val sharedPreferences = context?.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            var tour = this.getLocalTour(context, name)
            tour = Tour(name, entry, FAIR_NUMBER_LOCAL, tour?.positions)
            sharedPreferences?.edit()?.putString(name, Gson().toJson(tour, Tour::class.java))?.commit()
            return tour
        }

        /**
         * Not implemented; use the overload taking typed TourPositions.
         */
        @Deprecated("Types must be supplied")
        fun updateLocalTourPoints(context: Context, name: String, legacyIDs: Array<String>): Tour? {
            throw NotImplementedError()
        }

        /**
         * "Overwrite" a set of tour points with the new list
         * Only affects on local tour names
         *
         * @param context      reference to the app's context
         * @param name         name of the tour to update
         * @param positions    list of updated positions
         * @return the updated tour
         */
        fun updateLocalTourPoints(context: Context?, name: String, positions: List<TourPosition>): Tour? {
            // Returns null when the context is null or no tour is stored under the name.
            val sharedPreferences = context?.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            if (sharedPreferences?.contains(name) == true) {
                val gson = Gson()
                val json = sharedPreferences.getString(name, "") ?: ""
                var tour: Tour = gson.fromJson<Tour>(json, Tour::class.java)!!

                // Only the positions change; name, start and fair number come from the stored
                // JSON.
                tour = Tour(tour.name, tour.start, tour.fairNumber, positions.toList())

                sharedPreferences.edit().putString(name, gson.toJson(tour, Tour::class.java)).commit()
                this.tourChanged(sharedPreferences, name, FAIR_NUMBER_LOCAL)
                return tour
            }
            return null
        }

        fun swapLocalTourPoints(context: Context?, name: String, from: Int, to: Int): Tour? {
            // Returns null when the context is null or the name is not stored; otherwise the tour
            // is marked changed.
            val sharedPreferences = context?.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            if (sharedPreferences?.contains(name) == true) {
                val gson = Gson()
                val json = sharedPreferences.getString(name, "") ?: ""
                val currentTour: Tour = gson.fromJson<Tour>(json, Tour::class.java)!!
                // Swaps on an array copy of the positions, then writes the reordered list back as
                // a new Tour.
                val positions = currentTour.positions?.toTypedArray()
                positions?.swap(from, to)

                val tour: Tour = Tour(currentTour.name, currentTour.start, currentTour.fairNumber, positions?.toList())

                sharedPreferences.edit().putString(name, gson.toJson(tour, Tour::class.java)).commit()
                this.tourChanged(sharedPreferences, name, FAIR_NUMBER_LOCAL)
                return tour
            }
            return null
        }

        fun getLocalTour(context: Context?, name: String): Tour? {
            return this.getTourByFairNumber(context, name, FAIR_NUMBER_LOCAL)
        }

        /**
         * Returns one slot per name in the all list; a name with no stored JSON leaves a null
         * slot, e.g. ["a","b"] with no JSON for "b" gives [tour a, null].
         */
        fun getAllToursByFairNumber(context: Context?, fairNumber: String): Array<Tour?> {
            return this.getToursByTableAndFairNumber(context, KEY_ALL_TOURS, fairNumber)
        }

        fun getAllLocalTours(context: Context?): Array<Tour?> {
            return this.getToursByTableAndFairNumber(context, KEY_ALL_TOURS, FAIR_NUMBER_LOCAL)
        }

        fun getChangedToursByFairNumber(context: Context?, fairNumber: String): Array<Tour?> {
            return this.getToursByTableAndFairNumber(context, KEY_ALL_TOURS_CHANGED, fairNumber)
        }

        fun getChangedLocalTours(context: Context?): Array<Tour?> {
            return this.getToursByTableAndFairNumber(context, KEY_ALL_TOURS_CHANGED, FAIR_NUMBER_LOCAL)
        }

        /**
         * Deleted tours can still be returned here because deletion keeps their JSON.
         */
        fun getDeletedToursByFairNumber(context: Context?, fairNumber: String): Array<Tour?> {
            return this.getToursByTableAndFairNumber(context, KEY_ALL_TOURS_DELETED, fairNumber)
        }

        fun getDeletedLocalTours(context: Context?): Array<Tour?> {
            return this.getToursByTableAndFairNumber(context, KEY_ALL_TOURS_DELETED, FAIR_NUMBER_LOCAL)
        }

        /**
         * Clears the whole local file, including the three name lists, not just the tour entries.
         */
        fun clearAllLocalTours(context: Context?) {
            context?.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
                    ?.edit()
                    ?.clear()?.commit()
        }

        fun clearAllToursByFairNumber(context: Context?, fairNumber: String) {
            context?.getSharedPreferences(PREFERENCES_TOURS + fairNumber, Context.MODE_PRIVATE)
                    ?.edit()
                    ?.clear()?.commit()
        }

        /**
         * Returns null when the context is null, the name is not stored, or the name is in the
         * deleted list.
         */
        fun getTourByFairNumber(context: Context?, name: String, fairNumber: String): Tour? {
            val sharedPreferences = context?.getSharedPreferences(PREFERENCES_TOURS + fairNumber, Context.MODE_PRIVATE)
            var tour: Tour? = null

            if (sharedPreferences?.contains(name) == true) {
                val gson = Gson()
                // This reads the list stored under KEY_ALL_TOURS_DELETED + fairNumber, with "[]" as the default
                // when the key is absent. Any name found in it yields null even though its JSON is
                // still stored.
                val deletedJson = sharedPreferences.getString(this.KEY_ALL_TOURS_DELETED + fairNumber, gson.toJson(arrayOf<String>())) ?: ""
                val deletedArray: Array<String> = gson.fromJson(deletedJson, Array<String>::class.java)!!

                for (i in deletedArray.indices) {
                    if (deletedArray[i] == name) {
                        return tour
                    }
                }

                val json = sharedPreferences.getString(name, "") ?: ""
                tour = gson.fromJson<Tour>(json, Tour::class.java)

                if (null != tour) {
                    val entry = getDefaultEntrance(context)
                    // A tour without a start is repaired with the default entrance in its own
                    // file, keeping its fair number and positions.
                    if (null == tour.start) {
                        tour = Tour(tour.name, entry, tour.fairNumber, tour.positions)
                        sharedPreferences.edit().putString(name, gson.toJson(tour, Tour::class.java)).commit()
                    }
                }
            }
            return tour
        }

        fun isLocalTour(tour: Tour): Boolean {
            return tour.fairNumber == FAIR_NUMBER_LOCAL
        }

        /**
         * Keeps the given fair number inside the JSON and uses it for the name-list keys, but
         * always writes into the local file.
         */
        private fun createLocalTour(context: Context?, tour: Tour): Tour {
            val sharedPreferences = context?.getSharedPreferences(PREFERENCES_TOURS + FAIR_NUMBER_LOCAL, Context.MODE_PRIVATE)
            val tmpTour = Tour(tour.name, tour.start, tour.fairNumber, tour.positions ?: listOf())

            sharedPreferences?.edit()?.putString(tmpTour.name, Gson().toJson(tmpTour, Tour::class.java))?.commit()

            this.tourAdded(sharedPreferences, tmpTour.name, tmpTour.fairNumber)
            this.tourChanged(sharedPreferences, tmpTour.name, tmpTour.fairNumber)
            return tmpTour
        }

        /**
         * Used by deleteLocalTour; a later tourAdded for the same name takes it out of the deleted
         * list again.
         */
        private fun tourDeleted(sharedPreferences: SharedPreferences?, name: String, fairNumber: String) {
            this.deleteTourFromTableIfExists(sharedPreferences, name, KEY_ALL_TOURS + fairNumber)
            this.deleteTourFromTableIfExists(sharedPreferences, name, KEY_ALL_TOURS_CHANGED + fairNumber)
            this.addTourToTableIfNotExists(sharedPreferences, name, KEY_ALL_TOURS_DELETED + fairNumber)
        }

        /**
         * Adding and deleting exclude each other: the name joins the all list and leaves the
         * deleted list.
         */
        private fun tourAdded(sharedPreferences: SharedPreferences?, name: String, fairNumber: String) {
            this.addTourToTableIfNotExists(sharedPreferences, name, KEY_ALL_TOURS + fairNumber)
            sharedPreferences?.let { this.deleteTourFromTableIfExists(it, name, KEY_ALL_TOURS_DELETED + fairNumber) }
        }

        private fun tourChanged(sharedPreferences: SharedPreferences?, name: String, fairNumber: String) {
            this.addTourToTableIfNotExists(sharedPreferences, name, KEY_ALL_TOURS_CHANGED + fairNumber)
        }

        /**
         * The list key is tableName + fairNumber, matching the keys built in tourAdded,
         * tourChanged and tourDeleted; with a null context the JSON is empty and an empty array is
         * returned.
         */
        private fun getToursByTableAndFairNumber(context: Context?, tableName: String, fairNumber: String): Array<Tour?> {
            val sharedPreferences = context?.getSharedPreferences(PREFERENCES_TOURS + fairNumber, Context.MODE_PRIVATE)
            val gson = Gson()
            val json = sharedPreferences?.getString(tableName + fairNumber, gson.toJson(arrayOf<String>(), Array<String>::class.java)) ?: ""
            val names = gson.fromJson(json, Array<String>::class.java) ?: return arrayOf()

            val tours = arrayOfNulls<Tour>(names.size)
            for (i in names.indices) {
                val tourJson = sharedPreferences?.getString(names[i], null)
                if (null != tourJson) {
                    tours[i] = gson.fromJson<Tour>(tourJson, Tour::class.java)
                }
            }
            return tours
        }

        /**
         * Appends to the end and never stores a name twice, e.g. ["a"] plus "b" gives ["a","b"],
         * while adding "a" again leaves the list unchanged.
         */
        private fun addTourToTableIfNotExists(sharedPreferences: SharedPreferences?, name: String, tableName: String) {
            val gson = Gson()
            val json =  sharedPreferences?.getString(tableName, gson.toJson(arrayOf<String>())) ?: ""
            val localStringArray = gson.fromJson(json, Array<String>::class.java) ?: return  // no stored names to update
            if (localStringArray.contains(name)) return

            val tourNamesList= localStringArray.plus(name)
            sharedPreferences?.edit()?.putString(tableName, gson.toJson(tourNamesList, Array<String>::class.java))?.commit()
        }

        /**
         * Returns early when the list is empty or lacks the name, so the new array is always one
         * shorter than the old one.
         */
        private fun deleteTourFromTableIfExists(sharedPreferences: SharedPreferences?, name: String, tableName: String) {
            val gson = Gson()
            val json = sharedPreferences?.getString(tableName, gson.toJson(arrayOf<String>())) ?: ""
            val localTourNames = gson.fromJson(json, Array<String>::class.java)

            if (localTourNames.isEmpty()) return
            if (!localTourNames.contains(name)) return

            // copy all names except the removed one
            var offset = 0
            val updatedTourNames = arrayOfNulls<String>(localTourNames.size - 1)
            // After the removed name is passed, offset is 1 and each slot takes the next element.
            // Removing "b" from ["a","b","c"] gives i=0 "a", then at i=1 offset becomes 1 and the
            // slot gets "c", so the result is ["a","c"].
            for (i in updatedTourNames.indices) {
                if (localTourNames[i] == name) {
                    offset++
                }
                updatedTourNames[i] = localTourNames[i + offset]
            }

            sharedPreferences?.edit()?.putString(tableName, gson.toJson(updatedTourNames, Array<String>::class.java))?.commit()
        }

        /**
         * Returns the configured default entrance, or the literal fallback text when the config,
         * its settings or the value is missing; that text then gets stored as a tour start like
         * any real entrance.
         */
        fun getDefaultEntrance(context: Context?): String {
            val config = Config.instance(context)
            val settings: Settings? = config?.settings
            val defaultEntrance = settings?.default_entrance
            return defaultEntrance ?: "Failed to get Entrance"
        }
    }
}
