package de.brirevik.data.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files, by location and relative path. The app gives it its context at start
 * (getInstance(Context)); getInstance() then returns that service.
 */
public class FileService {
    /** The app's folder on external storage (Context.getExternalFilesDir), the one location used. */
    public static final int EXTERNAL = 0;

    private static FileService instance;
    private final Context context;

    private FileService(Context context) {
        this.context = context;
    }

    public static synchronized FileService getInstance(Context context) {
        instance = new FileService(context.getApplicationContext());
        return instance;
    }

    public static synchronized FileService getInstance() {
        return instance;
    }

    public String getPath(int location, String path) {
        return new File(context.getExternalFilesDir(null), path).getPath();
    }

    public InputStream getInputStream(int location, String path) throws FileNotFoundException {
        return new FileInputStream(getPath(location, path));
    }

    public void delete(int location, String path) {
        new File(getPath(location, path)).delete();
    }

    /** Writes the stream into the file, making its folders; the stream stays open. */
    static void copy(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
