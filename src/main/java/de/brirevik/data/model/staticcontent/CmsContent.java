package de.brirevik.data.model.staticcontent;

import java.util.Date;
import java.util.List;

/** The installed CMS content (staticcontent/content.json): its publish time and pages. */
public class CmsContent {
    public Date lastPublished;
    public List<Page> pages;
}
