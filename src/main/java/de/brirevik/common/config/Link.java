package de.brirevik.common.config;

/** A link of the start screen's tiles: a route or URL, or a static page when type is "staticpage". */
public class Link {
    public String id;
    public String headline;
    public String type;
    public String url;
    public String icon;
}
