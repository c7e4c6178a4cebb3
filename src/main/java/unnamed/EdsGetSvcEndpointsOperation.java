/*
 * Runs an edge discovery request inside BaseEngineService. validate rejects a request without a
 * service-endpoint id, and performOperation calls EdgeDiscovery.discover and sends the EDS JSON
 * body back in a MecEdgeDiscoveryResponse. Network failures go out through reportError, and no
 * subscription is required.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.MecEdgeDiscoveryRequest;
import com.pelvatix.loginenginesvc.data.MecEdgeDiscoveryResponse;

import java.io.IOException;

/** Asks the MEC edge discovery server for the endpoints of a service and replies its answer. */
public class EdsGetSvcEndpointsOperation extends BaseEngineService {

    public EdsGetSvcEndpointsOperation(Context context, MecEdgeDiscoveryRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    @Override
    public boolean validate() {
        // Base checks run first; if they fail, the endpoint check is skipped.
        if (!super.validate()) {
            return false;
        }
        // The endpoint id check reports invalid_parameters and stops before any network call.
        if (ByteUtils.isNullOrEmpty(((MecEdgeDiscoveryRequest) request).serviceEndpointId)) {
            reportError(ErrorResult.ErrorType.invalid_parameters, "missing service-endpoint-id", null);
            return false;
        }
        return true;
    }

    @Override
    public void performOperation() {
        MecEdgeDiscoveryRequest edsRequest = (MecEdgeDiscoveryRequest) request;
        try {
            // The success response is built with the error factory, giving result code 0 and no
            // message, and resultJson is filled in next.
            MecEdgeDiscoveryResponse resp = createErrorResponse(0, null);
            // A null network type, subscriber density or region is left out of the EDS query. A
            // non-200 answer such as 404 arrives as IOException "EDS answered 404" and is reported
            // below as network_err "edge discovery failed: EDS answered 404".
            resp.resultJson = EdgeDiscovery.discover(context, edsRequest.serviceEndpointId, edsRequest.networkType,
                    edsRequest.minimumSubscriberDensity, edsRequest.region, edsRequest.accessToken);
            sendResponse(resp);
        } catch (IOException e) {
            reportError(ErrorResult.ErrorType.network_err, "edge discovery failed: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean requiresSubscription() {
        return false;
    }

    @Override
    public MecEdgeDiscoveryResponse createErrorResponse(int resultCode, String message) {
        MecEdgeDiscoveryResponse resp = new MecEdgeDiscoveryResponse();
        resp.resultCode = resultCode;
        resp.message = message;
        return resp;
    }

    @Override
    public Config.EntryPoint getEntryPoint() {
        return Config.EntryPoint.SERVICE_MEC_EDGEDISCOVERY;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.EdgeDiscovery;
    }
}
