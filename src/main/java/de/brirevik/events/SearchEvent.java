package de.brirevik.events;

/** The text typed into a search action view. */
public class SearchEvent {
    public final String search;

    public SearchEvent(String search) {
        this.search = search;
    }
}
