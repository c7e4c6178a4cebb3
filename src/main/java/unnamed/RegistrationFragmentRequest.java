/*
 * Carries the session, server config and caller options into the registration screen; the context
 * is attached afterwards by withContext, which returns the same instance so it chains right after
 * new.
 */
package unnamed;

import android.content.Context;

import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.SessionData;

import java.util.HashMap;

/**
 * What the registration screen needs: the user's session, the server and the caller's options.
 */
public class RegistrationFragmentRequest {
    public final SessionData sessionData;
    public final AppSdkPlusConfig config;
    public final HashMap<String, String> options;
    public Context context;

    public RegistrationFragmentRequest(SessionData sessionData, AppSdkPlusConfig config, HashMap<String, String> options) {
        this.sessionData = sessionData;
        this.config = config;
        this.options = options;
    }

    public RegistrationFragmentRequest withContext(Context context) {
        this.context = context;
        return this;
    }
}
