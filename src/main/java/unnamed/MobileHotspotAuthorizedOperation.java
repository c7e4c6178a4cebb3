/*
 * Answers whether tethering is entitled for the request's SIM, using LoginEngineOperation's flow
 * with a single tethering entitlement action. Unless the request disables caching, a tethering
 * entitlement already stored by the EAP engine answers first. Otherwise the first action of the
 * SPC result is checked and turned into a response. Success and error share one response type,
 * built by createErrorResponse, with result code 0 for success.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.loginenginesvc.data.MobileHotspotAuthorizedResponse;
import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcEntitlementResult;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionRequest;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.Map;

/** Whether the subscriber's plan allows the mobile hotspot: the SPC tethering entitlement. */
public class MobileHotspotAuthorizedOperation extends LoginEngineOperation {

    public MobileHotspotAuthorizedOperation(Context context, LoginEngineServiceRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    @Override
    public SpcRequest buildSpcRequest() {
        return new SpcRequest(new SpcActionRequest[] {
                new SpcEntitlementsActionRequest(new String[] {SpcEntitlementsActionRequest.ENTITLEMENT_TETHERING})});
    }

    @Override
    public MobileHotspotAuthorizedResponse getCachedResult() {
        // A null entitlement from the store means nothing is cached, so execute goes on to the SPC
        // query.
        SpcEntitlementResult cached = dataStore.getEntitlement(context, SpcEntitlementsActionRequest.ENTITLEMENT_TETHERING);
        return cached == null ? null : buildResponse(cached);
    }

    @Override
    public MobileHotspotAuthorizedResponse handleSpcResult(SpcRequest spcRequest, SpcResult spcResult, Map queryParams) {
        // Only the first action result is read because buildSpcRequest sends exactly one action.
        SpcActionResult result = spcResult.getActionResults()[0];
        if (!(result instanceof SpcEntitlementsActionResult)) {
            // A result of an unexpected kind is reported as a service error carrying the malformed
            // code. The cast holds because handleResultError builds its response through
            // createErrorResponse, which is overridden below.
            return (MobileHotspotAuthorizedResponse) handleResultError(ErrorResult.ErrorType.service_error, ErrorResult.ErrorType.malformed.getCode(), "entitlement result mismatch");
        }
        if (!result.isSuccess()) {
            // The server's status code for the failed action becomes the response's result code.
            return (MobileHotspotAuthorizedResponse) handleSpcError(result.getStatusCodeInt(), "entitlement actions failed");
        }
        // Only the first entitlement is read, matching the single tethering name requested.
        return buildResponse(((SpcEntitlementsActionResult) result).getEntitlements()[0]);
    }

    public final MobileHotspotAuthorizedResponse buildResponse(SpcEntitlementResult entitlement) {
        MobileHotspotAuthorizedResponse resp = createErrorResponse(0, null);
        // Any result code other than STATUS_ENABLED_ENTITLEMENT reports the hotspot as not
        // authorized, still with result code 0.
        resp.mobileHotspotAuthorized = entitlement.getResult() == SpcEntitlementResult.EntitlementResultCode.STATUS_ENABLED_ENTITLEMENT;
        return resp;
    }

    @Override
    public MobileHotspotAuthorizedResponse createErrorResponse(int resultCode, String message) {
        MobileHotspotAuthorizedResponse resp = new MobileHotspotAuthorizedResponse();
        resp.resultCode = resultCode;
        resp.message = message;
        return resp;
    }

    @Override
    public Config.EntryPoint getEntryPoint() {
        // execute hands this entry point to the EapEngine it creates for the SIM's slot.
        return Config.EntryPoint.SERVICE_MHS;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.MhsEntitlement;
    }
}
