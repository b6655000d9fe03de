package de.brirevik.common.util;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Replaces ^1, ^2, ... with the arguments: expand("filter?^1=^2", "filter", "7") gives "filter?filter=7". */
    public static String expand(String template, String... args) {
        return TextUtils.expandTemplate(template, (CharSequence[]) args).toString();
    }

    /** The text for display: trimmed, and "" for null. */
    public static String formatString(String text) {
        return text == null ? "" : text.trim();
    }
}
