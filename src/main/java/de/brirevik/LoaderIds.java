/*
 * Each loader id is distinct and grouped by screen in blocks of hundreds. The private constructor
 * keeps the class a holder of constants only.
 */
package de.brirevik;

/** Ids of the screens' loaders. */
public final class LoaderIds {
    public static final int LOADER_NEXT_EVENTS = 1;
    public static final int LOADER_EXHIBITOR_DETAIL = 100;
    public static final int LOADER_EXHIBITOR_DETAIL_PRODUCT_LIST = 101;
    public static final int LOADER_EXHIBITOR_LIST = 102;
    public static final int LOADER_TOUR_EXHIBITORS = 200;
    public static final int LOADER_TOUR_POINTS_START = 201;

    private LoaderIds() {
    }
}
