/*
 * Reads each event file in the folder as one JSON object and wraps them all in a single array,
 * which is returned as a JSON string.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The download-booster events kept as JSON files in the app's "downloadboosterevents" folder. */
public abstract class DownloadBoosterCollector {
    public static String collect(Context context, String since) {
        JSONArray events = new JSONArray();
        File[] files = new File(context.getFilesDir(), "downloadboosterevents").listFiles();
        // listFiles returns null when the folder is missing or can't be listed, and that case
        // yields an empty array.
        if (files != null) {
            for (File file : files) {
                try {
                    // A file that can't be read or doesn't hold a JSON object is logged and
                    // skipped, so one bad file doesn't lose the others.
                    events.put(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    Log2.error("SelfDiagnostics", "DownloadBoosterCollector " + file + ": " + e);
                }
            }
        }
        try {
            return new JSONObject().put("DownloadBoosterEvents", events).toString();
        } catch (Exception e) {
            return "{\"DownloadBoosterEvents\":[]}";
        }
    }
}
