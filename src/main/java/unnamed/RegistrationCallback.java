package unnamed;

import com.dorrotro.android.client.appsdk.ResultType;

/**
 * What a RegistrationTask reports: its result, or that the new key wants a name from the user.
 */
public interface RegistrationCallback {
    void onResult(ResultType result, String message);

    void requestCredentialName(String handle, String friendlyName);
}
