package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Keeps one network event of the Labyrinth collection. When the boundary check is needed, events
 * are kept only while the phone is in the USA. A mobile event becomes the last known network type;
 * a reconnection after a loss of signal keeps how long the loss lasted.
 */
public class LabyrinthIntentHandler {

    public void handleIntent(Intent intent, Context context) {
        long time = intent.getLongExtra("CURRENTTIME", System.currentTimeMillis());
        int type = intent.getIntExtra("networkType", -1);
        int subType = intent.getIntExtra("networkSubType", -1);
        boolean connected = intent.getBooleanExtra("networkState", false);
        if (intent.getBooleanExtra("boundryCheck", true) && !LabyrinthUtils.isDeviceInsideUsa(context)) {
            Log2.debug("RDD_Labyrinth", "Outside the USA, event not kept.");
            return;
        }
        long outage = 0L;
        long disconnectTime = LabyrinthPreferences.getDisconnectTime(context);
        if (connected && type == ConnectivityManager.TYPE_MOBILE && disconnectTime != 0L) {
            outage = time - disconnectTime;
            LabyrinthPreferences.setDisconnectTime(context, 0L);
        }
        if (type == ConnectivityManager.TYPE_MOBILE && subType != 100) {
            LabyrinthPreferences.setLastNetworkType(context, subType);
        }
        LabyrinthStore store = new LabyrinthStore(context);
        try {
            store.open();
            store.addEvent(time, type, subType, connected, outage);
        } finally {
            store.close();
        }
    }
}
