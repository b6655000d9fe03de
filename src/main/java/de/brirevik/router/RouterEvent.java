package de.brirevik.router;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Asks the router to show a route: a path such as "exhibitor/12", a deep link, or a web, phone
 * or mail address; with the arguments for the screen and the fragment that waits for its result.
 */
public class RouterEvent {
    private final String route;
    private Bundle arguments;
    private final Fragment targetFragment;

    public RouterEvent(String route) {
        this(route, null, null);
    }

    public RouterEvent(Uri uri) {
        this(uri.toString(), null, null);
    }

    public RouterEvent(String route, Bundle arguments) {
        this(route, null, arguments);
    }

    public RouterEvent(String route, Fragment targetFragment, Bundle arguments) {
        this.route = route;
        this.targetFragment = targetFragment;
        this.arguments = arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public String getRoute() {
        return route;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Fragment getTargetFragment() {
        return targetFragment;
    }
}
