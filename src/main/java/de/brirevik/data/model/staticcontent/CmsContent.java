package de.brirevik.data.model.staticcontent;

import java.util.Date;
import java.util.List;

import de.brirevik.screens.dispatcher.container.Dispatcher;

/** The installed CMS content (staticcontent/content.json): its publish time, pages and dispatchers. */
public class CmsContent {
    public Date lastPublished;
    public List<Page> pages;
    public List<Dispatcher> dispatchers;
}
