package unnamed;

import android.content.Context;

/** Connectivity changes that the carrier's broadcasts report, read by the Advanced Calling upload. */
public class ConnectivityChangeHistory extends HistoryTable {
    public ConnectivityChangeHistory(Context context) {
        super(context, "connectivity_change_history");
    }
}
