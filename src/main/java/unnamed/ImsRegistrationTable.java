/*
 * A thin wrapper over HistoryTable for the ims_registration table: insert adds a state with its
 * timestamp, and deleteOlderThan prunes rows before a cutoff.
 */
package unnamed;

import android.content.Context;

/** IMS registration states (state) that ACIMSRegistrationService keeps. */
public class ImsRegistrationTable extends HistoryTable {
    public ImsRegistrationTable(Context context) {
        super(context, "ims_registration");
    }

    public boolean insert(String state, long timeStamp) {
        // insertRow takes the timestamp first, the reverse of this method's parameter order.
        return insertRow(timeStamp, state);
    }

    public int deleteOlderThan(long timeStamp) {
        return deleteRecordsBefore(timeStamp);
    }
}
