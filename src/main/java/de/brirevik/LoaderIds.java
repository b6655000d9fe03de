package de.brirevik;

/** Ids of the screens' loaders. */
public class LoaderIds {
    public static final int LOADER_NEXT_EVENTS = 1;
}
