package de.brirevik.api.model;

/** A content object with a bookmark; BookmarkDAO.initBookmark fills the bookmark in. */
public abstract class BookmarkableDomainObject extends BaseObject implements Bookmarkable {
    protected transient Bookmark bookmark;

    @Override
    public Bookmark getBookmark() {
        return bookmark;
    }

    @Override
    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }
}
