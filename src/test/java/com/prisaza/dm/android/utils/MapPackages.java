package com.prisaza.dm.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test data: zips and map packages written by the tests. */
public final class MapPackages {

    private MapPackages() {
    }

    /** Writes a zip of the given entry names and texts. */
    public static File zip(File file, String... namesAndTexts) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /** A map package of the sample venue, updated at the given time, with its own map.json. */
    public static File mapPackage(File file, String mapFile, String updated) throws IOException {
        return zip(file,
                "map.json", "{\"project_name\":\"venue\",\"target_sdk_version\":\"2.3.1\",\"customer_name\":\"fair\","
                        + "\"instance\":\"live\",\"current_map_comment\":\"test\",\"current_map_file\":\"" + mapFile + "\","
                        + "\"current_map_size\":1,\"current_map_updated\":\"" + updated + "\"}",
                "map_resources.plist", "<plist version=\"1.0\"><dict><key>mapConfig</key><string>config.json</string>"
                        + "<key>levels</key><integer>2</integer></dict></plist>",
                "config.json", "{\"camera-target\":[52.3,9.8,0],\"camera-distance\":250}");
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
