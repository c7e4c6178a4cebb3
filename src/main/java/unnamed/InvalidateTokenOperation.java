/*
 * Handles an invalidate-token request through BaseEngineService. With delete-all set,
 * performOperation clears the token data of every SIM. Otherwise it maps the request's
 * subscription to a slot, loads that SIM's properties, and clears only the data stored under its
 * ICCID. A missing or not-ready SIM reports identity_err and returns early, so no other response
 * is sent.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.InvalidateTokenRequest;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceResponse;

/** Drops the stored SSO token of the request's SIM, or of every SIM with delete-all. */
public class InvalidateTokenOperation extends BaseEngineService {

    public InvalidateTokenOperation(Context context, InvalidateTokenRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    @Override
    public void performOperation() {
        // Boolean.TRUE.equals treats a null deleteAll as false, so a request that leaves the flag
        // unset takes the single-SIM path.
        if (Boolean.TRUE.equals(((InvalidateTokenRequest) request).deleteAll)) {
            AccountTokenStore.getInstance().deleteAllUserData(context);
        } else {
            SimProperties sim = SimProperties.load(context, SimProperties.slotOf(context, request.subscriptionId), false);
            if (sim == null || !sim.isReady()) {
                reportError(ErrorResult.ErrorType.identity_err, "SIM not ready", null);
                return;
            }
            AccountTokenStore.getInstance().deleteUserData(context, sim.getIccid());
        }
        // Both clearing paths end here, with code 0 and no message.
        sendResponse(createErrorResponse(0, null));
    }

    @Override
    public Config.EntryPoint getEntryPoint() {
        return Config.EntryPoint.SERVICE_DELETE_TOKEN;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.EapToken;
    }
}
