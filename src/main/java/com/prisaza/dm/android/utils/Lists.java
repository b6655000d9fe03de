/*
 * Null-safe helpers that return the first or last element of a list. They return a default, or
 * null when none is given, if the list is null or empty.
 */
package com.prisaza.dm.android.utils;

import java.util.List;

public final class Lists {

    private Lists() {
    }

    public static <T> T getFirst(List<T> list) {
        return getFirst(list, null);
    }

    public static <T> T getLast(List<T> list) {
        return getLast(list, null);
    }

    public static <T> T getFirst(List<T> list, T defaultValue) {
        return !isEmpty(list) ? list.get(0) : defaultValue;
    }

    public static <T> T getLast(List<T> list, T defaultValue) {
        return !isEmpty(list) ? list.get(list.size() - 1) : defaultValue;
    }

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

}
