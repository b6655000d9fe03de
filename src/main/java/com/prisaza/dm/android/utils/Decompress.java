/*
 * Extracts a zip archive into a target directory, reading it either from the app's assets or from
 * a file path. The constructor normalises the target path and creates it. unzip then walks the
 * entries in order. It creates directories for directory entries and copies each file entry's
 * bytes through storageFile. Any entry whose resolved path lies outside the target is skipped.
 * Success is reported as a boolean rather than an exception.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    private static final String TAG = "sdk::decompress";

    public static final String FILE_ASSETS_PREFIX = "assets://";

    private final Context context;
    private final String zipFile;
    /**
     * Always ends with the separator after construction, so entry names can be appended directly.
     */
    private String location;

    public Decompress(@NonNull Context context, @NonNull String zipFile, @NonNull String location) {
        this.context = context;
        this.zipFile = zipFile;
        this.location = location;
        if (!this.location.endsWith(File.separator)) {
            this.location += File.separator;
        }
        // Creates the target directory itself up front, so extraction works even when the archive
        // has no directory entries.
        checkDir("");
    }

    @WorkerThread
    public boolean unzip() {
        Log.v(TAG, "Start unzip " + zipFile + " into " + location);
        final long time_start = System.currentTimeMillis();
        boolean result = true;
        ZipInputStream zin = null;
        try {
            InputStream is;
            // The assets route needs a context; any other path is opened as a regular file.
            if (zipFile.startsWith(FILE_ASSETS_PREFIX) && context != null) {
                String name = zipFile.substring(FILE_ASSETS_PREFIX.length());
                is = context.getAssets().open(name);
            } else {
                is = new FileInputStream(zipFile);
            }
            BufferedInputStream bis = new BufferedInputStream(is);
            zin = new ZipInputStream(bis);
            // Canonical form with a trailing separator, so a sibling directory cannot pass the
            // prefix test: with target /d/map/, entry ../map2/f resolves to /d/map2/f/ and is
            // rejected even though /d/map2 starts with /d/map.
            String targetDir = new File(location).getCanonicalPath() + File.separator;
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // skip entries that would end up outside the target directory
                if (!(new File(location + ze.getName()).getCanonicalPath() + File.separator).startsWith(targetDir)) {
                    Log.e(TAG, "Skip entry outside target directory: " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    checkDir(ze.getName());
                } else {
                    final long time_start_item = System.currentTimeMillis();
                    File out = new File(location + ze.getName());
                    // storageFile reads until the stream reports -1, which ZipInputStream does at
                    // the end of the current entry, so exactly one entry is copied per call.
                    storageFile(zin, out);

                    Log.v(TAG, ze.getName() + " " + out.length() + "bytes" +
                            String.format(Locale.ENGLISH, " %.3fms ",
                                    (System.currentTimeMillis() - time_start_item) / 1000.0));
                    zin.closeEntry();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a corrupt archive or an unwritable target, stops extraction and
            // gives false; entries already written stay on disk.
            result = false;
        } finally {
            try {
                if (zin != null) zin.close();
            } catch (IOException e) {
                // A failure while closing also gives false, even if every entry was extracted.
                result = false;
            }
        }
        final long time_finish = System.currentTimeMillis();
        Log.v(TAG, "Time unzip " + zipFile +
                String.format(Locale.ENGLISH, " in %.3f sec ", (time_finish - time_start) / 1000.0));
        return result;
    }

    /**
     * Copies the rest of the input into file, replacing any existing content. It leaves the input
     * open because the caller keeps reading further entries from it.
     */
    private void storageFile(InputStream is, File file) throws IOException {
        FileOutputStream os = null;
        try {
            File dir = new File(file.getParent());
            if (!dir.exists()) {
                // File entries may arrive without a preceding directory entry, so parent
                // directories are created here.
                dir.mkdirs();
            }
            os = new FileOutputStream(file);
            byte[] bytes = new byte[4096];
            int count;

            // Read bytes to the Buffer until there is nothing more to read(-1).
            while ((count = is.read(bytes, 0, bytes.length)) != -1) {
                os.write(bytes, 0, count);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Decompress FileNotFoundException");
            e.printStackTrace();
            // Rethrown so that unzip reports false; an IndexOutOfBoundsException, by contrast, is
            // only logged and extraction moves on.
            throw e;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Decompress IndexOutOfBoundsException");
            e.printStackTrace();
        } finally {
            if (os != null) try {
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Decompress" + e.getMessage());
            }
        }
    }

    /**
     * Creates location + dir when it is not already a directory; the constructor calls it with an
     * empty string for the root.
     */
    private void checkDir(String dir) {
        File f = new File(location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
