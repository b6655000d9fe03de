package de.brirevik.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import de.brirevik.data.dao.UpdateDAO;
import de.brirevik.data.model.UpdateTaskSettings;
import de.brirevik.data.model.staticcontent.Page;

/** CMS pages: their route ("staticpage/" + the page's baseUrl) and their files in the static content folder. */
public class CMSPageHelper {

    public static String createRouteUri(Page page, Context context) {
        return "staticpage/" + page.baseUrl;
    }

    /** A file of the installed static content, such as a page or a highlight's image. */
    public static File getStaticContentFile(Context context, String path) {
        UpdateTaskSettings cms = UpdateDAO.instance(context).getUpdateTaskSettings("update_cms");
        String base = cms != null && cms.baseUrl != null ? Uri.parse(cms.baseUrl).getPath() : "";
        return new File(new File(base, "staticcontent"), path);
    }
}
