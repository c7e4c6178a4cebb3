/*
 * Builds an exception message from a map of API keys to connection results, saying whether none or
 * only some of the queried APIs are available and listing each key's debug name with its result.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ApiAvailabilityException extends Exception {
    public final ArrayMap resultMap;

    public ApiAvailabilityException(ArrayMap resultMap) {
        this.resultMap = resultMap;
    }

    @Override
    public String getMessage() {
        List status = new ArrayList();
        boolean noneAvailable = true;
        for (ApiKey apiKey : (Set<ApiKey>) resultMap.keySet()) {
            ConnectionResult connectionResult = (ConnectionResult) NullChecks.checkNotNull((ConnectionResult) resultMap.get(apiKey));
            // Stays true only while every result so far has failed, and one success turns it false
            // for good; an empty map leaves it true, so the message says none are available.
            noneAvailable &= !connectionResult.isSuccess();
            status.add(apiKey.getDebugName() + ": " + String.valueOf(connectionResult));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(noneAvailable ? "None of the queried APIs are available. " : "Some of the queried APIs are unavailable. ");
        // Entries are joined in the map's iteration order, for example "A: r1; B: r2".
        sb.append(TextUtils.join("; ", status));
        return sb.toString();
    }
}
