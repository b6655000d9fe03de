/*
 * Drives AndroidUtils through a real Robolectric activity. One test opens the info dialog for the
 * stored latest map, finds its title by walking the view tree, taps it three times to change its
 * text, and clicks a list entry to check the intent that gets started. The other checks
 * dp-to-pixel conversion at hdpi and reads GLES 3.0 support from a shadowed ActivityManager's
 * configuration info.
 */
package com.prisaza.dm.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    /**
     * Depth-first search over the view tree that returns the first TextView whose text starts with
     * the dialog title's prefix, or null when none does.
     */
    private static TextView findTitle(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("DeepMap")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTitle(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void infoDialogOpensItsUrlsAndATripleTapShowsTheMap() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog describes the stored latest map, so one has to be stored before it opens.
        DeepMap.setLatestDeepMap(activity, DeepMap.getDefaultMap(activity));
        AndroidUtils.tryOpenDeepMapTM(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = findTitle(dialog.getWindow().getDecorView());
        assertEquals("DeepMap\u2122 2.3.1.LOCAL 2a9e3d6", title.getText().toString());
        // Each tap is a DOWN followed by an UP; after the third, the title switches from the
        // version line to the map's project name and its stamp.
        for (int tap = 0; tap < 3; tap++) {
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        assertEquals("venue 2026-08-01T10:00:00", title.getText().toString());

        ListView items = dialog.getListView();
        assertEquals(3, items.getAdapter().getCount());
        // Clicking the first of the three entries starts an ACTION_VIEW intent for that entry's
        // URL.
        items.performItemClick(items, 0, 0);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://maps.example/info", opened.getDataString());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void convertsDpAndTellsGles3Support() {
        Context context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // hdpi has a density of 1.5, so 16 dp comes out as 16 × 1.5 = 24 px.
        assertEquals(24, AndroidUtils.dpi2px(context, 16));
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means GLES 2.0
        // and 0x30000 means 3.0.
        info.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
        assertFalse(AndroidUtils.isSupportGLES30(context));
        // The same info object is changed in place, and the second check sees the new version
        // without it being set again.
        info.reqGlEsVersion = 0x30000;
        assertTrue(AndroidUtils.isSupportGLES30(context));
    }
}
