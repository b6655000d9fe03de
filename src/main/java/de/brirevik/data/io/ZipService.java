package de.brirevik.data.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks zips into the app's locations. */
public class ZipService {
    private final String basePath;
    private final FileFilter filter;

    /**
     * @param basePath the folder, in the location, that extractInputStream's subfolder is in ("" for the location itself)
     * @param filter which files to write, or null for all
     */
    public ZipService(String basePath, FileFilter filter) {
        this.basePath = basePath;
        this.filter = filter;
    }

    /** Unpacks the zip stream into basePath + subfolder of the location, and closes the stream. */
    public void extractInputStream(int location, String subfolder, InputStream inputStream) throws IOException {
        File folder = new File(FileService.getInstance().getPath(location, basePath + subfolder));
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                if (!entry.isDirectory() && (filter == null || filter.accept(file))) FileService.copy(zip, file);
            }
        }
    }
}
