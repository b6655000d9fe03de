/*
 * Static Android helpers: a GLES 3.0 capability check, dp-to-pixel conversion, opening a URL in
 * whatever app handles it, and an info dialog about the latest map. The dialog gets a centred
 * title view. It shows the SDK version string, or an incompatibility message when the latest map
 * targets another SDK version. A TripleTouchListener on that view makes three quick taps swap the
 * title between that text and the map's project name and update stamp. Each list item in the
 * dialog opens the URL at the same index through tryOpenUrl.
 */
package com.prisaza.dm.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.prisaza.dm.android.mapsdk.BuildConfig;
import com.prisaza.dm.android.mapsdk.HDMVersion;
import com.prisaza.dm.android.mapsdk.R;

public abstract class AndroidUtils {

    private static final String TAG = "sdk::androidUtils";

    public static boolean isSupportGLES30(@NonNull Context context) {
        boolean res = false;
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // A missing activity service gives false rather than an exception.
        if (am != null) {
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the
            // lower 16, so a device reporting 0x30002 (3.2) passes while 0x20000 (2.0) does not.
            res = (info.reqGlEsVersion >= 0x30000);
        }
        return res;
    }

    public static int dpi2px(@NonNull final Context context, int dp) {
        Resources r = context.getResources();
        // Scales by the display density and rounds to the nearest pixel: 16 dp at density 1.5
        // gives 24 px, and 10 dp at 1.33 gives 13.3, rounded to 13.
        float pxFloat = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
        return Math.round(pxFloat);
    }

    public static void tryOpenUrl(@NonNull final Context context, final String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is what the platform requires when an activity is started from a context
            // that is not an Activity, such as the application context.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URI the failure is only logged and the caller carries on.
            Log.e(TAG, "can't open url: " + url);
        }
    }

    public static void tryOpenDeepMapTM(@NonNull final Context context) {
        try {
            // The dialog is shown only for an Activity context, since it needs an activity window;
            // any other context makes the call do nothing.
            if (context instanceof Activity) {
                String[] items = new String[]{
                        context.getString(R.string.hdm_deepmap_info),
                        context.getString(R.string.hdm_deepmap_feedback),
                        context.getString(R.string.hdm_deepmap_company),
                };
                // Positions must line up with items: the click handler picks the URL at the tapped
                // item's position.
                final String[] items_url = new String[]{
                        context.getString(R.string.hdm_deepmap_info_url),
                        context.getString(R.string.hdm_deepmap_feedback_url),
                        context.getString(R.string.hdm_deepmap_company_url),
                };

                final String versionName = BuildConfig.DEEPMAP_VERSION_STRING;
                final DeepMap deepMap = DeepMap.getLatestDeepMap(context);
                final String titleMapName = deepMap.projectName + " " + deepMap.updated;

                // Shows the plain version string when the latest map is compatible, otherwise a
                // message naming this SDK's version and the one the map targets.
                final String titleSDK = HDMVersion.isSDKCompatible(deepMap) ? versionName :
                        ("Incompatible SDK version " + BuildConfig.DEEPMAP_SDK_VERSION_STRING + ", required: " + deepMap.targetSDKVersion);

                final TextView customTitle = new TextView(context);
                final int padding = dpi2px(context, 16);
                customTitle.setPadding(padding, padding, padding, padding);
                customTitle.setGravity(Gravity.CENTER);
                customTitle.setText(titleSDK);
                customTitle.setTextAppearance(context, android.R.style.TextAppearance_DialogWindowTitle);
                // Three quick taps switch the title between the SDK text and the map name, and
                // each switch also fires a long click on the title view.
                customTitle.setOnTouchListener(new TripleTouchListener() {
                    // True while the SDK text is showing; flipped after each swap so the next
                    // triple tap restores the other text.
                    boolean isSDK = true;

                    @Override
                    void onTripleTap() {
                        customTitle.performLongClick();
                        customTitle.setText(isSDK ? titleMapName : titleSDK);
                        isSDK = !isSDK;
                    }

                    @Override
                    void onDoubleTap() {
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCustomTitle(customTitle);
                builder.setTitle(context.getString(R.string.hdm_deepmap_title) + " " + versionName)
                        .setNegativeButton(R.string.hdm_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position of the tapped item, so it selects the
                                // matching entry of items_url.
                                tryOpenUrl(context, items_url[which]);
                            }
                        });
                builder.create().show();
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Counts consecutive short taps on a view and reports the second and third through the two
     * callbacks that subclasses supply.
     */
    abstract static class TripleTouchListener implements View.OnTouchListener {
        /**
         * Length of the current run of taps; back to 0 whenever a press lasts too long.
         */
        int numberOfTaps = 0;
        long lastTapTimeMs = 0;
        long touchDownMs = 0;

        abstract void onTripleTap();

        abstract void onDoubleTap();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownMs = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();

                    int tapTimeout = ViewConfiguration.getTapTimeout();
                    // A press held longer than the tap timeout ends the run, so a slow press in
                    // the middle of a sequence restarts counting from zero.
                    if (now - touchDownMs > tapTimeout) {
                        //it was not a tap
                        numberOfTaps = 0;
                        lastTapTimeMs = 0;
                        break;
                    }

                    // A tap joins the run only if it ends within the double-tap timeout of the
                    // previous tap's release, otherwise it starts a new run of 1. For example,
                    // with a 300 ms timeout, releases at 0, 200 and 400 ms count 1, 2, 3, while a
                    // gap of 350 ms restarts at 1.
                    if (numberOfTaps > 0
                            && (now - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
                        numberOfTaps += 1;
                    } else {
                        numberOfTaps = 1;
                    }

                    lastTapTimeMs = now;

                    // Only exact counts fire: a fourth quick tap makes the count 4 and fires
                    // nothing, and the count keeps rising until a slow gap or long press restarts
                    // it.
                    if (numberOfTaps == 3) {
                        onTripleTap();
                    } else if (numberOfTaps == 2) {
                        onDoubleTap();
                    }
                    break;
            }
            // Every event is consumed, so the view's own click handling does not see these
            // touches.
            return true;
        }
    }
}
