package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps a connectivity change for Advanced Calling: the network info that the carrier's broadcast
 * carried, or the active network when it carried none (then "NONE" when nothing is connected).
 */
public class ConnectivityChangeHandler {

    public void handleIntent(Intent intent, Context context) {
        ConnectivityChangeHistory history = new ConnectivityChangeHistory(context);
        try {
            NetworkInfo info = intent.getParcelableExtra("networkInfo");
            if (info == null) {
                info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            }
            history.open();
            if (info == null) {
                history.insertRow(System.currentTimeMillis(), "NONE", null, "DISCONNECTED", null, null, null);
            } else {
                history.insertRow(System.currentTimeMillis(), info.getTypeName(), info.getSubtypeName(),
                        String.valueOf(info.getState()), String.valueOf(info.getDetailedState()),
                        String.valueOf(info.isRoaming()), info.getExtraInfo());
            }
        } catch (Throwable t) {
            Log2.error("RDD_AdvanceCalling", "ConnectivityChangeHandler: " + t);
        } finally {
            history.close();
        }
    }
}
