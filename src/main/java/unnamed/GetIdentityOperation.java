package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.IdentityResponse;
import com.pelvatix.loginenginesvc.data.TokenRequest;

/** The identity of the request's SIM (IMSI, MDN, IMEI) for a caller holding phone permissions. */
public class GetIdentityOperation extends BaseEngineService {

    public GetIdentityOperation(Context context, TokenRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    @Override
    public void performOperation() {
        SimProperties sim = SimProperties.load(context, SimProperties.slotOf(context, request.subscriptionId), false);
        if (sim == null || !sim.isReady()) {
            reportError(ErrorResult.ErrorType.identity_err, "SIM not ready", null);
            return;
        }
        IdentityResponse resp = createErrorResponse(0, null);
        resp.imsi = sim.getImsi();
        resp.mdn = sim.getMdn();
        resp.imei = sim.getImei();
        resp.subscriptionId = sim.getSubscriptionId() > 0 ? sim.getSubscriptionId() : null;
        sendResponse(resp);
    }

    @Override
    public IdentityResponse createErrorResponse(int resultCode, String message) {
        IdentityResponse resp = new IdentityResponse();
        resp.resultCode = resultCode;
        resp.message = message;
        return resp;
    }

    @Override
    public Config.EntryPoint getEntryPoint() {
        return Config.EntryPoint.SERVICE_GET_IDENTITY;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.EapIdentity;
    }
}
