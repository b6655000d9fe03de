package de.brirevik;

/** Ids of the screens' loaders. */
public final class LoaderIds {
    public static final int LOADER_NEXT_EVENTS = 1;
    public static final int LOADER_EXHIBITOR_DETAIL = 100;
    public static final int LOADER_EXHIBITOR_DETAIL_PRODUCT_LIST = 101;
    public static final int LOADER_EXHIBITOR_LIST = 102;

    private LoaderIds() {
    }
}
