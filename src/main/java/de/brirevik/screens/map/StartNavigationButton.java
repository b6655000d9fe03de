/*
 * A text view that starts in-app navigation to a booth. setTarget stores the booth and also
 * switches visibility. The click handler reads the stored booth when the button is clicked, so the
 * posted RouterEvent always carries the latest target.
 */
package de.brirevik.screens.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.router.RouterEvent;
import de.greenrobot.event.EventBus;

/** Opens the route dialog to its booth (route "navigation", the booth under "KEY_POI_AREA_MAPPING"); hidden without one. */
public class StartNavigationButton extends TextView {
    private PoiAreaMapping target;

    public StartNavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays hidden until setTarget receives a booth.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // Reads the field at click time, not when the listener is built.
                arguments.putSerializable("KEY_POI_AREA_MAPPING", target);
                EventBus.getDefault().post(new RouterEvent("navigation", arguments));
            }
        });
    }

    public PoiAreaMapping getTarget() {
        return target;
    }

    public void setTarget(PoiAreaMapping target) {
        this.target = target;
        setVisibility(target != null ? VISIBLE : GONE);
    }
}
