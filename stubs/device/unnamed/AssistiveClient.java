package unnamed;

import android.content.Context;

/**
 * Stand-in for the client of the phone's assistive (guided navigation) service, which another app
 * of the device provides and which can't be had here. This device has no such service: connect
 * answers false, so the screen reports that the guide could not be started (GN001).
 */
public class AssistiveClient {
    public boolean connect(Context context) {
        return false;
    }

    public boolean startClient(Context context, String json) {
        return false;
    }

    public void stop(Context context) {
    }
}
