package unnamed;

import android.content.Context;
import android.net.TrafficStats;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;

/**
 * At shutdown the byte counters since boot are lost; this appends them, one JSON line, to the
 * "datausage" file of the app.
 */
public abstract class DataUsageWriter {
    public static final String FILE = "datausage";

    public static void saveDataUsageInFile(Context context) {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE), true)) {
            JSONObject line = new JSONObject();
            line.put("time", System.currentTimeMillis());
            line.put("mobilerx", TrafficStats.getMobileRxBytes());
            line.put("mobiletx", TrafficStats.getMobileTxBytes());
            line.put("totalrx", TrafficStats.getTotalRxBytes());
            line.put("totaltx", TrafficStats.getTotalTxBytes());
            writer.write(line + "\n");
        } catch (Exception e) {
            Log2.error("RDD_Analytics", "saveDataUsageInFile: " + e);
        }
    }
}
