/*
 * Shows a plain-text summary of the collection's stored state. The text is rebuilt from
 * LabyrinthPreferences on every resume, so values written by background collection appear when the
 * user returns.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Date;

/**
 * The Labyrinth screen: shows what the Labyrinth network collection has stored.
 */
public class LabyrinthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labyrinth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        long lastUpload = LabyrinthPreferences.getLastUploadTime(this);
        // A status of 0 shows "on". The unset default, -1, and every other value show "off". A
        // last upload time of 0, the stored default, shows as "never".
        String status = "Collection: " + (LabyrinthPreferences.getLabyrinthStatus(this) == 0 ? "on" : "off")
                + "\nWi-Fi connected: " + LabyrinthPreferences.isWifiConnected(this)
                + "\nLast network type: " + LabyrinthPreferences.getLastNetworkType(this)
                + "\nBroadcasts today: " + LabyrinthPreferences.getBroadcastCount(this)
                + "\nLast upload: " + (lastUpload == 0L ? "never" : new Date(lastUpload).toString());
        ((TextView) findViewById(R.id.labyrinthStatus)).setText(status);
    }
}
