/*
 * Works on the iterators the DAOs return; both methods cast them to ORMLite's closeable iterators,
 * so only iterators from the Android DAOs may be passed.
 */
package de.brirevik.data.dao;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.Iterator;

import de.brirevik.api.model.DaoHandler;

/** Counts and random access on the DAOs' result iterators, which are database cursors. */
public class DAOHelper {
    public static DAOHelper instance(DaoHandler daoHandler) {
        return new DAOHelper();
    }

    public int getCount(Iterator<?> iterator) {
        // Reads the row count from the underlying Android cursor without stepping the iterator.
        return ((AndroidDatabaseResults) ((CloseableIterator<?>) iterator).getRawResults()).getCount();
    }

    public <T> T get(Iterator<T> iterator, int position) {
        return DaoHandler.sql(() -> ((CloseableIterator<T>) iterator).moveAbsolute(position));
    }
}
