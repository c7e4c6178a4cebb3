/*
 * Writes one call-state row from the intent's extras into the phone-state history table, opening
 * the table before the insert and closing it afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** Keeps a call-state change that ACPhoneStateReceiver passed on. */
public class PhoneStateHandler {

    public void handleIntent(Intent intent, Context context) {
        PhoneStateHistory history = new PhoneStateHistory(context);
        try {
            history.open();
            history.insertRow(intent.getLongExtra("time_stamp", System.currentTimeMillis()),
                    intent.getStringExtra("radio"), intent.getStringExtra("calltype"),
                    intent.getStringExtra("reason"), intent.getStringExtra("state"),
                    intent.getStringExtra("call-id"), intent.getStringExtra("direction"),
                    String.valueOf(intent.getBooleanExtra("roaming", false)));
        } catch (Throwable t) {
            // Any Throwable is logged rather than thrown, and close runs in finally whether or not
            // open or the insert succeeded.
            Log2.error("RDD_AdvanceCalling", "PhoneStateHandler: " + t);
        } finally {
            history.close();
        }
    }
}
