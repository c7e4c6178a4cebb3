package unnamed;

import android.content.Context;

/** An older table of changed settings, cleared after each upload. */
public class SettingsChangeHistory extends HistoryTable {
    public SettingsChangeHistory(Context context) {
        super(context, "settings_change_history");
    }
}
