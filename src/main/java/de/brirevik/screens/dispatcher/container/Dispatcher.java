package de.brirevik.screens.dispatcher.container;

import java.util.List;

import de.brirevik.common.config.Link;

/** A CMS dispatcher: the start page's tiles as links. */
public class Dispatcher {
    public String id;
    public List<Link> programDispatcherItems;
}
