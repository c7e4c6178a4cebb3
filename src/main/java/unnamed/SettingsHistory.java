package unnamed;

import android.content.Context;

/** Changed settings (setting, previous and new value) that SettingsChangeService keeps. */
public class SettingsHistory extends HistoryTable {
    public SettingsHistory(Context context) {
        super(context, "settings_history");
    }

    public boolean addRecord(String setting, String previousValue, String newValue, long timeStamp) {
        return insertRow(timeStamp, setting, previousValue, newValue);
    }
}
