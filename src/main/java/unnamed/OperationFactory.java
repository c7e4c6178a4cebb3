/*
 * Turns a JSON request string from a remote caller into the matching operation object.
 * buildOperation first parses the string as a base LoginEngineServiceRequest to read its version
 * and operation name. For operations that carry extra fields, it then parses the same string again
 * as the specific request subtype. On the failure paths it handles (bad JSON, a null parse, an
 * unsupported version, an unknown operation), it sends an invalid_parameters response through the
 * callback and then throws RemoteException. The context, string array and looper go unchanged into
 * each operation's constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.FiveGExpSetEnabledRequest;
import com.pelvatix.loginenginesvc.data.FiveGExpSetOptinRequest;
import com.pelvatix.loginenginesvc.data.InvalidateTokenRequest;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceResponse;
import com.pelvatix.loginenginesvc.data.MecEdgeDiscoveryRequest;
import com.pelvatix.loginenginesvc.data.TokenRequest;

public abstract class OperationFactory {
    public static BaseEngineService buildOperation(Context context, String str, IResponseCallback iResponseCallback2, String[] strArr, Looper looper) throws RemoteException {
        LoginEngineServiceRequest request = deserializeRequest(str, LoginEngineServiceRequest.class, iResponseCallback2);
        // Only version 1 is accepted. Any other value, e.g. 2, falls to the tail, which replies
        // with the message "unsupported version code '2'".
        if (request.version == 1) {
            // The switch compares operation names case-sensitively with String.equals. A null
            // operation would make it throw NullPointerException before any response is sent.
            switch (request.operation) {
                case "EdsGetSvcEndpoints":
                    // Operations with their own request type re-parse the full string so that
                    // subtype fields are filled. A failure there goes through deserializeRequest's
                    // reply-then-throw path.
                    return new EdsGetSvcEndpointsOperation(context, (MecEdgeDiscoveryRequest) deserializeRequest(str, MecEdgeDiscoveryRequest.class, iResponseCallback2), iResponseCallback2, strArr, looper);
                case "GetToken":
                    return new TokenFetchTask(context, (TokenRequest) deserializeRequest(str, TokenRequest.class, iResponseCallback2), iResponseCallback2, strArr, looper);
                case "MobileHotspotAuthorized":
                    return new MobileHotspotAuthorizedOperation(context, request, iResponseCallback2, strArr, looper);
                case "5GExpGetEnabled":
                    return new FiveGExpGetEnabledOperation(context, request, iResponseCallback2, strArr, looper);
                case "NumberShareAlias":
                    return new NumberShareAliasOperation(context, request, iResponseCallback2, strArr, looper);
                case "VersionInfo":
                    return new VersionInfoService(context, request, iResponseCallback2, strArr, looper);
                case "5GExpSetOptIn":
                    // Same class as the status cases below, but here it is built with the parsed
                    // FiveGExpSetOptinRequest rather than the base request.
                    return new FiveGExpOperation(context, (FiveGExpSetOptinRequest) deserializeRequest(str, FiveGExpSetOptinRequest.class, iResponseCallback2), iResponseCallback2, strArr, looper);
                case "5GExpGetOptIn":
                    return new FiveGOptInTask(context, request, iResponseCallback2, strArr, looper);
                case "5GExpSetEnabled":
                    return new FiveGExpSetEnabledOperation(context, (FiveGExpSetEnabledRequest) deserializeRequest(str, FiveGExpSetEnabledRequest.class, iResponseCallback2), iResponseCallback2, strArr, looper);
                case "GetIdentity":
                    // Reuses the TokenRequest shape that GetToken also parses.
                    return new GetIdentityOperation(context, (TokenRequest) deserializeRequest(str, TokenRequest.class, iResponseCallback2), iResponseCallback2, strArr, looper);
                case "InvalidateToken":
                    return new InvalidateTokenOperation(context, (InvalidateTokenRequest) deserializeRequest(str, InvalidateTokenRequest.class, iResponseCallback2), iResponseCallback2, strArr, looper);
                case "5GExpGetStatus":
                case "5GExpSetStatus":
                    return new FiveGExpOperation(context, request, iResponseCallback2, strArr, looper);
                default:
                    // Unmatched names leave the switch and reach the error reply below.
                    break;
            }
            // For example, operation "Foo" gets the message "unsupported operation 'Foo'" in the
            // response, and the same name appears in the RemoteException text.
            Log2.error("", "buildOperation - unknown operation '" + request.operation + "'");
            LoginEngineServiceResponse loginEngineServiceResponse = new LoginEngineServiceResponse();
            loginEngineServiceResponse.resultCode = ErrorResult.ErrorType.invalid_parameters.getCode();
            loginEngineServiceResponse.message = "unsupported operation '" + request.operation + "'";
            // The response is sent before the throw, so the callback learns of the failure as well
            // as the caller receiving the exception.
            BaseEngineService.sendResponse(iResponseCallback2, loginEngineServiceResponse);
            throw new RemoteException("unknown operation '" + request.operation + "'");
        }
        Log2.error("", "buildOperation - unsupported request version: " + request.version);
        LoginEngineServiceResponse loginEngineServiceResponse2 = new LoginEngineServiceResponse();
        loginEngineServiceResponse2.resultCode = ErrorResult.ErrorType.invalid_parameters.getCode();
        loginEngineServiceResponse2.message = "unsupported version code '" + request.version + "'";
        BaseEngineService.sendResponse(iResponseCallback2, loginEngineServiceResponse2);
        throw new RemoteException("unsupported request version.");
    }

    /**
     * Parses str into cls through the shared JsonCodec and casts the result to the base type, so
     * cls must be LoginEngineServiceRequest or a subclass. A null result is turned into
     * IllegalArgumentException so that it shares the catch path. The catch sends an
     * invalid_parameters response that carries the exception message, then throws RemoteException.
     * Exceptions of other types are not caught here.
     */
    public static LoginEngineServiceRequest deserializeRequest(String str, Class cls, IResponseCallback iResponseCallback2) throws RemoteException {
        try {
            LoginEngineServiceRequest loginEngineServiceRequest = (LoginEngineServiceRequest) JsonCodec.getInstance().deserialize(str, cls);
            if (loginEngineServiceRequest != null) {
                return loginEngineServiceRequest;
            }
            throw new IllegalArgumentException("deserialized request is null");
        } catch (IllegalArgumentException e) {
            Log2.error("", "buildOperation - error serializing request: " + e.getMessage());
            LoginEngineServiceResponse loginEngineServiceResponse = new LoginEngineServiceResponse();
            loginEngineServiceResponse.resultCode = ErrorResult.ErrorType.invalid_parameters.getCode();
            loginEngineServiceResponse.message = "error deserializing request : " + e.getMessage();
            BaseEngineService.sendResponse(iResponseCallback2, loginEngineServiceResponse);
            throw new RemoteException("error deserializing request: " + e.getMessage());
        }
    }
}
