/*
 * DeepMap describes one map package (customer, project, live or testing instance, zip file name,
 * size, update time) and carries it through its lifecycle. It unzips a package into a cache
 * folder, reads its map.json through Gson into CurrentDeepMap, and copies the unpacked folder into
 * a customer/project/instance folder under the app files directory. It records state in the
 * SharedPreferences file "installed": the latest map, the bundled assets map and the list of
 * installed maps. Static helpers check for and install updates through MapDownloader, either on a
 * new thread with callbacks posted to a Handler, or synchronously on a worker thread.
 * initWithPackageInfo must run before installMap and getMapConfig, because they depend on
 * sourcePath and the identity fields it fills.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.prisaza.dm.android.mapsdk.MapConfig;
import com.prisaza.dm.android.mapsdk.MapResourcesConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DeepMap implements Parcelable {
    private static final String TAG = "sdk::DeepMap";
    private static void ld(String s){ Log.d(TAG, s); }
    @SuppressWarnings("unused")
    private static void li(String s){ Log.i(TAG, s); }
    private static void lw(String s){ Log.w(TAG, s); }
    private static void le(String s){ Log.e(TAG, s); }

    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<DeepMap> CREATOR = new Parcelable.Creator<DeepMap>() {
        public DeepMap createFromParcel(Parcel source) {
            return new DeepMap(source);
        }

        public DeepMap[] newArray(int size) {
            return new DeepMap[size];
        }
    };

    public static final String DEFAULT_MAP_FOLDER = "DeepMap";
    public static final String DEFAULT_MAP_CONFIG_FILENAME = "map.json";
    /**
     * Appended to the files directory by getMapsRootFolder; every install destination must resolve
     * inside this folder.
     */
    public static final String MAPS_ROOT_FOLDER = "deepMaps";
    /**
     * Name of the descriptor read from an unpacked package by initWithPackageInfo, and the last
     * segment of availableRemoteMaps.
     */
    public static final String MAPS_CONFIG_FILENAME = "map.json";
    /**
     * Asset name probed by getDefaultMap, and the initial fileName until map.json supplies
     * current_map_file.
     */
    public static final String DEFAULT_MAP_FILENAME = "DeepMap.zip";

    /**
     * MAP_ASSETS_VERSION and MAP_VERSION are keys inside the preferences file named
     * MAPS_INSTALLED, and MAPS_INSTALLED is also the key under which that file stores the
     * installed-map list.
     */
    public static final String MAP_ASSETS_VERSION = "mapAssetsVersion";
    public static final String MAP_VERSION = "mapVersion";
    public static final String MAPS_INSTALLED = "installed";
    /**
     * Only an instance value equal to "live" sets isLive; any other value, including null, is
     * treated as testing, and both strings also serve as path segments.
     */
    public static final String MAPS_CONFIG_LIVE = "live";
    public static final String MAPS_CONFIG_TEST = "testing";

    /**
     * These start as "" so a freshly constructed instance has non-null strings for equals and for
     * the path builders.
     */
    public String customerName = "";
    public String projectName = "";
    public String targetSDKVersion = "";

    /**
     * Relative path customer/instance/fileName, built by initWithPackageInfo or init and returned
     * by getRemotePath.
     */
    private String remotePath = ""; // remote path
    /**
     * Relative path customer/instance/map.json, built alongside remotePath.
     */
    String availableRemoteMaps = "";

    /**
     * Raw timestamp text from map.json; parseTime converts it into creationDate.
     */
    @SerializedName("map_updated") public String updated; // last updated map time

    public boolean isLive;
    @SerializedName("map_comment")  public String mapComment;

    @SerializedName("map_file") public String fileName = DEFAULT_MAP_FILENAME; // map zip file name
    @SerializedName("map_size")  public long size;

    /**
     * Epoch milliseconds parsed from updated, or 0 when the text is missing or unparseable;
     * isValid treats 0 as invalid.
     */
    public long creationDate = 0; // = last Updated map time

    /**
     * Folder the package was unzipped into. installMap copies from it and getMapConfig reads the
     * config file from it, and it is not written to a Parcel.
     */
    public String sourcePath = ""; // local path

    /**
     * Leaves every field at its initial value; getDefaultMap and CurrentDeepMap.getDeepMap fill
     * the instance afterwards.
     */
    public DeepMap(Context context){
    }

    @WorkerThread
    public DeepMap(Context context, String mapPackage) {
        File file = new File(mapPackage);
        // A missing package is only logged, and the object keeps its default field values.
        if (!file.exists()){
            le("Error loading map: File doesn't exist " + mapPackage);
        } else {
            // Can be "" when neither cache directory is readable and writable.
            String dst = getMapCachePath(context);
            Decompress decompress = new Decompress(context, file.getAbsolutePath(), dst);
            if (!decompress.unzip()) {
                le("Error loading map: Can't unzip mapPackage " + mapPackage + " into " + dst);
                return;
            } else {
                ld("Unzipped file " + mapPackage);
            }
            // Stops before installing when map.json cannot be read, since the install path would
            // be built from empty identity fields.
            if (!initWithPackageInfo(dst)) {
                return;
            }
            // The install result is not checked here; the configs are still loaded afterwards.
            installMap(context);

            this.mapResourcesConfig = getMapResourceConfig(context);

            this.mapConfig = getMapConfig(context);
        }
    }

    /**
     * Fields are read in the same order writeToParcel writes them. sourcePath and the two cached
     * configs are not parceled, so they keep their initial values.
     */
    protected DeepMap(Parcel in) {
        this.customerName = in.readString();
        this.projectName = in.readString();
        this.targetSDKVersion = in.readString();
        this.remotePath = in.readString();
        this.availableRemoteMaps = in.readString();
        this.creationDate = in.readLong();
        this.isLive = in.readByte() != 0;
        this.mapComment = in.readString();
        this.fileName = in.readString();
        this.updated = in.readString();
        this.size = in.readLong();
    }

    /**
     * Gson target for a package's map.json; the SerializedName annotations map the snake_case keys
     * onto these fields.
     */
    public class CurrentDeepMap {
        @SerializedName("project_name") String project_name;
        @SerializedName("target_sdk_version") String target_sdk_version;
        @SerializedName("customer_name") String customer_name;
        @SerializedName("instance") String instance;
        @SerializedName("current_map_comment") String current_map_comment;
        @SerializedName("current_map_file") String current_map_file;
        @SerializedName("current_map_size") long current_map_size;
        @SerializedName("current_map_updated") String current_map_updated;

        /**
         * Only customer, project, instance, comment and size are passed to init. fileName keeps
         * its default, and updated is unset, so parseTime receives null and creationDate becomes
         * 0.
         */
        DeepMap getDeepMap(Context context) {
            DeepMap d = new DeepMap(context);
            d.init(context,
                    customer_name,
                    project_name,
                    MAPS_CONFIG_LIVE.equals(instance),
                    current_map_comment,
                    current_map_size
            );
            return d;
        }
    }

    /**
     * Holds one project entry; toString prints customer, project, instance label and the numeric
     * lastUpdate.
     */
    public class DeepMapProject {
        @SerializedName("name") String projectName;
        String customerName;
        @SerializedName("last_updated") String last_update;
        long lastUpdate;
        boolean isLive;

        public String toString() {
            return customerName + " " + projectName + " " + (isLive? "live" : "testing") + " " + lastUpdate;
        }
    }

    @Override
    public String toString(){
        return fileName + "  comment:" + mapComment + " " + customerName + " pj:" + projectName +
                " test:" + (isLive? "live" : "testing") + " time:" + updated;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        DeepMap deepMap = (DeepMap) o;

        return projectName.equals(deepMap.projectName) &&
                customerName.equals(deepMap.customerName) &&
                creationDate == deepMap.creationDate &&
                isLive == deepMap.isLive;
    }

    /**
     * Stricter than equals: the raw updated text must also match. This matters when two strings
     * parse to the same creationDate, for example when they differ only in text after the seconds.
     */
    public boolean compareSame(DeepMap deepMap) {
        if (deepMap == null || getClass() != deepMap.getClass()) return false;
        return projectName.equals(deepMap.projectName) &&
                customerName.equals(deepMap.customerName) &&
                isLive == deepMap.isLive &&
                creationDate == deepMap.creationDate &&
                updated.equals(deepMap.updated);
    }

    /**
     * Sets sourcePath first, even if parsing then fails. It reads path/map.json as UTF-8 and
     * copies every descriptor field. Only IOException is caught and turned into false; Gson parse
     * errors are unchecked and reach the caller.
     */
    public boolean initWithPackageInfo(String path) {
        sourcePath = path;

        try {
            File jsonPath = new File(path, MAPS_CONFIG_FILENAME);

            JsonReader reader = new JsonReader (new InputStreamReader(new FileInputStream(jsonPath), "UTF-8"));
            Gson gson = new Gson();
            CurrentDeepMap deepMap = gson.fromJson(reader, CurrentDeepMap.class);
            reader.close();

            this.projectName = deepMap.project_name;
            this.targetSDKVersion = deepMap.target_sdk_version;
            this.customerName = deepMap.customer_name;
            this.isLive = MAPS_CONFIG_LIVE.equals(deepMap.instance);
            this.mapComment = deepMap.current_map_comment;
            this.size = deepMap.current_map_size;
            this.updated = deepMap.current_map_updated;
            // Parsed with the yyyy-MM-dd'T'HH:mm:ss pattern; 0 results if the text is absent or
            // does not match.
            this.creationDate = parseTime(deepMap.current_map_updated);
            this.fileName = deepMap.current_map_file;

            // Example: customerName "c1", a testing instance and fileName "DeepMap.zip" give
            // "c1/testing/DeepMap.zip"; availableRemoteMaps becomes "c1/testing/map.json".
            this.remotePath = this.customerName + File.separator + (this.isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + File.separator + fileName;
            this.availableRemoteMaps = this.customerName + File.separator + (this.isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + File.separator + MAPS_CONFIG_FILENAME;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Resets the identity from explicit values and clears targetSDKVersion. fileName is left as it
     * is, and creationDate comes from whatever updated already holds. The path strings use "/",
     * which matches File.separator on Android.
     */
    public void init(Context context, String customer, String projectName, boolean live, String mapComment, long size) {
        this.projectName = projectName;
        this.targetSDKVersion = "";
        this.customerName = customer;
        this.isLive = live;
        this.mapComment = mapComment;
        this.size = size;
        this.creationDate = parseTime(this.updated);

        this.remotePath = this.customerName + "/" + (this.isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + "/" + fileName;
        this.availableRemoteMaps = this.customerName + "/" + (this.isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + "/" + MAPS_CONFIG_FILENAME;
    }

    /**
     * A map counts as present when map_resources.plist exists in its installed folder.
     */
    public boolean isExist(Context context) {
        return existsMapConfig(context);
    }

    /**
     * All four checks must pass. An unparsed creation time of 0 alone makes the map invalid.
     */
    public boolean isValid(Context context) {
        return !TextUtils.isEmpty(projectName) &&
                !TextUtils.isEmpty(customerName) &&
                creationDate != 0 &&
                !TextUtils.isEmpty(fileName);
    }

    public String getRemotePath() {
        return remotePath;
    }

    /**
     * The skip branch needs both isInstalled and an existing map_resources.plist. Otherwise the
     * unzipped sourcePath is copied into getInstalledPath, and this map is appended to the stored
     * installed list. Returns false when the source is null or cannot be listed, when the
     * destination leaves the maps root, or when a copy throws.
     */
    public boolean installMap(Context context) {
        if (isInstalled(context) && isExist(context)) {
            // ignore installing
            ld("Map was already installed: " + getInstalledPath(context));
        } else {
            // Only null is rejected here; an empty sourcePath becomes new File("") and is caught
            // by the exists/listFiles test below.
            if (sourcePath == null){
                le("Map failed to install: SourcePath is null ");
                return false;
            }
            File sourceDir = new File(sourcePath);
            if (sourceDir.exists() && sourceDir.listFiles() != null) {
                String dstPath = getInstalledPath(context);
                File dstDir = new File(dstPath);
                // Customer or project names containing ".." segments would resolve outside the
                // maps root, so they are refused before any folder is created.
                if (!isInsideFolder(new File(getMapsRootFolder(context)), dstDir)) {
                    le("Map failed to install: Install path is outside maps folder " + dstPath);
                    return false;
                }
                if (dstDir.exists() || dstDir.mkdirs()) {
                    try {
                        Log.d(TAG, "installMap: files from " + sourceDir + " to " + dstDir);
                        copyDirectoryToDirectory(sourceDir, dstDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                // Entries are appended without checking for an equal one, so installing the same
                // map twice stores it twice.
                List<DeepMap> installedMaps = getInstalledMaps(context);
                installedMaps.add(this);
                saveInstalledMaps(context, installedMaps);
            } else {
                le("Map failed to install: Failed to list files in " + sourcePath);
                return false;
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator
     * stops a sibling with the same prefix from matching: with base /a/deepMaps, /a/deepMaps/c1 is
     * accepted but /a/deepMapsOld is not. If resolution fails, it answers false.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recursively mirrors a tree: directories are created at the target as needed, and each
     * regular file is copied by copyFile, overwriting any file already there.
     */
    private static void copyDirectoryToDirectory(File sourceLocation, File targetLocation) throws IOException {
        Log.i(TAG, "copyDirectoryToDirectory: " + sourceLocation);
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            for (int i=0; i<sourceLocation.listFiles().length; i++) {

                copyDirectoryToDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            copyFile(sourceLocation, targetLocation);
        }
    }

    /**
     * Streams the file in 4096-byte chunks. If either argument is null it does nothing. Errors
     * while copying are logged and rethrown, while errors while closing are only printed, so a
     * completed copy is not reported as failed.
     */
    private static void copyFile(File inputFile, File outputPath) throws IOException {
        if (inputFile != null && outputPath != null) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(inputFile);
                out = new FileOutputStream(outputPath);

                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                Log.e("DeepMap", e.getMessage());
                throw e;
            } finally {

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Always reports the map as not installed, so installMap copies it again.
    private boolean isInstalled(Context context) {
        return false;
    }

    /**
     * Prefers the external cache directory and falls back to the internal one; a directory is used
     * only if it is readable and writable. Inside it, the "hdm" subfolder is returned if it exists
     * or can be created, otherwise the parent itself. Returns "" when neither cache directory
     * qualifies.
     */
    public static String getMapCachePath(Context context) {
        String mapPath = "";
        File mapParentPath = context.getExternalCacheDir();
        if (mapParentPath != null && mapParentPath.canRead() && mapParentPath.canWrite()) {
            File app = new File(mapParentPath, "hdm");
            if (!app.exists() && !app.mkdir()) {
                mapPath = mapParentPath.getAbsolutePath();
            } else {
                mapPath = app.getAbsolutePath();
            }
        } else {
            mapParentPath = context.getCacheDir();
            if (mapParentPath != null && mapParentPath.canRead() && mapParentPath.canWrite()) {
                File app = new File(mapParentPath, "hdm");
                if (!app.exists() && !app.mkdir()) {
                    mapPath = mapParentPath.getAbsolutePath();
                } else {
                    mapPath = app.getAbsolutePath();
                }
            }
        }

        return mapPath;
    }

    /**
     * Tries external files, then internal files, and finally the cache path from getMapCachePath,
     * so the result is "" only when that last fallback is also empty.
     */
    public static String getMapFilesPath(Context context) {
        String mapPath = "";
        File mapParentPath = context.getExternalFilesDir(null);
        if (mapParentPath != null && mapParentPath.canRead() && mapParentPath.canWrite()) {
            mapPath = mapParentPath.getAbsolutePath();
        } else {
            mapParentPath = context.getFilesDir();
            if (mapParentPath != null && mapParentPath.canRead() && mapParentPath.canWrite()) {
                mapPath = mapParentPath.getAbsolutePath();
            } else if (TextUtils.isEmpty(mapPath)) {
                mapPath = getMapCachePath(context);
            }
        }
        return mapPath;
    }

    /**
     * Example: a files path of /d/files gives /d/files/deepMaps; an empty files path gives just
     * the separator plus deepMaps.
     */
    public static String getMapsRootFolder(Context context){
        String filesPath = getMapFilesPath(context);
        return filesPath + File.separator + MAPS_ROOT_FOLDER;
    }

    /**
     * Example: customer "c1", project "p1" and a live instance give <root>/c1/p1/live, so live and
     * testing copies of one project sit side by side.
     */
    public String getInstalledPath(Context context) {
        return getMapsRootFolder(context) + File.separator +
                customerName + File.separator + projectName +
                File.separator + (isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST);
    }

    /**
     * Reads the stored latest map and, if there is one, asks MapDownloader on a new thread. The
     * result is posted to a Handler on the calling thread's looper, or on the main looper if the
     * thread has none. Without a stored map, the delegate is called at once on the calling thread
     * with false and null. A null result from checkForUpdate makes equals false, so the delegate
     * then receives true with a null map.
     */
    public static void checkForMapUpdate(@NonNull final Context context, @NonNull final MapUpdateDelegate delegate) {
        final DeepMap deepMap = getLatestDeepMap(context);
        if (deepMap != null) {
            Looper looper = Looper.myLooper();
            if (looper == null){
                looper = Looper.getMainLooper();
            }
            final Handler handler = new Handler(looper);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MapDownloader downloader = new MapDownloader(context, deepMap.customerName, deepMap.isLive);
                    final DeepMap latestDeepMap = downloader.checkForUpdate(deepMap);
                    final boolean isUpdateAvailable = !deepMap.equals(latestDeepMap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "checkForMapUpdate: " + isUpdateAvailable + " DeepMap is " + latestDeepMap);
                            if (delegate != null) {
                                delegate.onResult(isUpdateAvailable, latestDeepMap);
                            }
                        }
                    });
                }
            }).start();
        } else {
            Log.e(TAG, "can't call checkForMapUpdate: DeepMap is null");
            delegate.onResult(false, null);
        }
    }

    @WorkerThread
    public static void checkForMapUpdateSync(@NonNull final Context context, @NonNull final MapUpdateDelegate delegate) {
        if (delegate != null) {
            final DeepMap deepMap = getLatestDeepMap(context);
            if (deepMap != null) {
                MapDownloader downloader = new MapDownloader(context, deepMap.customerName, deepMap.isLive);
                final DeepMap latestDeepMap = downloader.checkForUpdate(deepMap);
                final boolean isUpdateAvailable = !deepMap.equals(latestDeepMap);
                delegate.onResult(isUpdateAvailable, latestDeepMap);
            } else {
                Log.e(TAG, "can't call checkForMapUpdate: DeepMap is null");
                delegate.onResult(false, null);
            }
        }
    }

    /**
     * checkForUpdate runs on the calling thread, and only the download and install move to a
     * background thread. If checkForUpdate yields null, the overload below returns without calling
     * the delegate.
     */
    public static void installMapUpdate(@NonNull final Context context, @NonNull final MapInstallDelegate delegate){
        final DeepMap latestDeepMap = getLatestDeepMap(context);
        if (latestDeepMap == null) {
            delegate.onFailed("Can't Download or Install map is null");
            return;
        }
        MapDownloader mapDownloader = new MapDownloader(context, latestDeepMap.customerName, latestDeepMap.isLive);
        final DeepMap map = mapDownloader.checkForUpdate(latestDeepMap);
        installMapUpdate(context, map, delegate);
    }

    /**
     * A null map returns silently. Otherwise onStart is posted before the download starts, and
     * because posts to one Handler run in order, it reaches the delegate before onFinish or
     * onFailed. Only IOException is turned into onFailed.
     */
    public static void installMapUpdate(@NonNull final Context context, final DeepMap latestDeepMap, @NonNull final MapInstallDelegate delegate){
        if (latestDeepMap != null) {
            Looper looper = Looper.myLooper();
            if (looper == null){
                looper = Looper.getMainLooper();
            }
            final Handler handler = new Handler(looper);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onStart(latestDeepMap);
                            }
                        }
                    });
                    try {
                        boolean success = MapDownloader.downloadAndInstallMap(context, latestDeepMap);
                        if (success) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (delegate != null) {
                                        delegate.onFinish(latestDeepMap);
                                    }
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (delegate != null) {
                                        delegate.onFailed("Can't Download or Install map " + latestDeepMap);
                                    }
                                }
                            });
                        }
                    } catch (final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onFailed("Error while downloading and installing map: " + e.getMessage());
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @WorkerThread
    public static void installMapUpdateSync(@NonNull final Context context, @NonNull final MapInstallDelegate delegate){
        DeepMap map = getLatestDeepMap(context);
        if (map == null) {
            map = getAssetsDeepMap(context);
            if (map != null) {
                map.installMap(context);
            }
        }
        MapDownloader mapDownloader = new MapDownloader(context, map.customerName, map.isLive);
        final DeepMap latestServerMap = mapDownloader.checkForUpdate(map);
        installMapUpdateSync(context, latestServerMap, delegate);
    }

    @WorkerThread
    public static void installMapUpdateSync(@NonNull final Context context, final DeepMap latestDeepMap, @NonNull final MapInstallDelegate delegate){
        if (latestDeepMap != null) {
            delegate.onStart(latestDeepMap);
            try {
                boolean success = MapDownloader.downloadAndInstallMap(context, latestDeepMap);
                if (success) {
                    delegate.onFinish(latestDeepMap);
                } else {
                    delegate.onFailed("Can't Download or Install map " + latestDeepMap);
                }
            } catch (IOException e) {
                delegate.onFailed("Error while downloading and installing map: " + e.getMessage());
            }
        } else {
            delegate.onFailed("Can't Download or Install map is null");
        }
    }

    /**
     * Receives whether an update exists and the map returned by the server check, which can be
     * null.
     */
    public interface MapUpdateDelegate {
        public void onResult(boolean isNewVersionAvailable, DeepMap newDeepMap);
    }

    /**
     * onStart precedes exactly one of onFinish or onFailed, except for the asynchronous overload
     * given a null map, which calls none.
     */
    public interface MapInstallDelegate{
        public void onStart(DeepMap deepMap);
        public void onFinish(DeepMap deepMap);
        public void onFailed(String error);
    }

    /**
     * Serializes the whole object with Gson, so the SerializedName fields are stored under their
     * snake_case keys. apply() writes to disk asynchronously, which is why it always returns true.
     */
    public static boolean setLatestDeepMap(@NonNull Context mContext, @NonNull DeepMap map) {
        Log.d(TAG, "setLatestDeepMap() called with: map = [" + map + "]");
        SharedPreferences pref = mContext.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String json = new Gson().toJson(map);
        pref.edit().putString(MAP_VERSION, json).apply();
        return true;
    }

    @Nullable
    public static DeepMap getLatestDeepMap(@NonNull Context mContext) {

        DeepMap map = null;

        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
            String json = pref.getString(MAP_VERSION, "");
            if (!TextUtils.isEmpty(json)) {
                map = new Gson().fromJson(json, DeepMap.class);
            }
        }

        return map;
    }

    /**
     * Removes only the latest-map entry; the installed list and the cached assets map stay.
     */
    public static void resetLatestDeepMap(@NonNull Context mContext){
        if(mContext!=null){
            SharedPreferences pref = mContext.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
            pref.edit().remove(MAP_VERSION).apply();
        }
    }

    /**
     * The first successful call unzips and parses the bundled package through getDefaultMap and
     * caches its JSON under MAP_ASSETS_VERSION, so later calls skip the unzip. When getDefaultMap
     * fails, nothing is stored and the next call tries again.
     */
    public static DeepMap getAssetsDeepMap(@NonNull Context mContext) {
        if (mContext == null) {
            return null;
        }

        SharedPreferences pref = mContext.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String json = pref.getString(MAP_ASSETS_VERSION, "");
        DeepMap map;
        if (!TextUtils.isEmpty(json)) {
            map = new Gson().fromJson(json, DeepMap.class);
        } else {
            map = getDefaultMap(mContext);
            if (map != null) {
                json = new Gson().toJson(map);
                pref.edit().putString(MAP_ASSETS_VERSION, json).apply();
            }
        }

        return map;
    }

    /**
     * Replaces the whole stored list in one write instead of merging with what is already stored.
     */
    private static void saveInstalledMaps(Context mContext, List<DeepMap> installedMaps) {
        String json = new Gson().toJson(installedMaps);
        SharedPreferences pref = mContext.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        pref.edit().putString(MAPS_INSTALLED, json).apply();
    }

    @NonNull
    public static List<DeepMap> getInstalledMaps(Context mContext) {
        List<DeepMap> result = new ArrayList<>();
        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
            String json = pref.getString(MAPS_INSTALLED, "");

            DeepMap[] arr = new Gson().fromJson(json, DeepMap[].class);
            if (arr != null) {
                result.addAll(Arrays.asList(arr));
            }
        }
        return result;
    }

    /**
     * Reads the descriptor at the given file path in the platform default charset and builds a map
     * through CurrentDeepMap.getDeepMap without installing anything. Read and parse errors are
     * printed and give null, as does an empty path.
     */
    public static DeepMap getUsedMap(Context context, String mapConfig) {
        DeepMap deepMap = null;
        if (!TextUtils.isEmpty(mapConfig)) {
            try {
                JsonReader reader = new JsonReader (new InputStreamReader(new FileInputStream(mapConfig)));
                Gson gson = new Gson();
                DeepMap.CurrentDeepMap current = gson.fromJson(reader, DeepMap.CurrentDeepMap.class);
                reader.close();
                deepMap = current.getDeepMap(context);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonIOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return deepMap;
    }


    @WorkerThread
    public static DeepMap getDefaultMap(Context context){
        long start = System.currentTimeMillis();
        DeepMap map = new DeepMap(context);

        String defaultPath = null;
        AssetManager assetManager = context.getAssets();
        try {
            // Open the map data
            assetManager.open(DEFAULT_MAP_FILENAME).close();
            defaultPath = Decompress.FILE_ASSETS_PREFIX + DEFAULT_MAP_FILENAME;
        } catch (IOException e) { e.printStackTrace(); }

        if (TextUtils.isEmpty(defaultPath)) {
            le("Can't find data "+ DEFAULT_MAP_FILENAME);
            map = null;
        } else {
            String dst = getMapCachePath(context);
            Decompress decompress = new Decompress(context, defaultPath, dst);
            if (!decompress.unzip()) {
                map = null;
            } else if (!map.initWithPackageInfo(dst)) {
                map = null;
            } else {
                le("DeepMap.getDefaultMap took: " + (System.currentTimeMillis() - start) + " milliseconds");
            }
        }
        return map;
    }

    /**
     * Lazily loaded configs, filled by getMapResourceConfig and getMapConfig and reused on later
     * calls.
     */
    MapResourcesConfig mapResourcesConfig = null;
    MapConfig mapConfig = null;

    public boolean existsMapConfig(Context context){
        String serverMapConfigPath = getInstalledPath(context);
        if (!TextUtils.isEmpty(serverMapConfigPath)) {
            File serverMapConfig = new File(serverMapConfigPath, "map_resources.plist");
            return serverMapConfig.exists();
        }
        return false;
    }

    /**
     * Reads map_resources.plist from the installed folder. Any failure caches an empty
     * MapResourcesConfig, so a failed read is not retried on this instance.
     */
    public MapResourcesConfig getMapResourceConfig(Context context){
        if (mapResourcesConfig == null) {
            try {
                String serverMapConfigPath = getInstalledPath(context);
                File serverMapConfig = new File(serverMapConfigPath, "map_resources.plist");
                InputStream targetStream = new FileInputStream(serverMapConfig);
                mapResourcesConfig = MapResourcesConfig.readPlistStream(targetStream);

            } catch (Exception e) {
                mapResourcesConfig = new MapResourcesConfig();
            }
        }
        return mapResourcesConfig;
    }

    /**
     * The config file name comes from the resources config but is resolved against sourcePath, the
     * unzipped folder, not the installed one. A null name makes new File throw
     * NullPointerException, which is caught. On failure null is returned and the field stays null,
     * so the next call retries.
     */
    public MapConfig getMapConfig(Context context) {
        if (mapConfig == null) {
            if (mapResourcesConfig == null){
                mapResourcesConfig = getMapResourceConfig(context);
            }
            try {
                JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(new File(sourcePath, mapResourcesConfig.getMapConfig()))));
                Gson gson = new Gson();
                mapConfig = gson.fromJson(reader, MapConfig.class);
                reader.close();
                return mapConfig;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonIOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }
        return mapConfig;
    }

    /**
     * The pattern has no zone, so the text is read in the device's default time zone.
     * DateFormat.parse stops after the seconds, so trailing text such as fractions or a zone
     * letter is ignored. Empty or non-matching input gives 0.
     */
    private static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        long creationDate = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            creationDate = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return creationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerName);
        dest.writeString(this.projectName);
        dest.writeString(this.targetSDKVersion);
        dest.writeString(this.remotePath);
        dest.writeString(this.availableRemoteMaps);
        dest.writeLong(this.creationDate);
        dest.writeByte(this.isLive ? (byte) 1 : (byte) 0);
        dest.writeString(this.mapComment);
        dest.writeString(this.fileName);
        dest.writeString(this.updated);
        dest.writeLong(this.size);
    }

    public static final String BASE_URL = "http://update.vendor.example/map/v2/";
    public static final String CUSTOMER_HDMI_NAME = "hdmi";


}
