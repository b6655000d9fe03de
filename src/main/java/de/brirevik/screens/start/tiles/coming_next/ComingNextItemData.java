/*
 * Pairs the object shown on a coming-next page with its booth mapping. StartFragment fills it with
 * either an event or an exhibitor, and poiAreaMapping may be null when no booth is known.
 */
package de.brirevik.screens.start.tiles.coming_next;

import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.datahub.model.PoiAreaMapping;

/** A coming-next page: an event or exhibitor with its booth. */
public class ComingNextItemData {
    public BookmarkableDomainObject bookmarkableDomainObject;
    public PoiAreaMapping poiAreaMapping;

    public ComingNextItemData(BookmarkableDomainObject bookmarkableDomainObject, PoiAreaMapping poiAreaMapping) {
        this.bookmarkableDomainObject = bookmarkableDomainObject;
        this.poiAreaMapping = poiAreaMapping;
    }
}
