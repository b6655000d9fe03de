/*
 * ProductsLoader reads one exhibitor's products from the database into a list in the background.
 * The gallery's onLoadFinished then turns that list into one text tile per product name. The
 * loader is typed to Object, so onLoadFinished casts the result back to a List of Product. The
 * gallery starts hidden and is shown only when the loaded list has items; each load replaces the
 * previous tiles.
 */
package de.brirevik.screens.product.container;

import android.content.Context;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;

import de.brirevik.app.R;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.ProductDAO;
import de.brirevik.datahub.model.Product;
import de.brirevik.util.BaseAsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/** An exhibitor's products, one tile each; hidden when there are none. */
public class ProductGallery extends LinearLayout {
    private final LinearLayout items;

    public ProductGallery(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.custom_product_gallery, this);
        items = findViewById(R.id.product_gallery_items);
        setVisibility(GONE);
    }

    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: data must be the list built by ProductsLoader.loadInBackground.
        List<Product> products = (List<Product>) data;
        items.removeAllViews();
        for (Product product : products) {
            TextView tile = (TextView) inflate(getContext(), R.layout.item_product_gallery, null);
            tile.setText(product.name);
            items.addView(tile);
        }
        // An empty result hides the gallery, even after an earlier non-empty load.
        setVisibility(products.isEmpty() ? GONE : VISIBLE);
    }

    /** Loads the products of one exhibitor as a List. */
    public static class ProductsLoader extends BaseAsyncTaskLoader<Object> {
        private final Long exhibitorId;

        public ProductsLoader(Context context, Long exhibitorId) {
            super(context);
            this.exhibitorId = exhibitorId;
        }

        @Override
        public Object loadInBackground() {
            List<Product> products = new ArrayList<>();
            // The query yields an ORMLite CloseableIterator over the database result, which must
            // be closed after reading.
            CloseableIterator<Product> iterator = ProductDAO.instance(DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler()).getProductsByExhibitor(exhibitorId);
            try {
                while (iterator.hasNext()) {
                    products.add(iterator.next());
                }
            } finally {
                // The finally block closes the iterator even if reading a row throws, and
                // closeQuietly swallows errors from the close itself.
                iterator.closeQuietly();
            }
            // Returned as a plain list, so no database resource is still open when onLoadFinished
            // runs.
            return products;
        }
    }
}
