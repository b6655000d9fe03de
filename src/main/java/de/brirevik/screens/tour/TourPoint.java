/*
 * Holds what a tour screen shows for one stop: a top line, a headline, a logo flag and a number,
 * plus either the exhibitor or event behind it or an entrance POI. Building it from an exhibitor
 * or event first has BookmarkDAO initBookmark that object. The visited, text and alarm checks then
 * read the object's bookmark. An entrance has no base object, so all three checks return false.
 */
package de.brirevik.screens.tour;

import android.content.Context;

import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Poi;
import de.brirevik.myvenue.dao.BookmarkDAO;

/**
 * A stop of a tour as the tour screens show it: an exhibitor or an event (baseObject, with its
 * bookmark), or the tour's entrance (entranceObject). number is its place in the tour.
 */
public class TourPoint {
    public int number;
    public String topLine;
    public String headLine;
    public String logo;
    public boolean showLogoItem;
    public BookmarkableDomainObject baseObject;
    public Poi entranceObject;

    public TourPoint(Poi entrance) {
        entranceObject = entrance;
        // An entrance sets only a headline; topLine and baseObject stay null.
        headLine = entrance.name;
    }

    public TourPoint(Exhibitor exhibitor, Context context) {
        this(exhibitor, exhibitor.locationName, exhibitor.getDisplayName(), context);
        // Only exhibitor stops turn on the logo item.
        showLogoItem = true;
    }

    public TourPoint(Event event, Context context) {
        this(event, event.locationName, event.name, context);
    }

    private TourPoint(BookmarkableDomainObject object, String topLine, String headLine, Context context) {
        baseObject = object;
        this.topLine = topLine;
        this.headLine = headLine;
        BookmarkDAO.instance(BookmarkDatabaseHelper.instance(context).getDaoHandler()).initBookmark(object);
    }

    private Bookmark bookmark() {
        // Null for an entrance, and also for an object whose getBookmark returns null.
        return baseObject == null ? null : baseObject.getBookmark();
    }

    public boolean getVisited() {
        return bookmark() != null && bookmark().visited;
    }

    public boolean hasText() {
        // Empty text counts as no text, the same as null.
        return bookmark() != null && bookmark().text != null && !bookmark().text.isEmpty();
    }

    public boolean hasAlarm() {
        return bookmark() != null && bookmark().isReminderActive();
    }
}
