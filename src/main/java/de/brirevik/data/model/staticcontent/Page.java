package de.brirevik.data.model.staticcontent;

import java.util.List;

/**
 * A CMS page, with its subpages: a static page's baseUrl is its file in the static content folder
 * (with its query), the start page's baseUrl the folder of its highlights' images; a
 * highlight has an image there and a title.
 */
public class Page {
    public String id;
    public String baseUrl;
    public String title;
    public String image;
    public List<Page> pages;
}
