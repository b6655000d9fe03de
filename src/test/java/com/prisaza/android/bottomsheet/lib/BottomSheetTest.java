/*
 * Shows a bottom sheet in a Robolectric activity and drags its view with synthetic touches. It
 * checks that a short drag springs back and that a long drag dismisses the sheet and calls the
 * builder's dismiss listener once. It also checks that destroying a second sheet closes it without
 * calling that listener.
 */
package com.prisaza.android.bottomsheet.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {

    private static View drag(TextView content, float dy) {
        // The content's third ancestor is the view that handles the drag.
        View sheet = (View) content.getParent().getParent().getParent();
        // A fixed 480 by 200 layout gives the sheet a size for the touches to act on; half its
        // height is 100 px.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 480, 200);
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10 + dy / 2, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 10 + dy, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
        // Runs the posted settle or dismiss work before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void showsItsContentClosesWhenSlidDownAndIsDestroyedQuietly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] dismissed = {0};
        BottomSheet.Builder builder = new BottomSheet.Builder(activity).setOnDismissListener(d -> dismissed[0]++);

        TextView content = new TextView(activity);
        BottomSheet sheet = builder.show(content, true);
        assertTrue(sheet.isShowing());
        assertEquals(Gravity.BOTTOM, sheet.getWindow().getAttributes().gravity);
        // a short drag springs back
        assertEquals(0f, drag(content, 40).getTranslationY(), 0);
        assertTrue(sheet.isShowing());
        // a drag past half the sheet closes it
        drag(content, 150);
        assertFalse(sheet.isShowing());
        assertEquals(1, dismissed[0]);

        BottomSheet other = builder.create(new TextView(activity), false);
        other.show();
        other.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.isShowing());
        // Still 1: destroying the second sheet did not call the listener.
        assertEquals(1, dismissed[0]);
    }
}
