package de.econda.droidtrack;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for econda's droidtrack TrackingSession (the library is not served): sends nothing,
 * logs each page view and keeps them in pageViews so a run can see them.
 */
public class TrackingSession {
    private static TrackingSession instance;
    public final List<TrackingPageView> pageViews = new ArrayList<>();

    public static synchronized TrackingSession getInstance(Context context, String clientKey, boolean b, int i) {
        if (instance == null) instance = new TrackingSession();
        return instance;
    }

    public void startNextSession() {
    }

    public void addPageView(TrackingPageView pageView) {
        pageViews.add(pageView);
        Log.i("droidtrack", pageView.properties.toString());
    }
}
