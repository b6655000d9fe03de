/*
 * Talks to a remote map update server over HTTP with OkHttp and turns its JSON catalogues into
 * DeepMap and project descriptors. An instance is bound to one base URL, customer and live-or-test
 * instance. fetchAvailableMaps downloads the catalogue, saves it in the map cache directory,
 * parses it with Gson and keeps the result in _availableMaps, which getAvailableMaps filters by
 * project. The static downloadAndInstallMap fetches a map archive, unzips it with Decompress into
 * the map's sourcePath, installs it and records it as the latest map. getProjectsForCustomer reads
 * the customer's project list the same way, through a cache file.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

public class MapDownloader {

    private static final String TAG = "sdk::MapDownloader";
    private static final String MAPS_CONFIG_FILENAME = "maps.json";
    private static final String MAPS_PROJECT_LIST_FILENAME = "customer_projects.json";

    private String _baseUrl, _customerName;
    /**
     * Selects the live or test folder of the catalogue on the server.
     */
    private boolean _isLive;
    /**
     * Result of the last successful fetchAvailableMaps: empty until then, and left unchanged when
     * a fetch fails.
     */
    private List<DeepMap> _availableMaps = new ArrayList<>();
    private Map<String, DeepMap> _downloadingMaps = new HashMap<>();
    private Context context;

    private static void le(String msg) {
        Log.e(TAG, msg);
    }

    private static void ld(String msg) {
        Log.d(TAG, msg);
    }

    public MapDownloader(Context context, String customerName, boolean isLive) {
        this(context, "http://update.maps.example/map/v2/", customerName, isLive);
    }

    public MapDownloader(Context context, String baseUrl, String customerName, boolean isLive) {
        // Stores the settings only; no network access happens until a fetch is requested.
        _baseUrl = baseUrl;
        _customerName = customerName;
        _isLive = isLive;
        this.context = context;
    }

    @WorkerThread
    public List<DeepMap> fetchAvailableMaps() {
        // Builds base/customer/instance/maps.json, where the instance folder is the live or test
        // constant chosen by _isLive.
        String url = _baseUrl + "/" + _customerName + "/" + (_isLive ? DeepMap.MAPS_CONFIG_LIVE : DeepMap.MAPS_CONFIG_TEST) + "/" +
                MAPS_CONFIG_FILENAME;

        InputStream is = null;
        ArrayList<DeepMap> deepMaps;
        Gson gson = new Gson();
        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Closes the body before throwing so the connection is released; the IOException
                // is caught below and becomes a null result.
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }

            is = response.body().byteStream();

            // The body is written to the cache file first and parsed from there; the file is
            // deleted only after a successful parse.
            File file = new File(DeepMap.getMapCachePath(context), MAPS_CONFIG_FILENAME);
            saveInputToFile(is, file);
            JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // Gson yields null for an empty document, and a catalogue without maps makes
            // getDeepMaps dereference null; both land in the NullPointerException handler and
            // return null.
            MapList list = gson.fromJson(reader, MapList.class);
            reader.close();
            deepMaps = new ArrayList<>(list.getDeepMaps(context));
            file.delete();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Reached only on success, so a failed fetch keeps the previous list.
        _availableMaps.clear();
        _availableMaps.addAll(deepMaps);
        return deepMaps;
    }

    public List<DeepMap> getAvailableMaps(String projectName) {
        List<DeepMap> deepMaps;
        // A null or empty project name returns the stored list itself rather than a copy, so the
        // caller sees later fetches, and any change the caller makes alters the stored list.
        if (!TextUtils.isEmpty(projectName)) {
            deepMaps = new ArrayList<>();
            for (DeepMap map : _availableMaps) {
                // Filtering builds a new list holding only entries whose project name equals the
                // argument exactly.
                if (projectName.equals(map.projectName)) deepMaps.add(map);
            }
        } else {
            deepMaps = _availableMaps;
        }
        return deepMaps;
    }

    /*
     * Check whether a newer version of the specified map is available and return it. If a newer map version is
     * found, the returned DeepMap can be used to download the newer map. If no newer version is available, the
     * returned DeepMap is identical to the specified DeepMap.
     */
    @WorkerThread
    public DeepMap checkForUpdate(DeepMap map) {
        // Always refetches, which also replaces _availableMaps; a failed fetch returns the given
        // map unchanged.
        List<DeepMap> deepMaps = fetchAvailableMaps();
        if (deepMaps != null) {
            for (DeepMap availableMap : deepMaps) {
                // Because && binds tighter than ||, this reads as (same customer and same project
                // and newer creation date) or the given map has no project name, and in the latter
                // case the first catalogue entry is returned. For a map created at 100, an entry
                // of the same customer and project created at 150 is returned; one created at 100
                // is not.
                if (availableMap.customerName.equals(map.customerName)
                        && availableMap.projectName.equals(map.projectName)
                        && availableMap.creationDate > map.creationDate
                        || TextUtils.isEmpty(map.projectName)) {
                    return availableMap;
                }
            }
        }
        return map;
    }

    private List<DeepMap> checkForUpdates() {
        List<DeepMap> result = new ArrayList<>();
        List<DeepMap> availableMap = fetchAvailableMaps();
        List<DeepMap> installedMap = fetchAvailableMaps();

        for (DeepMap map : availableMap) {
            for (DeepMap iMap : installedMap) {
                if (map.creationDate > iMap.creationDate) {
                    result.add(map);
                }
            }
        }
        return result;
    }


    public static boolean downloadAndInstallMap(@NonNull Context context, @NonNull DeepMap deepMap) throws IOException {
        return downloadAndInstallMap(context, "http://update.maps.example/map/v2/", deepMap);
    }

    public static boolean downloadAndInstallMap(@NonNull Context context, @NonNull String baseUrl, @NonNull DeepMap deepMap) throws IOException {
        // An invalid map clears the stored latest map and falls back to the map bundled in the
        // assets; if there is none, nothing is downloaded.
        if (!deepMap.isValid(context)) {
            DeepMap.resetLatestDeepMap(context);
            deepMap = DeepMap.getAssetsDeepMap(context);
        }
        if (deepMap == null) {
            return false;
        }

        // download names the local file after the URL's last path segment, so a remote path ending
        // in map.zip is saved as map.zip in the map files directory, replacing any earlier file of
        // that name.
        String url = baseUrl + File.separator + deepMap.getRemotePath();
        String mapPackage = download(context, url);

        // Extracts into the map's own sourcePath; a failed unzip is logged and thrown as
        // IOException.
        Decompress mapArchive = new Decompress(context, mapPackage, deepMap.sourcePath);
        if (!mapArchive.unzip()) {
            le("Error loading map: Can't unzip mapPackage " + mapPackage + " into" + deepMap.sourcePath);
            throw new IOException("Error loading map: Can't unzip mapPackage " + mapPackage + " into" + deepMap.sourcePath);
        }
        ld("Unzipped file " + mapPackage);

        // A fresh descriptor is read from the unpacked package and installed. It is stored as the
        // latest map only after both steps succeed, so a failure here leaves the stored latest map
        // as it was.
        DeepMap deepMap2download = new DeepMap(context);
        if (!deepMap2download.initWithPackageInfo(deepMap.sourcePath) || !deepMap2download.installMap(context)) {
            le("Installation failed for map " + url);
            throw new IOException("Installation failed for map " + url);
        }
        DeepMap.setLatestDeepMap(context, deepMap2download);

        ld("Downloaded and installed map " + url);
        // Returns true on success; every failure after the null check is thrown rather than
        // returned as false.
        return true;
    }

    private boolean isMapDownloading(DeepMap _deepMap) {
        if (!_deepMap.isValid(context)) {
            return false;
        }

        String url = _baseUrl + File.separator + _deepMap.getRemotePath();
        DeepMap oldDeepMap = _downloadingMaps.get(url);
        return _deepMap.equals(oldDeepMap);
    }

    public static List<DeepMap.DeepMapProject> getProjectsForCustomer(Context context, final String customerName) {
        List<DeepMap.DeepMapProject> projects = new ArrayList<>();
        String url = "http://update.maps.example/map/v2/" + File.separator + customerName + File.separator + MAPS_PROJECT_LIST_FILENAME;
        try {
            // saveUrlToFile names the cache file after the URL's last path segment, which is the
            // project-list file name, so the next line reopens that same file.
            saveUrlToFile(context, url);
            File file = new File(DeepMap.getMapCachePath(context), MAPS_PROJECT_LIST_FILENAME);
            JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            Gson gson = new Gson();
            ProjectList projectList = gson.fromJson(reader, ProjectList.class);
            reader.close();
            projects.addAll(projectList.getProjects(customerName));
        } catch (IOException e) {
            // Any I/O failure is printed and an empty list is returned, because projects are only
            // added after a full parse.
            e.printStackTrace();
        }
        return projects;
    }

    /**
     * Downloads url into the map cache directory under its last path segment; an unsuccessful
     * response throws IOException.
     */
    private static void saveUrlToFile(Context context, String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }

        InputStream is = response.body().byteStream();

        String fileName = Uri.parse(url).getLastPathSegment();
        File file = new File(DeepMap.getMapCachePath(context), fileName);
        saveInputToFile(is, file);
    }

    /**
     * Copies the stream to outFile in 4 KiB blocks, then closes both. The input is closed even
     * when opening the output fails, and a failure while closing the input is only printed.
     */
    private static void saveInputToFile(InputStream input, File outFile) throws IOException {
        try {
            OutputStream output = new FileOutputStream(outFile);
            try {
                byte[] buffer = new byte[4 * 1024];
                int read = 0;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Streams the response body straight to the map files directory with an Okio sink and returns
     * the file's absolute path; the sink is closed before the body, even when writing fails.
     */
    @WorkerThread
    private static String download(Context context, String url) throws IOException {
        String mapPath = DeepMap.getMapFilesPath(context);
        String mapPackageName = mapPath + File.separator + Uri.parse(url).getLastPathSegment();
        File mapPackage = new File(mapPackageName);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
        BufferedSink sink = Okio.buffer(Okio.sink(mapPackage));
        try {
            sink.writeAll(response.body().source());
        } finally {
            sink.close();
            response.body().close();
        }
        return mapPackage.getAbsolutePath();
    }

    /**
     * Gson target for the customer's project list, with separate live and testing arrays.
     */
    private class ProjectList {
        @SerializedName("customer_name")
        String remoteCustomerName;
        @SerializedName("projects_live")
        ArrayList<DeepMap.DeepMapProject> projects_live;
        @SerializedName("projects_testing")
        ArrayList<DeepMap.DeepMapProject> projects_testing;

        List<DeepMap.DeepMapProject> getProjects(String customerName) {
            ArrayList<DeepMap.DeepMapProject> projects = new ArrayList<>();
            // Dates follow yyyy-MM-dd'T'HH:mm:ss with no zone in the text, so they are read in the
            // device's default time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            for (DeepMap.DeepMapProject p : projects_live) {
                p.isLive = true;
                // A blank customer name in the file falls back to the name the caller asked for.
                p.customerName = TextUtils.isEmpty(remoteCustomerName) ? customerName : remoteCustomerName;
                try {
                    p.lastUpdate = sdf.parse(p.last_update).getTime();
                } catch (ParseException e) {
                    // An unparseable date becomes 0, which the check below treats as missing.
                    p.lastUpdate = 0;
                }

                // Entries without a project name, a customer name or a positive update time are
                // dropped.
                if (TextUtils.isEmpty(p.projectName) || TextUtils.isEmpty(p.customerName) || p.lastUpdate <= 0) {
                    continue;
                }
                projects.add(p);
            }

            // Same rules as the live loop, but the entries are marked as testing.
            for (DeepMap.DeepMapProject p : projects_testing) {
                p.isLive = false;
                p.customerName = TextUtils.isEmpty(remoteCustomerName) ? customerName : remoteCustomerName;
                try {
                    p.lastUpdate = sdf.parse(p.last_update).getTime();
                } catch (ParseException e) {
                    p.lastUpdate = 0;
                }

                if (TextUtils.isEmpty(p.projectName) || TextUtils.isEmpty(p.customerName) || p.lastUpdate <= 0) {
                    continue;
                }
                projects.add(p);
            }
            return projects;
        }
    }

    /**
     * Gson target for the maps catalogue, where each remote map holds a list of version
     * descriptors.
     */
    private class MapList {
        @SerializedName("instance")
        String instance;
        @SerializedName("customer_name")
        String customer_name;
        @SerializedName("maps")
        ArrayList<RemoteMap> maps;

        class RemoteMap {
            @SerializedName("project_name")
            String project_name;
            @SerializedName("current_map_file")
            String current_map;
            @SerializedName("current_map_comment")
            String current_map_comment;
            @SerializedName("current_map_updated")
            String current_map_updated;
            @SerializedName("versions")
            ArrayList<DeepMap> versions;
        }

        /**
         * Flattens every version of every remote map into one list: two maps with 3 and 1 versions
         * give 4 entries.
         */
        List<DeepMap> getDeepMaps(Context context) {
            String sourcePath = DeepMap.getMapCachePath(context);
            ArrayList<DeepMap> result = new ArrayList<>();
            for (RemoteMap remoteMap : maps) {
                for (DeepMap map : remoteMap.versions) {
                    // Each version gets the catalogue's customer, its remote map's project name, a
                    // live flag that is true only when instance equals the live constant, and its
                    // own comment and size passed back in.
                    map.init(context, customer_name, remoteMap.project_name, DeepMap.MAPS_CONFIG_LIVE.equals(instance), map.mapComment, map.size);
                    // Every entry points at the map cache directory as its source path.
                    map.sourcePath = sourcePath;
                    result.add(map);
                }
            }
            return result;
        }
    }
}
