/*
 * Loads the routing native libraries and checks that their reported release string and version
 * number match the constants in this class, throwing RuntimeException on any mismatch. Loading
 * Build or VERSION runs the check, so a mismatched library fails on first use.
 */
package com.prisaza.dm.android.routing;

import android.util.Log;

public final class Build {

    static {
        Build.load();
    }

    public static void load() {
        Build.VERSION.load();
        Build.VERSION.validate();
    }

    /**
     * Checks only the release string; a null version gives false.
     */
    public static boolean isValid(String version) {
        Build.VERSION.load();
        return Build.VERSION.validate(version);
    }

    private Build() {
    }

    public static final class VERSION {

        public static final String RELEASE = "1.0.1";

        /**
         * The value is computed by native code, which is why makeNumber loads the libraries first:
         * this initializer runs before the static block below.
         */
        public static final long NUMBER = VERSION.makeNumber(1, 0, 1, 0);

        public static native String getNativeRelease();

        public static native long getNativeNumber();

        private static native long makeNumberNative(int major, int minor, int release, int patch);

        private static boolean _loaded = false;

        static {
            VERSION.load();
            validate();
        }

        public static long makeNumber(int major, int minor, int release, int patch) {
            load();
            return VERSION.makeNumberNative(major, minor, release, patch);
        }

        static void load() {
            if (_loaded == false) {
                System.loadLibrary("c++_shared");
                System.loadLibrary("hdmmapcore");
                _loaded = true;
                Log.i("BuildVersion", "Router version release: " + getNativeRelease() + " number: " + getNativeNumber());
            }
        }

        /**
         * The release string is compared first, so a library with a different release fails on
         * that check before its number is read.
         */
        static void validate() {
            String native_release = getNativeRelease();
            if ( RELEASE.equals(native_release) == false ) {
                throw new RuntimeException("Invalid HDMRouting native library. Actual version: " + native_release + " Expected version: " + RELEASE);
            }

            long native_number = getNativeNumber();
            if ( NUMBER != native_number ) {
                throw new RuntimeException("Invalid HDMRouting native library. Actual version number: " + native_number + " Expected version number: " + NUMBER);
            }
        }

        static boolean validate(String version) {
            String native_release = getNativeRelease();
            return version != null && version.equals(native_release);
        }

        private VERSION() {}
    }
}
