package unnamed;

import android.content.Context;

/** Call states that the phone-state broadcasts report, read by the Advanced Calling upload. */
public class PhoneStateHistory extends HistoryTable {
    public PhoneStateHistory(Context context) {
        super(context, "phone_state_history");
    }
}
