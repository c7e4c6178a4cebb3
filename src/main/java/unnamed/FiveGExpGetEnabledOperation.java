package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.FiveGExpGetEnabledResponse;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;

/** Replies whether the 5G Experience feature is enabled on this device. */
public class FiveGExpGetEnabledOperation extends BaseEngineService {

    public FiveGExpGetEnabledOperation(Context context, LoginEngineServiceRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    @Override
    public void performOperation() {
        FiveGExpGetEnabledResponse resp = createErrorResponse(0, null);
        sendResponse(resp);
    }

    @Override
    public boolean requiresSubscription() {
        return false;
    }

    @Override
    public FiveGExpGetEnabledResponse createErrorResponse(int resultCode, String message) {
        FiveGExpGetEnabledResponse resp = new FiveGExpGetEnabledResponse();
        resp.resultCode = resultCode;
        resp.message = message;
        resp.isEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(context);
        return resp;
    }

    @Override
    public Config.EntryPoint getEntryPoint() {
        return Config.EntryPoint.SERVICE_5G_GETENABLED;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.FiveGExperience;
    }
}
