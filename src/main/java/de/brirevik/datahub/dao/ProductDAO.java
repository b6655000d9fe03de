/*
 * Looks up a product by legacy id (first match or null) and lists an exhibitor's products as an
 * open cursor the caller must close.
 */
package de.brirevik.datahub.dao;

import com.j256.ormlite.dao.CloseableIterator;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Product;

public class ProductDAO extends BaseDAO<Product> {
    private ProductDAO(DaoHandler daoHandler) {
        super(daoHandler, Product.class);
    }

    public static ProductDAO instance(DaoHandler daoHandler) {
        return new ProductDAO(daoHandler);
    }

    public Product getProductByLegacyId(String legacyId) {
        return first("legacyId", legacyId);
    }

    public CloseableIterator<Product> getProductsByExhibitor(Long exhibitorId) {
        // An exhibitor with no products yields an empty iterator.
        return iterator("exhibitorId", exhibitorId);
    }
}
