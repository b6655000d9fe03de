/*
 * Keeps the last delivered result in a field: a start with a non-null result hands it back without
 * loading, a null result starts a fresh background load, and a reset clears it.
 */
package de.brirevik.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/** Loads once in the background and hands the kept result again on later starts. */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        // Stored before it is passed on, so the next onStartLoading can hand back the same data.
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
    }
}
