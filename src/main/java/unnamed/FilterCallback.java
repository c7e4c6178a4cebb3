package unnamed;

import com.dorrotro.android.client.fidoagentapi.internal.AppSdkPlusJson;

/** Lets the app see (and trim) an authentication result before the agent returns it to the caller. */
public interface FilterCallback {
    void filter(String packageName, AppSdkPlusJson request, AuthResult result);
}
