// Stand-in for the native map engine (libhdmmapcore) under Robolectric: serves Build.VERSION's natives, the
// router library's version. It is not the real engine: it draws nothing, but answers what the Java side checks.
package engine;

import com.prisaza.dm.android.routing.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The router library's release "1.0.1" and its version number, computed as makeNumberNative(1, 0, 1, 0). */
@Implements(Build.VERSION.class)
public class ShadowBuildVersion {

    @Implementation
    protected static String getNativeRelease() {
        return "1.0.1";
    }

    @Implementation
    protected static long getNativeNumber() {
        return makeNumberNative(1, 0, 1, 0);
    }

    @Implementation
    protected static long makeNumberNative(int major, int minor, int release, int patch) {
        return major * 1000000L + minor * 10000L + release * 100L + patch;
    }
}
