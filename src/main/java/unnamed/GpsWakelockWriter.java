package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;

/**
 * At shutdown, appends to the "gpswakelock" file one JSON line with the installed apps that hold the
 * fine-location permission, the apps whose GPS use the self-diagnostics report.
 */
public abstract class GpsWakelockWriter {
    public static final String FILE = "gpswakelock";

    public static void writeGpsWakelockUsageToFile(Context context) {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE), true)) {
            JSONArray apps = new JSONArray();
            PackageManager pm = context.getPackageManager();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, info.packageName)
                        == PackageManager.PERMISSION_GRANTED) {
                    apps.put(info.packageName);
                }
            }
            JSONObject line = new JSONObject();
            line.put("time", System.currentTimeMillis());
            line.put("apps", apps);
            writer.write(line + "\n");
        } catch (Exception e) {
            Log2.error("RDD_Analytics", "writeGpsWakelockUsageToFile: " + e);
        }
    }
}
