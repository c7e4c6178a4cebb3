/*
 * Answers a login-engine service request for the 5G experience opt-in state of the resolved SIM.
 * execute() builds the response and passes it to sendResponse. buildResponse reads the SIM
 * properties from the base class, then asks the FiveGExperiencePlanManager singleton for that
 * subscription's opt-out flag and for whether the experience is enabled. createErrorResponse
 * shapes error replies of the same response type.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.FiveGExpGetOptinResponse;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;

public class FiveGOptInTask extends BaseEngineService {

    public FiveGOptInTask(Context context, LoginEngineServiceRequest request, IResponseCallback responseCallback, String[] scope, Looper looper) {
        super(context, request, responseCallback, scope, looper);
    }

    @Override
    public boolean validate() {
        // Only the base class checks apply; this task adds no request checks of its own.
        if (!super.validate()) {
            return false;
        }
        return true;
    }

    @Override
    public void execute() {
        sendResponse(buildResponse());
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public DeviceInfo.EntryPoint getEntryPoint() {
        return DeviceInfo.EntryPoint.SERVICE_5G_GETOPTIN;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.FiveGExperience;
    }

    @Override
    public FiveGExpGetOptinResponse createErrorResponse(int resultCode, String message) {
        FiveGExpGetOptinResponse response = new FiveGExpGetOptinResponse();
        response.message = message;
        response.resultCode = resultCode;
        // Error replies always report "not opted out", but isEnabled is still read from the
        // manager, so the caller sees the real feature state.
        response.optOutValue = false;
        response.isEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(context);
        return response;
    }

    @Override
    public String getTaskName() {
        return "FiveGExpGetOptInOut";
    }

    public final FiveGExpGetOptinResponse buildResponse() {
        SimProperties simProperties = getSimProperties();
        // Without SIM properties there is no subscription id to look up, so the task answers with
        // a service error instead.
        if (simProperties == null) {
            return (FiveGExpGetOptinResponse) createError(ErrorResult.ErrorType.service_error, "null SIM properties");
        }
        Log2.info("", "[" + logTag + "] buildResponse - retrieving opt-in value for resolved subId " + simProperties.getSubscriptionId());

        FiveGExpGetOptinResponse ret = new FiveGExpGetOptinResponse();
        // On the success path the result code is 0 and the message is null.
        ret.resultCode = 0;
        ret.message = null;

        // The opt-out flag is looked up per subscription id, whereas the enabled flag below takes
        // only the context.
        ret.optOutValue = FiveGExperiencePlanManager.getInstance().isOptedOut(context, simProperties.getSubscriptionId());
        ret.isEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(context);
        return ret;
    }
}
