package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics' crash reporting kit, which is not served: a kit that reports nothing.
 */
public class Crashlytics extends Kit {
}
