package unnamed;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * Snapshots of the display settings (brightness, screen timeout, live wallpaper) taken when the
 * self-diagnostics save their current data; snapshots older than the retention cutoff are dropped.
 */
public class DisplaySettingsStore {
    public static final String DISPLAY = "display";
    public final Context context;
    public long lastSaved = -1;
    public long retentionCutoff;

    public DisplaySettingsStore(Context context) {
        this.context = context;
    }

    public void setLastSaved(long time) {
        lastSaved = time;
    }

    public void setRetentionDays(long cutoff) {
        retentionCutoff = cutoff;
    }

    public void commit() throws Exception {
        JSONObject snapshot = new JSONObject();
        snapshot.put("brightness", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        snapshot.put("timeout", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        snapshot.put("livewallpaper", isLiveWallpaper());
        AnalyticsStore store = new AnalyticsStore(context);
        try {
            store.add(DISPLAY, 0, lastSaved, snapshot);
            store.getWritableDatabase().delete("events", "type = ? AND time < ?", new String[]{DISPLAY, String.valueOf(retentionCutoff)});
        } finally {
            store.close();
        }
        LastSaveTimeStore.onSaved(context, lastSaved);
    }

    /** A live wallpaper is set (it has a WallpaperInfo); false where the wallpaper service can't say. */
    boolean isLiveWallpaper() {
        try {
            return android.app.WallpaperManager.getInstance(context).getWallpaperInfo() != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
