/*
 * Makes the user's own appointments bookmarkable: the type key is a fixed string and the id is the
 * _id field, null until set.
 */
package de.brirevik.myvenue.model;

import de.brirevik.api.model.BookmarkableDomainObject;

/** An appointment of the user's own. */
public class AppEvent extends BookmarkableDomainObject {
    public String _id;

    @Override
    public String getBookmarkType() {
        return "com.prisaza.dm.dmvenue.domain.AppEvent";
    }

    @Override
    public String getBookmarkId() {
        return _id;
    }
}
