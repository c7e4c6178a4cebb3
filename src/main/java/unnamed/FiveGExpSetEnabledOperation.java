/*
 * Handles a request that turns the 5G Experience preference on or off and replies with the
 * resulting enabled state. performOperation reads the current state, stores the requested value,
 * and refreshes plans only when the value actually changes. Success and error responses are the
 * same response type, and both report the enabled flag as re-read from FiveGExperiencePlanManager.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.FiveGExpGetEnabledResponse;
import com.pelvatix.loginenginesvc.data.FiveGExpSetEnabledRequest;

public class FiveGExpSetEnabledOperation extends BaseEngineService {

    public FiveGExpSetEnabledOperation(Context context, FiveGExpSetEnabledRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    @Override
    public boolean validate() {
        // Adds no checks of its own, so validation passes exactly when the base class passes it.
        if(! super.validate()) {
            return false;
        }

        return true;
    }

    @Override
    public void performOperation() {
        // Read before the preference is written, so it holds the old state. Example: existing
        // false and request true leads to a plan refresh, while true and true skips it.
        boolean existing = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(context);
        FiveGExperiencePlanManager.getInstance().setEnabledPreference(context, ((FiveGExpSetEnabledRequest) request).enabled);
        if(existing == ((FiveGExpSetEnabledRequest) request).enabled) {
            Log2.debug("", "performOperation - 5G Experience - already " + (existing ? "ENABLED" : "DISABLED") + ". Skipping plan updates");
        } else {
            FiveGExperiencePlanManager.getInstance().refreshPlans(context);
        }

        sendResponse(buildEnabledResponse());
    }

    private FiveGExpGetEnabledResponse buildEnabledResponse() {
        Log2.debug("", "[" + requestId + "] buildResponse - constructing enabled response");

        FiveGExpGetEnabledResponse resp = new FiveGExpGetEnabledResponse();
        resp.resultCode = 0;
        resp.message = null;

        // Re-read after the write rather than copied from the request, so the reply shows whatever
        // state the manager now reports.
        resp.isEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(context);

        return resp;
    }

    @Override
    public boolean requiresSubscription() {
        // Returning false lets this operation run without a subscription.
        return false;
    }

    @Override
    public FiveGExpGetEnabledResponse createErrorResponse(int resultCode, String message) {
        FiveGExpGetEnabledResponse resp = new FiveGExpGetEnabledResponse();
        resp.message = message;
        resp.resultCode = resultCode;
        // Error replies still carry the live enabled flag, so a caller learns the current state
        // even when the request fails.
        resp.isEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(context);
        return resp;
    }

    @Override
    public DeviceInfo.EntryPoint getEntryPoint() {
        return DeviceInfo.EntryPoint.SERVICE_5G_SETENABLED;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.FiveGExperience;
    }
}
