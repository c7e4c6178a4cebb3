/*
 * Runs one of three 5G experience operations (get status, set status, set opt-in) against a single
 * entitlement service. onPreExecute resolves the operation, records the subscription and its plan
 * permissions, applies any opt-in value and decides whether a plan sync follows. It then either
 * allows the SPC request to go ahead or replies at once with a status response. Both a fresh SPC
 * result (handleSpcResult) and a cached entitlement (getCachedResult) go through
 * performOperationActions. That method reads eligibility from the server JSON, syncs the plan when
 * syncRequired is set and builds the status response. The fields set in onPreExecute are shared
 * state that later steps read.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.FiveGExpSetOptinRequest;
import com.pelvatix.loginenginesvc.data.FiveGExpStatusResponse;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcClientErrorActionResult;
import com.pelvatix.mips.eap.data.SpcEntitlementResult;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionRequest;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.Map;

/**
 * Handles the FiveG Experience operations. It retrieves the entitlement record for the feature
 * and, when required, updates the plan state from it.
 */
public class FiveGExpOperation extends LoginEngineOperation {
    /**
     * Resolved lazily by getEntryPoint. handleSpcAuthError reads this field directly, so it
     * depends on getEntryPoint having run first, as onPreExecute does.
     */
    public Config.EntryPoint currentOperation = null;
    /**
     * Holds one service name. It is the only entitlement requested, and index 0 is also the key
     * used for the cached entitlement lookup.
     */
    public static final String[] serviceNames = new String[] { "5g-service" };
    /**
     * Set in onPreExecute for the two setter operations and read in performOperationActions to
     * decide whether to sync the plan.
     */
    public boolean syncRequired = false;
    public boolean hasPlanPermissions = false;
    /**
     * Stays -1 until onPreExecute reads it from the SIM properties, so methods that run before
     * then see -1.
     */
    public int subscriptionId = -1;

    @SuppressWarnings("WeakerAccess")
    public FiveGExpOperation(Context context, LoginEngineServiceRequest request, IResponseCallback callback, String[] services, Looper looper) {
        super(context, request, callback, services, looper);
    }

    @Override
    public Config.EntryPoint getEntryPoint() {
        // Resolved once and then reused. An unknown operation name makes operationFromName throw
        // IllegalArgumentException here.
        if (this.currentOperation == null) {
            this.currentOperation = operationFromName(this.request.operation);
        }
        return this.currentOperation;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.FiveGExperience;
    }

    @Override
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean requiresSpc() {
        return true;
    }

    /** Build Spc Request **/
    @Override
    public SpcRequest buildSpcRequest() {
        // Exactly one action is sent, which is why handleSpcResult reads only result index 0.
        SpcActionRequest actions[] = new SpcActionRequest[1];
        actions[0] = new SpcEntitlementsActionRequest(serviceNames);
        return new SpcRequest(actions);
    }

    @Override
    public boolean onPreExecute() {
        Config.EntryPoint operation = getEntryPoint();
        // Reset on every run, so a flag left over from an earlier run cannot trigger a sync.
        this.syncRequired = false;
        this.subscriptionId = this.dataStore.getSimProperties().getSubscriptionId();
        this.hasPlanPermissions = FiveGExperiencePlanManager.getInstance().hasPermissions(this.context, this.subscriptionId);

        // every operation except the status query needs plan management permissions
        boolean requiresPlanPermissions = operation != Config.EntryPoint.SERVICE_5G_GET5GSTATUS;
        // SET5GSTATUS only marks a sync. SETOPTIN first stores the opt-out value and then marks a
        // sync.
        boolean requiresEnabledOnlyCheck = operation == Config.EntryPoint.SERVICE_5G_SET5GSTATUS;
        boolean requiresEnabledCheck = operation == Config.EntryPoint.SERVICE_5G_SETOPTIN;

        if (requiresEnabledCheck) {
            LoginEngineServiceRequest rawRequest = this.request;
            // SETOPTIN needs the specific request subtype for its opt-out value. Any other type
            // reports a service error and stops before anything is stored.
            if (!(rawRequest instanceof FiveGExpSetOptinRequest)) {
                Log2.warn("", "[" + this.logTag + "] onPreExecute - invalid request type for set optin");
                reportError(ErrorResult.ErrorType.service_error, "invalid request type for set optin", null);
                return false;
            }
            FiveGExpSetOptinRequest optInRequest = (FiveGExpSetOptinRequest) rawRequest;
            // The opt-out value is written before the capability and permission checks below, so
            // it is stored even when the operation is then skipped.
            FiveGExperiencePlanManager.getInstance().setEnabledFlag(this.context, this.subscriptionId, optInRequest.optOutValue);

            // NOTE: a plan sync is triggered regardless of the current eligibility of the subscriber.
            this.syncRequired = true;
        }

        if (requiresEnabledOnlyCheck) {
            this.syncRequired = true;
        }

        // The status query needs only feature config and device capability. The setters also need
        // plan permissions. Example: a SETOPTIN on a capable, enabled device without permissions
        // still stores the opt-out value, then gets a status response with eligibility false and
        // no SPC call.
        boolean isDeviceCapable = FiveGExperiencePlanManager.getInstance().isDeviceCapable(this.context);
        boolean isFeatureConfigEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(this.context);
        boolean preconditionsSatisfied = isFeatureConfigEnabled && isDeviceCapable;

        if (requiresPlanPermissions) {
            preconditionsSatisfied = preconditionsSatisfied && this.hasPlanPermissions;
        }

        if (preconditionsSatisfied) {
            return true;
        } else {
            Log2.warn("", "[" + this.logTag + "] onPreExecute - skipping SPC operation b/c not enabled/eligible/permitted for 5g-exp");
            // The reply is sent directly with eligibility false, and returning false stops the SPC
            // request.
            sendResponse(buildStatusResponse(false));
            return false;
        }
    }

    @Override
    public FiveGExpStatusResponse handleSpcResult(SpcRequest request, SpcResult result, Map queryParams) {
        // The first result matches the single action built in buildSpcRequest.
        SpcActionResult optionalEntitlementResult = result.getActionResults()[0];

        // Checks run in order: client error, wrong result type, then unsuccessful status code.
        // Only a successful entitlements result reaches the cast below.
        if (optionalEntitlementResult instanceof SpcClientErrorActionResult) {
            SpcClientErrorActionResult clientErrorResult = (SpcClientErrorActionResult) optionalEntitlementResult;
            return (FiveGExpStatusResponse) handleClientError(clientErrorResult.getClientErrorCode(), "entitlement action failed: " + clientErrorResult.getErrorMessage());
        }

        if (! (optionalEntitlementResult instanceof SpcEntitlementsActionResult)) {
            return (FiveGExpStatusResponse) handleResultError(ErrorResult.ErrorType.service_error, ErrorResult.ErrorType.malformed.getCode(), "entitlement result mismatch");
        }

        if (!optionalEntitlementResult.isSuccess()) {
            return (FiveGExpStatusResponse) handleSpcError(optionalEntitlementResult.getStatusCodeInt(), "entitlement actions failed");
        }

        SpcEntitlementsActionResult combinedEntitlements = (SpcEntitlementsActionResult)optionalEntitlementResult;
        SpcEntitlementResult entitlements[] = combinedEntitlements.getEntitlements();
        // Only the first entitlement is used, matching the single requested service name.
        SpcEntitlementResult entitlementResult = entitlements[0];

        // Passes false because this result is fresh from the server, not from cache.
        return performOperationActions(entitlementResult.getServerJson(), false);
    }

    public final FiveGExpStatusResponse buildStatusResponse(boolean isEligibleFor5gExperience) {
        boolean deviceCapable = FiveGExperiencePlanManager.getInstance().isDeviceCapable(this.context);
        // The plan manager is asked about the unlimited plan only when permissions are held, so
        // without them the flag is false without that query.
        boolean plansMatched = this.hasPlanPermissions && FiveGExperiencePlanManager.getInstance().isUnlimitedPlanSet(this.context, this.subscriptionId);
        FiveGExpStatusResponse response = new FiveGExpStatusResponse();
        boolean isOptedOut = FiveGExperiencePlanManager.getInstance().isOptedOut(this.context, this.subscriptionId);
        boolean isFeatureEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(this.context);

        // A result code of 0 with no message marks a normal response. createErrorResponse fills
        // these fields with the failure code and text.
        response.resultCode = 0;
        response.message = null;
        response.isSupportedDevice = deviceCapable;
        response.isUnmeteredPlanSet = plansMatched;
        response.isSubscriberEligible = isEligibleFor5gExperience;
        response.isOptedOut = isOptedOut;
        response.isEnabled = isFeatureEnabled;
        response.havePlanMgmtPermissions = this.hasPlanPermissions;

        return response;
    }

    @Override
    public FiveGExpStatusResponse createErrorResponse(int resultCode, String message) {
        FiveGExpStatusResponse response = new FiveGExpStatusResponse();
        response.resultCode = resultCode;
        response.message = message;
        response.isSubscriberEligible = false;
        response.isSupportedDevice = false;
        response.isUnmeteredPlanSet = false;
        response.isOptedOut = false;
        response.isEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(this.context);

        return response;
    }

    @Override
    public FiveGExpStatusResponse getCachedResult() {
        // Looks up the cached entitlement by the single service name. A null lookup returns null,
        // meaning no cached response.
        SpcEntitlementResult cachedResult = this.dataStore.getEntitlement(this.context, FiveGExpOperation.serviceNames[0]);
        if (cachedResult == null) {
            return null;
        }

        Log2.info("", "[" + this.logTag + "] getCachedResult - using cached entitlement result (subId:" + this.subscriptionId + ")");
        // Passes true, so a plan sync triggered from cache calls updateSubscriptionPlan with false
        // as its last argument.
        return performOperationActions(cachedResult.getServerJson(), true);
    }

    /**
     * Error handling for auth errors
     */
    @Override
    public FiveGExpStatusResponse handleSpcAuthError(SpcActionResult.StatusCode statusCode, int statusCodeInt) {
        // Only the two setter operations pass the auth error to the plan manager, and only when
        // permissions are held. Every path returns null.
        switch (this.currentOperation) {
            case SERVICE_5G_SETOPTIN:
            case SERVICE_5G_SET5GSTATUS:
                if (!this.hasPlanPermissions) {
                    Log2.warn("", "[" + this.logTag + "] handleSpcAuthError - skipping plan sync b/c of missing permissions");
                    break;
                }
                FiveGExperiencePlanManager.getInstance().handleSpcSyncError(this.context, this.subscriptionId, statusCode, false);
                break;
            default:
                break;
        }
        return null;
    }

    public final FiveGExpStatusResponse performOperationActions(String jsonResult, boolean isCachedResult) {
        // Eligibility is parsed from the JSON on every call, whether or not a sync follows,
        // because the status response always carries it.
        boolean isEligibleFor5gExperience = FiveGExperiencePlanManager.getInstance().isSubscriberEligible(jsonResult);

        if (this.syncRequired) {
            Config.SimState expState = Config.getFiveGState(this.context);
            // The state is written only when it is not already INITIALIZED, which avoids a
            // redundant write.
            if (expState != Config.SimState.INITIALIZED) {
                Log2.info("", "[" + this.logTag + "] performOperationActions - marking 5g-experience as initialized");
                Config.setFiveGState(this.context, Config.SimState.INITIALIZED);
            }

            FiveGExperiencePlanManager.getInstance().updateSubscriptionPlan(this.context, this.subscriptionId, isEligibleFor5gExperience, !isCachedResult);
        }

        return buildStatusResponse(isEligibleFor5gExperience);
    }

    /**
     * Maps the three accepted operation names to entry points. Any other string, including null,
     * throws IllegalArgumentException.
     */
    public static Config.EntryPoint operationFromName(String operation) {
        if ("5GExpGetStatus".equals(operation)) {
            return Config.EntryPoint.SERVICE_5G_GET5GSTATUS;
        } else if ("5GExpSetStatus".equals(operation)) {
            return Config.EntryPoint.SERVICE_5G_SET5GSTATUS;
        } else if ("5GExpSetOptIn".equals(operation)) {
            return Config.EntryPoint.SERVICE_5G_SETOPTIN;
        } else {
            throw new IllegalArgumentException("unexpected operation name FiveGExpStatus op: " + operation);
        }
    }
}
