package unnamed;

import android.content.Context;

import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.SessionData;

import java.util.HashMap;

/**
 * What the manage-registrations screen needs: the server, the user's session and the caller's extras.
 */
public class ManageRegistrationsRequest {
    public final AppSdkPlusConfig config;
    public final SessionData sessionData;
    public final HashMap<String, String> extras;
    public Context context;

    public ManageRegistrationsRequest(AppSdkPlusConfig config, SessionData sessionData, HashMap<String, String> extras) {
        this.config = config;
        this.sessionData = sessionData;
        this.extras = extras;
    }

    public ManageRegistrationsRequest withContext(Context context) {
        this.context = context;
        return this;
    }
}
