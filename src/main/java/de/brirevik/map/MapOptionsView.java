/*
 * Builds its column of children in code: the level list, the mode button and a hidden locate-me
 * button. The mode button keeps show3D and posts a Set3DMapEvent through the default EventBus on
 * each tap; level choices go to the listener passed to setLevels, and the locate-me button is
 * handed out for callers to show and drive.
 */
package de.brirevik.map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.brirevik.app.R;
import de.brirevik.events.map.Set3DMapEvent;
import de.greenrobot.event.EventBus;

import java.util.List;

/** The map's options: its level list, the 2D/3D switch and the locate-me button. */
public class MapOptionsView extends LinearLayout {
    private final ListView levelList;
    private final TextView modeButton;
    private final LocateMeButton locateMeButton;
    /**
     * Starts false, matching the button's first label, map_mode_3d.
     */
    private boolean show3D;

    public MapOptionsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        levelList = new ListView(context);
        levelList.setId(R.id.map_level_list);
        // a ListView would take all the width it may: the column is as wide as its buttons
        addView(levelList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        modeButton = new TextView(context);
        modeButton.setId(R.id.map_mode_button);
        // The label names the mode a tap switches to, not the current one.
        modeButton.setText(R.string.map_mode_3d);
        modeButton.setPadding(24, 16, 24, 16);
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show3D = !show3D;
                modeButton.setText(show3D ? R.string.map_mode_2d : R.string.map_mode_3d);
                // withAnimatin is always true for this button.
                EventBus.getDefault().post(new Set3DMapEvent(show3D, true));
            }
        });
        addView(modeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        locateMeButton = new LocateMeButton(context);
        locateMeButton.setId(R.id.map_locate_me);
        // Hidden at first; callers reach it through getLocateMeButton to show it.
        locateMeButton.setVisibility(GONE);
        addView(locateMeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLevels(List<Integer> levels, MapOptionsListAdapter.OnLevelChooseListener listener) {
        // Each call replaces the adapter, so the previous listener no longer receives taps.
        levelList.setAdapter(new MapOptionsListAdapter(levels, listener));
    }

    public LocateMeButton getLocateMeButton() {
        return locateMeButton;
    }

    /** Locate me: its first tap moves to the user, the next turns with the compass (heading). */
    public static class LocateMeButton extends ImageView {
        private boolean heading;

        public LocateMeButton(Context context) {
            super(context);
            setImageResource(R.drawable.map_locate_me);
        }

        public boolean isHeading() {
            return heading;
        }

        public void setHeading(boolean heading) {
            this.heading = heading;
            // Only leaving heading mode resets the rotation; entering it keeps the angle until
            // setCompassRotation runs.
            if (!heading) {
                setRotation(0);
            }
        }

        public void setCompassRotation(float degree) {
            // Turns the icon against the given angle: 90 degrees gives a rotation of -90.
            setRotation(-degree);
        }
    }
}
