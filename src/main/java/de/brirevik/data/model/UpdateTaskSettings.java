package de.brirevik.data.model;

/**
 * An update task's settings: remoteUrl is what it downloads, infoUrl the CMS's publish
 * information, version the installed version, baseUrl where the CMS is installed, file the content
 * database's file.
 */
public class UpdateTaskSettings {
    public String version;
    public String remoteUrl;
    public String infoUrl;
    public String baseUrl;
    public String file;
}
