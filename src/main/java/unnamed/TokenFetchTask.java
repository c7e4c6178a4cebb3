/*
 * Serves a token request from the local account token store instead of through SPC actions, as one
 * LoginEngineOperation. The constructor parses the requested token type, validate rejects a type
 * that failed to parse, and buildSpcRequest sends an empty action list. handleSpcResult then reads
 * the stored token through getCachedResult and turns exceptions or a missing token into error
 * responses, while createTokenResponse fills in the success fields. context, packageName, request
 * and dataStore are fields inherited from LoginEngineOperation.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.zaltavo.verizon.loginclient.TokenProvider;
import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.TokenRequest;
import com.pelvatix.loginenginesvc.data.TokenResponse;
import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.Map;

public class TokenFetchTask
        extends LoginEngineOperation
{
    public final TokenProvider.TokenInfo.Type tokenType;

    public TokenFetchTask(Context context,
                          TokenRequest request,
                          IResponseCallback svcCallback,
                          String[] shellUid,
                          Looper callbackLooper) {
        super(context, request, svcCallback, shellUid, callbackLooper);
        // A null result here marks an invalid type name, which validate later reports as
        // invalid_parameters.
        this.tokenType = parseTokenType(request.tokenType);
    }

    private TokenProvider.TokenInfo.Type parseTokenType(
            String tokenTypeName) {
        // A missing or empty type name selects AppToken.
        if (tokenTypeName == null || tokenTypeName.isEmpty()) {
            return TokenProvider.TokenInfo.Type.AppToken;
        }
        try {
            return TokenProvider.TokenInfo.Type.fromString(tokenTypeName);
        } catch (IllegalArgumentException e) {
            Log2.error("",
                    "getTokenType - invalid token type in request '"
                            + tokenTypeName + "'");
            // Returning null instead of throwing lets construction finish, so the failure is
            // reported through validate.
            return null;
        }
    }

    @Override
    public DeviceInfo.EntryPoint getEntryPoint() {
        return DeviceInfo.EntryPoint.SERVICE_GET_TOKEN;
    }

    @Override
    public FeatureFlags.FeatureKey getFeatureKey() {
        // Some callers are placed in the critical token category.
        return PackageAllowlist.isCriticalCaller(
                context, packageName)
                ? FeatureFlags.FeatureKey.EapTokenCritical
                : FeatureFlags.FeatureKey.EapToken;
    }

    @Override
    public SpcRequest buildSpcRequest() {
        // No SPC actions: the token is read from the local store.
        return new SpcRequest(new SpcActionRequest[0]);
    }

    @Override
    public boolean validate() {
        // The superclass checks run first; if they fail, false is returned without checking the
        // token type.
        if (!super.validate()) return false;
        if (this.tokenType == null) {
            reportError(ErrorResult.ErrorType.invalid_parameters,
                    "invalid token type '" + ((TokenRequest) request).tokenType + "'", null);
            return false;
        }
        return true;
    }

    @Override
    public TokenResponse createErrorResponse(int resultCode, String errorMessage) {
        var response = new TokenResponse();
        response.resultCode = resultCode;
        response.message = errorMessage;
        // Error responses carry the result code and message with the token explicitly null.
        response.token = null;
        return response;
    }

    @Override
    public TokenResponse handleSpcResult(SpcRequest spcRequest, SpcResult spcResult,
                                Map spcResults) {
        TokenResponse result;
        // SecurityException is caught before RuntimeException because it is a subclass; in the
        // reverse order the second catch would be unreachable and would not compile.
        try {
            result = getCachedResult();
        } catch (SecurityException e) {
            result = (TokenResponse) createError(
                    ErrorResult.ErrorType.security_exception,
                    "security exception building token response: "
                            + e.getMessage());
        } catch (RuntimeException e) {
            result = (TokenResponse) createError(
                    ErrorResult.ErrorType.runtime_exception,
                    "runtime exception building token response: "
                            + e.getMessage());
        }
        // getCachedResult returns null when the store has no token or the type is neither AppToken
        // nor AuthToken, so both cases become a service_error response.
        if (result == null) {
            Log2.error("",
                    "buildResponse - token null after successful fetch");
            result = (TokenResponse) createError(
                    ErrorResult.ErrorType.service_error,
                    "null token after server fetch");
        }
        return result;
    }

    public final TokenResponse createTokenResponse(String token) {
        int subscriptionId = this.dataStore.getSimProperties().getSubscriptionId();
        var response = new TokenResponse();
        response.token = token;
        // Only positive ids are reported: a subscription id of 3 is kept, while 0 or -1 becomes
        // null.
        response.subscriptionId = subscriptionId > 0 ? subscriptionId : null;
        response.resultCode = 0;
        return response;
    }

    @Override
    public TokenResponse getCachedResult() {
        String token = null;
        String tokenKeyId = this.dataStore.getRequestData().getTokenKeyId();
        // Both token types look up the token by key id; AuthToken also reads the key value and
        // passes the calling package name.
        switch (tokenType) {
            case AppToken:
                token = AccountTokenStore.getInstance().getDecryptedToken(
                        context, tokenKeyId);
                break;
            case AuthToken:
                String tokenKeyValue = this.dataStore.getRequestData().getTokenKeyValue();
                token = AccountTokenStore.getInstance().getSignedToken(
                        context, tokenKeyId, tokenKeyValue, packageName);
                break;
        }
        if (token != null) {
            Log2.debug("",
                    "getCachedResult - found cached token (type:"
                            + tokenType + ")");
            return createTokenResponse(token);
        }
        return null;
    }

    @Override
    public TokenResponse handleSpcAuthError(
            SpcActionResult.StatusCode statusCode,
            int resultCode) {
        return null;
    }

    @Override
    public String getTaskName() {
        return "GetToken";
    }
}
