package de.brirevik.data.model.staticcontent;

import java.util.Date;

/** The CMS server's publish information. */
public class CmsUpdateInformation {
    public Date lastPublished;
}
