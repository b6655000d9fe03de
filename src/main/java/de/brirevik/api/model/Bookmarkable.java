package de.brirevik.api.model;

/** An object the user can bookmark; its bookmark is found by type and id. */
public interface Bookmarkable {
    Bookmark getBookmark();

    void setBookmark(Bookmark bookmark);

    String getBookmarkType();

    String getBookmarkId();
}
