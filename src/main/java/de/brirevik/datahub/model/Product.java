/*
 * One ORMLite row per product keyed by _id; bookmarks identify the product by legacyId under a
 * fixed type string.
 */
package de.brirevik.datahub.model;

import com.j256.ormlite.field.DatabaseField;

import de.brirevik.api.model.BookmarkableDomainObject;

/** An exhibitor's product, in one product category. */
public class Product extends BookmarkableDomainObject {
    @DatabaseField(id = true)
    public long _id;
    @DatabaseField
    public String legacyId;
    @DatabaseField
    public String name;
    @DatabaseField
    public Long exhibitorId;
    /**
     * ProductCategory's _id as a plain boxed value, null when the product has none.
     */
    @DatabaseField
    public Long productCategoryId;

    @Override
    public String getBookmarkType() {
        return "com.prisaza.dm.dmvenue.domain.Product";
    }

    @Override
    public String getBookmarkId() {
        return legacyId;
    }
}
