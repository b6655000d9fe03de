package com.prisaza.dm.android.mapsdk;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The map package's map_resources.plist: a dict of file names, relative to the package folder.
 */
public class MapResourcesConfig {

    // A plain map of strings, so a DeepMap stored through Gson keeps it.
    HashMap<String, String> values = new HashMap<>();

    public MapResourcesConfig() {
    }

    /**
     * Reads the top-level dict of a property list; values other than strings are skipped.
     */
    public static MapResourcesConfig readPlistStream(InputStream in) throws XmlPullParserException, IOException {
        MapResourcesConfig config = new MapResourcesConfig();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String key = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (key != null && parser.getDepth() == 3) {
                    if ("string".equals(parser.getName())) {
                        config.values.put(key, parser.nextText());
                    }
                    key = null;
                }
            }
        } finally {
            in.close();
        }
        return config;
    }

    public String getMapConfig() {
        return values.get("mapConfig");
    }

    public String getCells() {
        return values.get("cells");
    }

    public String getAtlas() {
        return values.get("atlas");
    }

    public String getFont() {
        return values.get("font");
    }

    public String getSdfIcons() {
        return values.get("sdfIcons");
    }

    public String getStyle() {
        return values.get("style");
    }

    public String getSettings() {
        return values.get("settings");
    }

    public String getDatabase() {
        return values.get("database");
    }
}
