/*
 * Combines two sources of app usage. buildUsageList reads UsageStatsManager live and stores
 * nothing. saveGpsUsage and readGpsUsage keep daily GPS app lists in the gps_usage table of
 * app_usage.db, and filterGpsApps picks the apps to save by their fine-location permission.
 * saveGpsUsage and readGpsUsage each close the helper when done, so every call reopens the
 * database.
 */
package unnamed;

import android.Manifest;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * App usage for the self-diagnostics: each wake-lock app's share of the foreground time in a period
 * (from the system's usage stats), and the apps that used GPS on each day, kept for a week.
 */
public class AppUsageStore extends SQLiteOpenHelper {
    public final Context context;

    public AppUsageStore(Context context) {
        super(context, "app_usage.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created once, when app_usage.db is first opened at version 1; day holds whatever value
        // callers pass, and readGpsUsage sorts and groups by it.
        db.execSQL("CREATE TABLE gps_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, day INTEGER, name TEXT, package TEXT, version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<BatteryUsageEntry> buildUsageList(long from, long to, List<BatteryUsageEntry> apps) {
        List<BatteryUsageEntry> usage = new ArrayList<>();
        Map<String, UsageStats> stats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .queryAndAggregateUsageStats(from, to);
        // The total covers every app in the stats, not only those in apps, so the percentages are
        // shares of all foreground time and can sum to less than 100.
        long total = 0;
        for (UsageStats stat : stats.values()) {
            total += stat.getTotalTimeInForeground();
        }
        for (BatteryUsageEntry app : apps) {
            UsageStats stat = stats.get(app.getPackageName());
            // The percent is an integer, truncated: 30000 ms out of a 200000 ms total gives 15. An
            // app missing from the stats, or a total of 0, gives 0 rather than a division by zero.
            int percent = stat == null || total == 0 ? 0 : (int) (100 * stat.getTotalTimeInForeground() / total);
            // Each entry is stamped with from and the source "usagestats", and keeps the name,
            // package and version of the given app.
            usage.add(new BatteryUsageEntry(from, app.getName(), app.getPackageName(), app.getVersion(), "usagestats", percent));
        }
        return usage;
    }

    /** The apps of the list that hold the fine-location permission. */
    public static List<BatteryUsageEntry> filterGpsApps(Context context, List<BatteryUsageEntry> apps) {
        List<BatteryUsageEntry> gps = new ArrayList<>();
        for (BatteryUsageEntry app : apps) {
            if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, app.getPackageName())
                    == PackageManager.PERMISSION_GRANTED) {
                gps.add(app);
            }
        }
        return gps;
    }

    public void saveGpsUsage(List<BatteryUsageEntry> apps, long day) {
        SQLiteDatabase db = getWritableDatabase();
        // Replaces the rows of this day and drops those older than the start of the day seven days
        // back, so saving a day twice leaves only the last list.
        db.delete("gps_usage", "day = ? OR day < ?", new String[]{String.valueOf(day), String.valueOf(TimeUtils.startOfDay(TimeUtils.daysAgo(7)))});
        for (BatteryUsageEntry app : apps) {
            ContentValues values = new ContentValues();
            values.put("day", day);
            values.put("name", app.getName());
            values.put("package", app.getPackageName());
            values.put("version", app.getVersion());
            db.insert("gps_usage", null, values);
        }
        // Closes the helper; the next call opens the database again.
        close();
    }

    /** {"from":[day...], "usage":[{"name":[...],"packagename":[...]}...]} between from and to. */
    public JSONObject readGpsUsage(long from, long to) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray days = new JSONArray();
        JSONArray usage = new JSONArray();
        try (Cursor cursor = getReadableDatabase().query("gps_usage", new String[]{"day", "name", "package"},
                "day >= ? AND day <= ?", new String[]{String.valueOf(from), String.valueOf(to)}, null, null, "day")) {
            // Rows arrive sorted by day, and a new group starts whenever the day changes; -1 is
            // the value held before the first row.
            long day = -1;
            JSONObject apps = null;
            while (cursor.moveToNext()) {
                if (cursor.getLong(0) != day) {
                    day = cursor.getLong(0);
                    days.put(day);
                    apps = new JSONObject().put("name", new JSONArray()).put("packagename", new JSONArray());
                    usage.put(apps);
                }
                // Rows (d1,A), (d1,B), (d2,C) give from [d1,d2] and usage [{name:[A,B]},
                // {name:[C]}], with packagename filled alike; both bounds are inclusive.
                apps.getJSONArray("name").put(cursor.getString(1));
                apps.getJSONArray("packagename").put(cursor.getString(2));
            }
        } finally {
            // The cursor is closed by try-with-resources before this runs, then the helper is
            // closed as in saveGpsUsage.
            close();
        }
        return result.put("from", days).put("usage", usage);
    }
}
