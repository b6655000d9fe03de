package de.brirevik.data.model.staticcontent;

import java.util.List;

/** A CMS page, with its subpages. */
public class Page {
    public String id;
    public String baseUrl;
    public List<Page> pages;
}
