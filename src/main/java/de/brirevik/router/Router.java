/*
 * Turns each RouterEvent posted on the default EventBus into either a system intent or a fragment
 * change on the given activity. onEventMainThread first normalises the route: a dmag deep link
 * becomes its host plus path. It then picks a web, dial or mail intent, or asks screenFor for a
 * new fragment named by the route's first segment. show gives that fragment its arguments and the
 * route, then shows it as a dialog, as a top-level screen that clears the back stack, or as a
 * back-stack entry. The constructor registers on the bus, so the owner must call unregister when
 * the activity goes away.
 */
package de.brirevik.router;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import de.brirevik.MainActivity;
import de.brirevik.networking.attendee.NetworkingAttendeeFragment;
import de.brirevik.networking.attendee.NetworkingChooseCountryFragment;
import de.brirevik.screens.exhibitor.ExhibitorDetailFragment;
import de.brirevik.screens.exhibitor.ExhibitorListFragment;
import de.brirevik.screens.map.MapFragment;
import de.brirevik.screens.map.NavigationDialogFragment;
import de.brirevik.screens.myfair.container.tour.EditTourFragment;
import de.brirevik.screens.myfair.container.tour.TourNavigationFragment;
import de.brirevik.screens.start.StartFragment;
import de.brirevik.screens.tour.TourChooseStartDialogFragment;
import de.brirevik.screens.tour.TourReorderDialogFragment;
import de.brirevik.screens.update.UpdateFragment;
import de.brirevik.screens.webview.StaticPageFragment;
import de.brirevik.ui.actionsheet.ActionSheetDialogFragment;
import de.brirevik.ui.actionsheet.ActionSheetTourDialogFragment;
import de.greenrobot.event.EventBus;

/**
 * Shows the screen of each RouterEvent while registered: in the container, or as a dialog for a
 * dialog screen. A route is a path such as "exhibitor/12", also reached as the deep link
 * dmag://exhibitor/12; web addresses, "tel/<number>" and "mail" go to the system's browser,
 * dialer and mail app. A route without a screen is logged and ignored.
 */
public class Router {
    private static final String TAG = "Router";
    public static final String SCHEME = "dmag";

    private final FragmentActivity activity;
    /**
     * The id of the view whose fragment each non-dialog screen replaces.
     */
    private final int containerViewId;

    public Router(FragmentActivity activity, int containerViewId) {
        this.activity = activity;
        this.containerViewId = containerViewId;
        EventBus.getDefault().register(this);
        // the app opens on the start page
        if (activity.getSupportFragmentManager().findFragmentById(containerViewId) == null) {
            show("startseite", new StartFragment(), new Bundle(), null);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this method on the main thread because of its name, which the fragment
     * transactions need.
     */
    public void onEventMainThread(RouterEvent event) {
        Uri uri = Uri.parse(event.getRoute());
        String route = SCHEME.equals(uri.getScheme()) ? uri.getHost() + uri.getPath() : event.getRoute();
        // show writes "route" into this bundle, so a missing bundle is replaced by an empty one. A
        // bundle the event carries is changed in place.
        Bundle arguments = event.getArguments() != null ? event.getArguments() : new Bundle();
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (route.startsWith("tel/")) {
            // substring(4) drops "tel/". For example, "tel/0301234" opens the dialer with 0301234.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", route.substring(4), null)));
        } else if (route.equals("mail")) {
            // The address is the EXTRA_EMAIL string in the event's arguments.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", arguments.getString(Intent.EXTRA_EMAIL), null)));
        } else {
            show(route, screenFor(route), arguments, event.getTargetFragment());
        }
    }

    /** The screen of a route, or null when the app has none. */
    private Fragment screenFor(String route) {
        // The split is on "/" or "?". For example, "exhibitor/12" selects "exhibitor", and a route
        // with neither character is matched whole.
        switch (route.split("[/?]")[0]) {
            case "startseite":
                return new StartFragment();
            case "update":
                return new UpdateFragment();
            case "staticpage":
                return new StaticPageFragment();
            case "exhibitor":
                return new ExhibitorDetailFragment();
            case "partner_exhibitors":
                return new ExhibitorListFragment();
            case "action_sheet":
                return new ActionSheetDialogFragment();
            case "map":
                return new MapFragment();
            case "navigation":
                return new NavigationDialogFragment();
            case "tour_map":
                return new TourNavigationFragment();
            case "tour_edit":
            case "tour_choose_points":
                return new EditTourFragment();
            case "tour_reorder":
                return new TourReorderDialogFragment();
            case "tour_choose_start":
                return new TourChooseStartDialogFragment();
            case "action_sheet_tour":
                return new ActionSheetTourDialogFragment();
            case "networking":
                // Networking screens are matched on the whole route, so a route with anything more
                // after either of these paths gets no screen.
                switch (route) {
                    case "networking/attendees":
                        return new NetworkingAttendeeFragment();
                    case "networking/search/country_filter":
                        return new NetworkingChooseCountryFragment();
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    private void show(String route, Fragment screen, Bundle arguments, Fragment target) {
        if (screen == null) {
            Log.w(TAG, "no screen for route " + route);
            return;
        }
        // Every screen gets its full route under "route", such as "exhibitor/12", together with
        // the event's own arguments.
        arguments.putString("route", route);
        screen.setArguments(arguments);
        if (target != null) {
            // Request code 0 is used for every target.
            screen.setTargetFragment(target, 0);
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!(screen instanceof DialogFragment || screen instanceof StartFragment) && activity instanceof MainActivity) {
            // the start page turns the search toolbar on; every other screen has the normal one
            ((MainActivity) activity).toggleSearchToolbar(false, null);
        }
        // A dialog is shown with the route as its tag and does not replace the container.
        if (screen instanceof DialogFragment) {
            ((DialogFragment) screen).show(fragmentManager, route);
        } else if (screen instanceof StartFragment || screen instanceof UpdateFragment) {
            // top-level screens start a fresh back stack
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Neither the start page nor the update screen is added to the back stack.
            fragmentManager.beginTransaction().replace(containerViewId, screen, route).commit();
        } else {
            // Each other screen is recorded under its route, so Back returns to the screen it
            // replaced.
            fragmentManager.beginTransaction().replace(containerViewId, screen, route).addToBackStack(route).commit();
        }
    }

    /**
     * When no app handles the intent, the route is only logged.
     */
    private void startActivity(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for " + intent);
        }
    }
}
