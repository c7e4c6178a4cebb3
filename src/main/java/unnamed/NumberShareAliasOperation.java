/*
 * Asks the SPC server for the subscriber's number-share alias through the login-engine operation
 * base. buildSpcRequest sends a request holding one alias action, and handleSpcResult turns the
 * first action result into a NumberShareAliasResponse. A result of the wrong type, or a failed
 * action, goes to the inherited error handlers; success gives resultCode 0 with the alias filled
 * in. The operation runs under the SERVICE_NS entry point and the NumberShare feature key.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.loginenginesvc.data.NumberShareAliasResponse;
import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcNumberShareAliasActionRequest;
import com.pelvatix.mips.eap.data.SpcNumberShareAliasActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.Map;

/** The NumberShare host alias (MDN) of the subscriber, asked from the SPC server. */
public class NumberShareAliasOperation extends LoginEngineOperation {

    public NumberShareAliasOperation(Context context, LoginEngineServiceRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
    }

    @Override
    public SpcRequest buildSpcRequest() {
        return new SpcRequest(new SpcActionRequest[] {new SpcNumberShareAliasActionRequest()});
    }

    @Override
    public NumberShareAliasResponse handleSpcResult(SpcRequest spcRequest, SpcResult spcResult, Map queryParams) {
        // Only the first result is read, matching the single action that buildSpcRequest puts in
        // the request.
        SpcActionResult result = spcResult.getActionResults()[0];
        if (!(result instanceof SpcNumberShareAliasActionResult)) {
            return (NumberShareAliasResponse) handleResultError(ErrorResult.ErrorType.service_error, ErrorResult.ErrorType.malformed.getCode(), "alias result mismatch");
        }
        if (!result.isSuccess()) {
            return (NumberShareAliasResponse) handleSpcError(result.getStatusCodeInt(), "alias action failed");
        }
        // The success response is built by createErrorResponse with code 0 and no message, and
        // then the alias is filled in.
        NumberShareAliasResponse resp = createErrorResponse(0, null);
        resp.numberShareAlias = ((SpcNumberShareAliasActionResult) result).getAlias();
        return resp;
    }

    @Override
    public NumberShareAliasResponse createErrorResponse(int resultCode, String message) {
        NumberShareAliasResponse resp = new NumberShareAliasResponse();
        resp.resultCode = resultCode;
        resp.message = message;
        return resp;
    }

    @Override
    public Config.EntryPoint getEntryPoint() {
        return Config.EntryPoint.SERVICE_NS;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        return FeatureFlags.FeatureKey.NumberShare;
    }
}
