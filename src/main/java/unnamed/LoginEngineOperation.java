package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceResponse;
import com.pelvatix.mips.eap.api.EapEngine;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.Map;

/**
 * A login-engine operation answered by the SPC server: the SIM of the request logs in (EAP-AKA,
 * EapEngine), a cached result is used when there is one, otherwise the operation's SPC actions
 * are sent and their results turned into the response.
 */
public abstract class LoginEngineOperation extends BaseEngineService {

    public LoginEngineOperation(Context context, LoginEngineServiceRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    public abstract SpcRequest buildSpcRequest();

    public abstract LoginEngineServiceResponse handleSpcResult(SpcRequest spcRequest, SpcResult spcResult, Map queryParams);

    /** A result from earlier SPC answers, or null. */
    public LoginEngineServiceResponse getCachedResult() {
        return null;
    }

    /** The response for an SPC authentication failure, or null for the plain error. */
    public LoginEngineServiceResponse handleSpcAuthError(SpcActionResult.StatusCode statusCode, int statusCodeInt) {
        return null;
    }

    /** False when the operation already answered (or must not go on). */
    public boolean onPreExecute() {
        return true;
    }

    public boolean requiresSpc() {
        return true;
    }

    @Override
    public void execute() {
        dataStore = new EapEngine(SimProperties.slotOf(context, request.subscriptionId), getEntryPoint());
        if (!dataStore.initialize(context, Boolean.TRUE.equals(request.noCache))) {
            SimProperties sim = dataStore.getSimProperties();
            if (sim == null || !sim.isReady()) {
                reportError(ErrorResult.ErrorType.identity_err, "SIM not ready", null);
            } else {
                reportError(ErrorResult.ErrorType.challenge_auth_failure, "SPC login failed", null);
            }
            return;
        }
        if (!onPreExecute()) {
            return;
        }
        if (!Boolean.TRUE.equals(request.noCache)) {
            LoginEngineServiceResponse cached = getCachedResult();
            if (cached != null) {
                sendResponse(cached);
                return;
            }
        }
        if (!requiresSpc()) {
            reportError(ErrorResult.ErrorType.service_error, "no result", null);
            return;
        }
        SpcRequest spcRequest = buildSpcRequest();
        SpcResult spcResult = EntitlementService.getInstance().query(context, dataStore.getRequestData(), spcRequest);
        if (spcResult == null) {
            reportError(ErrorResult.ErrorType.network_err, "SPC query failed", null);
            return;
        }
        if (!spcResult.isAuthSuccess()) {
            LoginEngineServiceResponse response = handleSpcAuthError(spcResult.getAuthStatusCode(), spcResult.getAuthStatusCodeInt());
            sendResponse(response != null ? response
                    : createError(ErrorResult.ErrorType.challenge_auth_failure, "SPC auth failed (" + spcResult.getAuthStatusCodeInt() + ")"));
            return;
        }
        sendResponse(handleSpcResult(spcRequest, spcResult, null));
    }

    // ---- errors of the SPC answer

    /** An error that the client side found with the action (its own code). */
    public final LoginEngineServiceResponse handleClientError(ErrorResult.ErrorType clientError, String message) {
        return createErrorResponse(clientError.getCode(), message);
    }

    public final LoginEngineServiceResponse handleResultError(ErrorResult.ErrorType type, int code, String message) {
        Log2.warn("", "[" + logTag + "] " + type + " (" + code + "): " + message);
        return createErrorResponse(code, message);
    }

    /** The server's status code of a failed action is passed on as the result code. */
    public final LoginEngineServiceResponse handleSpcError(int statusCode, String message) {
        return createErrorResponse(statusCode, message + " (status " + statusCode + ")");
    }
}
