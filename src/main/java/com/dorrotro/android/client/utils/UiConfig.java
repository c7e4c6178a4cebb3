/*
 * Keeps a process-wide UI configuration built from JSON and keeps its files in step with a server.
 * getJsonWrapper builds the shared jsonWrapper on first use from the bundled asset
 * nnl_ui_cfg_default.json. addUiConfig then layers more JSON on top, read from the app's files
 * directory with a raw-resource fallback. downloadUiConfig runs syncConfigFiles on a new thread,
 * which fetches toc.json when it is newer, downloads listed files whose remote timestamps differ,
 * deletes local files the toc no longer lists, stores timestamps through FileInfoMap in
 * SharedPreferences, reloads the configs and settles the promise. getImage and getText read values
 * from the shared wrapper and fall back to app resources.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.content.res.ResourcesCompat;

public class UiConfig {
    /**
     * Subdirectory of the app's files directory that holds every synced config and media file;
     * ViewWrapper resolves image paths against it too.
     */
    public static final String CONFIG_DIRECTORY = "nnl_ui_cfg";
    /**
     * Both a subdirectory name and the prefix of toc entries such as and/ui_cfg.json, which
     * syncConfigFiles and removeUnlistedFiles compare against.
     */
    public static final String CONFIG_PLATFORM_DIRECTORY = "and";

    /**
     * Read once at class load from the default locale, so a locale change while the process lives
     * is not seen; for a French Canada locale language is fr and country is ca.
     */
    public static final String language = Locale.getDefault().getLanguage().toLowerCase();
    public static final String country = Locale.getDefault().getCountry().toLowerCase();
    /**
     * Paths relative to the server base URL and to toc entries, from general to most specific;
     * with fr and ca the last one is default/ui_cfg_fr-ca.json. Only entries that toc.json also
     * lists are fetched.
     */
    public static final String[] defaultConfigPaths = {
        "default/ui_cfg.json",
        "default/" + "ui_cfg_" + language + ".json",
        "default/" + "ui_cfg_" + language + "-" + country + ".json"
    };
    public static final String[] platformConfigPaths = {
        CONFIG_PLATFORM_DIRECTORY + "/ui_cfg.json",
        CONFIG_PLATFORM_DIRECTORY + "/" + "ui_cfg_" + language + ".json",
        CONFIG_PLATFORM_DIRECTORY + "/" + "ui_cfg_" + language + "-" + country + ".json",
    };
    /**
     * syncConfigFiles logs these as extracted when downloadFile returns a directory, and
     * removeUnlistedFiles maps such a directory back to its .zip entry.
     */
    public static final String[] mediaPaths = {
        CONFIG_PLATFORM_DIRECTORY + "/media.zip",
        CONFIG_PLATFORM_DIRECTORY + "/media_" + language + ".zip",
        CONFIG_PLATFORM_DIRECTORY + "/media_" + language + "-" + country + ".zip",
    };

    /**
     * Null until getJsonWrapper first builds it; addUiConfig later layers more JSON into it,
     * including from the sync thread.
     */
    public static JsonWrapper jsonWrapper = null;

    // Helper method to read a JSON file
    public static JsonObject readJsonConfig(Context context, String filePath) {
        // filePath carries no extension and .json is appended, so ui_cfg_fr resolves to
        // nnl_ui_cfg/ui_cfg_fr.json under the files directory.
        File file = new File(context.getFilesDir(), CONFIG_DIRECTORY + File.separator + filePath + ".json");
        try (Reader reader = new FileReader(file)) {
            // The cast succeeds only when the document's top level is a JSON object.
            return (JsonObject) JsonParser.parseReader(reader);
        } catch (IOException | JsonSyntaxException e ) {
            Logger.w("UiConfig", "The configuration file not found on path: " + file.getAbsolutePath(), e);
            try {
                String packageName = context.getPackageName();
                // A zero id means no raw resource of that name exists, and the method falls
                // through to return null.
                int resId = context.getResources().getIdentifier(filePath, "raw", packageName);
                if(resId != 0) {
                    try (InputStream resourceStream = context.getResources().openRawResource(resId)) {
                        return (JsonObject) JsonParser.parseReader(new InputStreamReader(resourceStream, Charsets.utf8Charset));
                    }
                }
            }catch (IOException e2) {
                Logger.w("UiConfig", "ui_config configuration file could not be read", e2);
            }catch (Resources.NotFoundException e2) {
                Logger.w("UiConfig", "ui_config configuration file not found", e2);
            }catch (JsonSyntaxException e2) {
                Logger.w("UiConfig", "ui_config configuration file is malformed", e2);
            }
        }
        // Null when neither the file nor the raw resource gives a JSON object; addUiConfig treats
        // null as absent.
        return null;
    }

    /**
     * Deletes every entry in parentDir whose toc-relative path is not listed in toc. It descends
     * only into the platform subdirectory and keeps toc.json. A deleted path also loses its stored
     * timestamp, so a later sync downloads it again.
     */
    public static void removeUnlistedFiles(Context context, File parentDir, JsonArray toc) {
        if(!parentDir.isDirectory()) return;
        File[] files = parentDir.listFiles();
        if(files == null) return;

        for(File file : files) {
            if(file.isDirectory() && file.getName().equals(CONFIG_PLATFORM_DIRECTORY)) {
                removeUnlistedFiles(context, file, toc);
                // The platform directory is removed once pruning has left it empty.
                if(file.listFiles().length == 0)
                    deleteRecursively(file);
            }
            else if(file.getName().equals("toc.json")) {
            }
            else {
                String filePath;

                // Media zips are stored at the top of the config directory, so a top-level
                // directory such as media_fr maps to the toc entry and/media_fr.zip. Plain files
                // map through their parent directory to an and/ or a default/ entry.
                if(file.isDirectory())
                    filePath = CONFIG_PLATFORM_DIRECTORY + "/" + file.getName() + ".zip";
                else if(file.getParentFile().getName().equals(CONFIG_PLATFORM_DIRECTORY))
                    filePath = CONFIG_PLATFORM_DIRECTORY + "/" + file.getName();
                else
                    filePath = "default/" + file.getName();

                // Linear scan of the toc; each entry must be a JSON string, or getAsString throws.
                boolean found = false;
                for (JsonElement jsonElement : toc)
                    if(jsonElement.getAsString().equals(filePath)) {
                        found = true;
                        break;
                    }

                if(!found) {
                    deleteRecursively(file);
                    FileInfoMap.removeFileInfo(context, filePath);
                }
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result of
     * delete is not checked.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Stored timestamps are loaded before any comparison, and toc.json is read before files are
     * chosen. New timestamps are stored only after every download and the prune succeed, so a
     * download failure rejects the promise before they are stored.
     */
    public static void syncConfigFiles(String baseUrl, Context context, Promise promise) {
        try {
            String tocUrl = baseUrl + File.separator + "toc.json";
            String localPath = context.getFilesDir() + File.separator + CONFIG_DIRECTORY;
            FileInfoMap.loadAllFileInfos(context);
            // getFileInfo gives -1 for a path never stored, so the first sync always downloads
            // toc.json.
            long timestamp = FileInfoMap.getFileInfo("toc.json").timestamp;
            Pair<File, Long> tocFileInfo = null;
            // Example: a stored 1000 against a server value of 2000 refetches the toc. A fresh toc
            // clears every checked flag, so each listed file has its remote timestamp compared
            // again.
            if(timestamp <= 0 || FileDownloader.getLastModifiedTimestamp(tocUrl) > timestamp) {
                FileInfoMap.disableTimestampChecks();
                tocFileInfo = FileDownloader.getInstance().downloadFile(tocUrl, localPath);
            }
            // This always reads the local toc.json, so a missing or stale copy is used when no
            // download happened. A toc that is malformed or not an array rejects the promise.
            JsonArray toc;
            try (Reader tocReader = new FileReader(new File(localPath, "toc.json"))) {
                toc = JsonParser.parseReader(tocReader).getAsJsonArray();
            }
            // Nine candidates: three configs under default/, three under and/, and three media
            // zips.
            ArrayList<String> files = new ArrayList<String>();
            files.addAll(Arrays.asList(defaultConfigPaths));
            files.addAll(Arrays.asList(platformConfigPaths));
            files.addAll(Arrays.asList(mediaPaths));
            for(String file : files) {
                FileInfoMap.FileInfo fileInfo = FileInfoMap.getFileInfo(file);
                for (JsonElement jsonElement : toc)
                    if(jsonElement.getAsString().equals(file)) {
                        // checked marks a path already compared since the last toc download. It is
                        // persisted with the timestamp, so later syncs with an unchanged toc send
                        // no request for that path.
                        if(fileInfo.checked)
                            break;
                        String url = baseUrl + File.separator + file;
                        // Equal timestamps keep the local copy and only mark it checked. A path
                        // never stored has -1, so it is downloaded unless the server reports -1 as
                        // well.
                        if(FileDownloader.getLastModifiedTimestamp(url) == fileInfo.timestamp) {
                            FileInfoMap.setFileInfo(file, new FileInfoMap.FileInfo(fileInfo.timestamp, true));
                            break;
                        }
                        String filePath = localPath;
                        // Only platform config files go into the and/ subdirectory. Default
                        // configs and media zips land at the top of the config directory, which is
                        // how removeUnlistedFiles maps names back.
                        if(Arrays.asList(platformConfigPaths).contains(file)) filePath += File.separator + CONFIG_PLATFORM_DIRECTORY;
                        Pair<File, Long> fileFileInfo = FileDownloader.getInstance().downloadFile(url, filePath);
                        // Records the timestamp that downloadFile returns as second, marked
                        // checked.
                        FileInfoMap.setFileInfo(file, new FileInfoMap.FileInfo(fileFileInfo.second, true));
                        Logger.i("UiConfig", "Downloaded " + (fileFileInfo.first.isDirectory()? "zip file and extracted to" : "file") + ": " + fileFileInfo.first.getAbsolutePath());
                        break;
                    }
            }
            Logger.i("UiConfig", "Files downloaded successfully.");
            // The new toc timestamp is recorded only after every listed file has been handled, so
            // a run that fails earlier keeps the old value and refetches the toc next time.
            if(tocFileInfo != null) FileInfoMap.setFileInfo("toc.json", new FileInfoMap.FileInfo(tocFileInfo.second, false));
            removeUnlistedFiles(context, new File(context.getFilesDir(), CONFIG_DIRECTORY), toc);
            FileInfoMap.storeFileInfos(context);
            // Rebuilds from the freshly synced files: base and platform configs, each followed by
            // its language and language-country variants.
            addUiConfig(context, "ui_cfg", true);
            addUiConfig(context, CONFIG_PLATFORM_DIRECTORY+"/ui_cfg", true);
            promise.resolve(null);
        } catch (IOException e) {
            promise.reject(e);
        } catch (JsonParseException | IllegalStateException e) {
            // A malformed toc, or a toc that is not an array of strings, surfaces as one of these
            // exceptions and is rejected wrapped in an IOException.
            promise.reject(new IOException(e));
        }
    }

    /**
     * Maps toc-relative paths to FileInfo in memory, mirrored as Gson JSON strings in the
     * ui_config_timestamps SharedPreferences file; loadAllFileInfos and storeFileInfos copy
     * between the two.
     */
    public static class FileInfoMap {
        /**
         * timestamp is the value FileDownloader reported for the file, or -1 when unknown. checked
         * tells whether it was compared with the server since the last toc download.
         */
        public static class FileInfo {
            final public long timestamp;
            public boolean checked;

            public FileInfo(long timestamp, boolean checked) {
                this.timestamp = timestamp;
                this.checked = checked;
            }
        }

        /**
         * A concurrent map, so storeFileInfos can iterate while another thread puts entries
         * without a ConcurrentModificationException.
         */
        public static final ConcurrentHashMap<String, FileInfo> fileInfos = new ConcurrentHashMap<>();
        public static final Gson gson = new Gson();

        /**
         * Changes the stored FileInfo objects in place; defaults made later by getFileInfo already
         * start unchecked.
         */
        public static void disableTimestampChecks() {
            for (Map.Entry<String, FileInfo> entry : fileInfos.entrySet()) {
                FileInfo current = entry.getValue();
                current.checked = false;
            }
        }

        public static FileInfo getFileInfo(String url) {
            FileInfo fileInfo = fileInfos.get(url);
            // An unknown path gets a new, unstored FileInfo with timestamp -1 instead of null, so
            // callers read its fields without a null check.
            return fileInfo != null ? fileInfo : new FileInfo(-1, false);
        }

        /**
         * Adds the stored entries without clearing existing ones. Each stored value must be a
         * String, as storeFileInfos writes it, or the cast fails.
         */
        public static void loadAllFileInfos(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("ui_config_timestamps", Context.MODE_PRIVATE);
            Map<String, ?> allEntries = prefs.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet())
                fileInfos.put(entry.getKey(), gson.fromJson((String) entry.getValue(), FileInfo.class));
        }

        /**
         * Removes the entry from memory and from preferences at once, so the removal persists even
         * if storeFileInfos is never reached.
         */
        public static void removeFileInfo(Context context, String path) {
            fileInfos.remove(path);
            SharedPreferences prefs = context.getSharedPreferences("ui_config_timestamps", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(path);
            editor.apply();
        }

        /**
         * Changes memory only; nothing persists until storeFileInfos.
         */
        public static void setFileInfo(String path, FileInfo fileInfo) {
            fileInfos.put(path, fileInfo);
        }

        public static void storeFileInfos(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("ui_config_timestamps", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for(Map.Entry<String, FileInfo> entry : fileInfos.entrySet())
                editor.putString(entry.getKey(), gson.toJson(entry.getValue()));
            // apply writes asynchronously. A key is deleted from preferences only through
            // removeFileInfo, never here.
            editor.apply();
        }
    }

    /**
     * Layers one config into the shared wrapper. When path names no file or raw resource, path
     * itself is parsed as inline JSON, so a caller may pass a literal object. Locale variants are
     * tried only for a config found as a file or resource, in the order base, language, then
     * language-country.
     */
    public static void addUiConfig(Context context, String path, boolean loadLocale) {
        JsonObject jsonObject = readJsonConfig(context, path);
        if(jsonObject == null) {
            try {
                jsonObject = new Gson().fromJson(path, JsonObject.class);
            } catch (JsonSyntaxException e) {
                Logger.w("UiConfig", e.getMessage());
                jsonObject = null;
            }
            // Gson's fromJson returns null for empty input, so an empty path is also rejected
            // here.
            if (jsonObject == null) {
                Logger.w("UiConfig", "config parameter " + path + " is invalid value");
                return;
            }
            getJsonWrapper(context).mergeJsonObjectsRecursively(new JsonWrapper(jsonObject));
        }else {
            getJsonWrapper(context).mergeJsonObjectsRecursively(new JsonWrapper(jsonObject));
            if(loadLocale) {
                JsonObject languageJsonObject = readJsonConfig(context, path + "_" + language);
                if (languageJsonObject != null)
                    getJsonWrapper(context).mergeJsonObjectsRecursively(new JsonWrapper(languageJsonObject));
                JsonObject countryJsonObject = readJsonConfig(context, path + "_" + language + "-" + country);
                if (countryJsonObject != null)
                    getJsonWrapper(context).mergeJsonObjectsRecursively(new JsonWrapper(countryJsonObject));
            }
        }
    }

    /**
     * Returns at once; the promise is settled on the background thread when syncConfigFiles
     * finishes.
     */
    public static Promise downloadUiConfig(Context context, String configLink) {
        Promise promise = new Promise();
        new Thread(() -> syncConfigFiles(configLink, context, promise)).start();
        return promise;
    }

    public static Drawable getImage(Context context, List<String> path, String imageName, int defaultImageId) {
        JsonElement element = getJsonWrapper(context).searchDown(path, JsonWrapper.Key.images.name(), imageName);
        if(element == null) {
            return ResourcesCompat.getDrawable(context.getResources(), defaultImageId, context.getTheme());
        }
        String imageFilePath = element.getAsString();
        Bitmap img = null;
        InputStream inputStream = null;
        try {
            context.getAssets().list("img");
            File file = new File(context.getFilesDir(), CONFIG_DIRECTORY + File.separator + imageFilePath);
            // The canonical check makes a value such as ../x, which resolves outside nnl_ui_cfg,
            // take the asset branch.
            if (isInConfigDirectory(context, file) && file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                // Only the last path segment is kept, so and/img/logo.png opens the asset
                // img/logo.png.
                inputStream = context.getAssets().open("img/" + imageFilePath.substring(imageFilePath.lastIndexOf(File.separator) + 1));
            }
            img = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Logger.w("UiConfig", "Image file " + imageFilePath + " not found in assets or data folder.");
            return ResourcesCompat.getDrawable(context.getResources(), defaultImageId, context.getTheme());
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.w("UiConfig", "Failed to close InputStream", e);
                }
            }
        }
        return new BitmapDrawable(context.getResources(), img);
    }

    private static boolean isInConfigDirectory(Context context, File file) {
        try {
            // The trailing separator stops a sibling such as nnl_ui_cfg_old from passing the
            // prefix test; canonical paths resolve .. segments and symbolic links.
            String base = new File(context.getFilesDir(), CONFIG_DIRECTORY).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the wrapper only once. If the asset is missing, short-read or malformed, the wrapper
     * is built with a null object and never retried, since the field is non-null from then on.
     */
    public static JsonWrapper getJsonWrapper(Context context) {
        if(jsonWrapper == null) {
            JsonObject defaultCfg = null;
            try {
                String offlineJsonData = null;
                try (InputStream inputStream = context.getAssets().open("nnl_ui_cfg_default.json")) {
                    // Get the size of the file
                    int size = inputStream.available();

                    // Create a buffer to hold the bytes
                    byte[] buffer = new byte[size];

                    // Read the entire file into the buffer
                    if(buffer.length == inputStream.read(buffer)) {
                        // Decoded with the platform default charset.
                        offlineJsonData = new String(buffer);
                        // The cast succeeds only when the asset's top level is a JSON object.
                        defaultCfg = (JsonObject) JsonParser.parseString(offlineJsonData);
                    }
                }
            }catch (IOException | JsonParseException e ) {
                Logger.e("UiConfig", "Missing the default UI configuration");
            }
            jsonWrapper = new JsonWrapper(defaultCfg);
        }
        return jsonWrapper;
    }

    public static String getText(Context context, List<String> path, String text, int defaultTextId) {
        // Same lookup as getImage but under the strings key. The value is returned as is, and the
        // resource string defaultTextId is the fallback.
        JsonElement element = getJsonWrapper(context).searchDown(path, JsonWrapper.Key.strings.name(), text);
        if(element == null) {
            return context.getResources().getString(defaultTextId);
        }
        return element.getAsString();
    }

}
