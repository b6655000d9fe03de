/*
 * Counts how many distinct product categories an exhibitor's products fall into.
 */
package de.brirevik.datahub.dao;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.ProductCategory;

public class ProductCategoryDAO extends BaseDAO<ProductCategory> {
    private ProductCategoryDAO(DaoHandler daoHandler) {
        super(daoHandler, ProductCategory.class);
    }

    public static ProductCategoryDAO instance(DaoHandler daoHandler) {
        return new ProductCategoryDAO(daoHandler);
    }

    /** The number of product categories the exhibitor's products are in. */
    public long getProductCategoryCountForExhibitor(String exhibitorId) {
        // Counts over the product table, not the category table, so products in categories 4, 4
        // and 7 give 2. The id is bound as the ? parameter.
        return DaoHandler.sql(() -> dao.queryRawValue(
                "SELECT COUNT(DISTINCT productCategoryId) FROM product WHERE exhibitorId = ?", exhibitorId));
    }
}
