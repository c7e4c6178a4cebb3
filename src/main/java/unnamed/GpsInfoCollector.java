/*
 * Builds one JSON object with whether the GPS and network location providers are enabled and,
 * under gpsapps, every line of the GpsWakelockWriter file whose time lies between from and to
 * inclusive, e.g. from 100 and to 200 keep lines at 100 and at 200. Any failure, such as a
 * malformed line, is logged and gives null instead of partial data.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** Location providers on or off, and the GPS apps that GpsWakelockWriter saw at each shutdown in the period. */
public abstract class GpsInfoCollector {
    public static JSONObject collect(long from, long to, Context context) {
        try {
            LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            JSONObject info = new JSONObject()
                    .put("gpsenabled", location.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    .put("networkenabled", location.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            JSONArray shutdowns = new JSONArray();
            File file = new File(context.getFilesDir(), GpsWakelockWriter.FILE);
            if (file.isFile()) {
                // Each line is parsed as its own JSON object, so the file is read as JSON lines;
                // entries keep file order.
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        JSONObject entry = new JSONObject(line);
                        if (entry.getLong("time") >= from && entry.getLong("time") <= to) {
                            shutdowns.put(entry);
                        }
                    }
                }
            }
            return info.put("gpsapps", shutdowns);
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "GpsInfoCollector: " + e);
            return null;
        }
    }
}
