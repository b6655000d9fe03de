/*
 * Decides whether a map's target SDK string accepts this SDK's version. The target is either a
 * bare version, which must match exactly, or an operator and a version separated by one space,
 * where the operator is >, <, >=, <= or ~>. compareSemvers returns -1 when the SDK side is greater
 * and 1 when it is smaller. The operator checks read that reversed sign, so "> 2.0" passes when
 * the result is -1.
 */
package com.prisaza.dm.android.mapsdk;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.prisaza.dm.android.utils.DeepMap;
import com.prisaza.dm.android.utils.Lists;

import java.util.ArrayList;
import java.util.Arrays;

public class HDMVersion {
    public static final String TAG = "sdk::" + HDMVersion.class.getSimpleName();

    public static final String sdkVersion = BuildConfig.DEEPMAP_SDK_VERSION_STRING;

    public static boolean isSDKCompatible(@NonNull DeepMap map) {
        if (TextUtils.isEmpty(map.targetSDKVersion)) return false;

        // Splitting on a single space means a doubled space adds an empty token and pushes the
        // count past two, which is rejected below.
        ArrayList<String> tokens = new ArrayList<>(Arrays.asList(map.targetSDKVersion.split(" ")));

        if (tokens.size() > 2 || tokens.size() == 0) {
            Log.d(TAG, "Invalid map data target SDK " + map.targetSDKVersion);
            return false;
        }

        int differenceLastLhs;
        try {
            // A non-numeric part in either version makes the check return false instead of
            // throwing.
            differenceLastLhs = compareSemvers(sdkVersion, Lists.getLast(tokens));
        } catch (NumberFormatException ignored) {
            return false;
        }

        if (tokens.size() == 1) {
            return differenceLastLhs == 0;
        } else {
            String operation = Lists.getFirst(tokens);
            // "~>" needs at least the given version and is then rewritten as "<" with the last
            // part maxed. "~> 2.3" becomes "< 2.2147483647", so 2.3.1 passes, and "~> 2.3.1"
            // becomes "< 2.3.2147483647".
            if ("~>".equals(operation)) {
                // A result of 1 means the SDK is below the given version, which ~> rejects before
                // rewriting.
                if (differenceLastLhs == 1) return false;
                String versionFrom = Lists.getLast(tokens);
                String[] versionFromParts= versionFrom.split("\\.");
                StringBuilder smallerVersion = new StringBuilder("");
                for (int i = 0; i < versionFromParts.length - 1; i++) {
                    smallerVersion.append(versionFromParts[i]).append(".");
                }
                smallerVersion.append(Integer.MAX_VALUE);

                try {
                    tokens.remove(tokens.size() - 1);
                    tokens.add(smallerVersion.toString());

                    differenceLastLhs = compareSemvers(sdkVersion, Lists.getLast(tokens));
                    operation = "<";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (">".equals(operation)) {
                return differenceLastLhs == -1;
            } else if ("<".equals(operation)) {
                return differenceLastLhs == 1;
            } else if (">=".equals(operation)) {
                return differenceLastLhs == -1 || differenceLastLhs == 0;
            } else if ("<=".equals(operation)) {
                return differenceLastLhs == 1 || differenceLastLhs == 0;
            } else {
                // Any other operator, such as = or ==, makes the map incompatible.
                return false;
            }
        }
    }

    /**
     * Missing parts count as 0, so 2.3 equals 2.3.0, and parts past the third are ignored.
     * Comparing 2.3.1 with 2.4 stops at the second part, where 3 < 4, and returns 1.
     * Integer.valueOf throws NumberFormatException on empty or non-numeric parts, and callers
     * catch it.
     */
    private static int compareSemvers(String lhs, String rhs) throws NumberFormatException {
        String[] LsemVersionParts = lhs.split("\\.");
        String[] RsemVersionParts = rhs.split("\\.");

        for (int i = 0; i < 3; i++) {
            int LVersionNumberValue = 0;
            if (LsemVersionParts.length > i) {
                LVersionNumberValue = Integer.valueOf(LsemVersionParts[i]);
            }

            int RVersionNumberValue = 0;
            if (RsemVersionParts.length > i) {
                RVersionNumberValue = Integer.valueOf(RsemVersionParts[i]);
            }

            if (LVersionNumberValue > RVersionNumberValue) {
                return -1;
            } else if (LVersionNumberValue < RVersionNumberValue) {
                return 1;
            }
        }

        return 0;
    }
}
