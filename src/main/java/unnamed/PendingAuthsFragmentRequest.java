package unnamed;

import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.SessionData;

import java.util.HashMap;

/**
 * What the pending-authentications screen needs: the server, the user's session and the extras.
 */
public class PendingAuthsFragmentRequest {
    public final AppSdkPlusConfig config;
    public final SessionData sessionData;
    public final HashMap<String, String> extras;

    public PendingAuthsFragmentRequest(AppSdkPlusConfig config, SessionData sessionData, HashMap<String, String> extras) {
        this.config = config;
        this.sessionData = sessionData;
        this.extras = extras;
    }
}
