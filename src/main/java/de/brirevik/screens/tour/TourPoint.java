package de.brirevik.screens.tour;

import android.content.Context;

import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Poi;
import de.brirevik.datahub.model.Product;

/** One stop of a tour: a bookmarked exhibitor, event or product, or the tour's entrance. */
public class TourPoint {
    /** The 1-based place in the tour. */
    public int number;
    public String headLine;
    public String topLine;
    /** The logo's address; the content carries none. */
    public String logo;
    public boolean showLogoItem;
    public BookmarkableDomainObject baseObject;
    public final Poi entranceObject;

    public TourPoint(Poi entrance) {
        entranceObject = entrance;
        headLine = entrance.name;
        topLine = "";
    }

    public TourPoint(BookmarkableDomainObject object, Context context) {
        entranceObject = null;
        baseObject = object;
        if (object instanceof Exhibitor) {
            headLine = ((Exhibitor) object).getDisplayName();
            topLine = ((Exhibitor) object).locationName;
            showLogoItem = true;
        } else if (object instanceof Event) {
            headLine = ((Event) object).name;
            topLine = ((Event) object).locationName;
        } else if (object instanceof Product) {
            headLine = ((Product) object).name;
            topLine = "";
        }
    }

    public boolean getVisited() {
        Bookmark bookmark = baseObject == null ? null : baseObject.getBookmark();
        return bookmark != null && bookmark.visited;
    }

    public boolean hasText() {
        Bookmark bookmark = baseObject == null ? null : baseObject.getBookmark();
        return bookmark != null && bookmark.text != null && !bookmark.text.isEmpty();
    }

    public boolean hasAlarm() {
        Bookmark bookmark = baseObject == null ? null : baseObject.getBookmark();
        return bookmark != null && bookmark.isReminderActive();
    }
}
