/*
 * Answers an identity request for the SIM named by the request. validate rejects a token type that
 * cannot be parsed. execute checks the SIM's identities, serves a stored identity unless noCache
 * is set, and otherwise hands on to the base class's execute. buildSpcRequest and handleSpcResult
 * are the overrides for the queryAuthMsisdn action. handleSpcResult saves the queried identity and
 * reads it back through storedIdentity, so a stored and a fresh answer are built the same way.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.zaltavo.verizon.loginclient.TokenProvider;
import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.IdentityResponse;
import com.pelvatix.loginenginesvc.data.TokenRequest;
import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcQueryAuthMsisdnActionRequest;
import com.pelvatix.mips.eap.data.SpcQueryAuthMsisdnActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.Map;

/**
 * The signed identity of the request's SIM (MDN, IMSI, IMEI and the SPC's signature over them)
 * with the SIM's token, for a caller holding phone permissions. The SIM and the stored records
 * are checked first (IdentityValidator); the identity stored for the SIM (IdentityManager) answers
 * when it is valid, else the SIM logs in and the SPC's queryAuthMsisdn action gives it, which is
 * stored for the next requests.
 */
public class GetIdentityOperation extends LoginEngineOperation {

    public final TokenProvider.TokenInfo.Type tokenType;

    public GetIdentityOperation(Context context, TokenRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        super(context, request, callback, callingPackages, looper);
        // A null or empty tokenType means AppToken; a value that fromString rejects leaves
        // tokenType null, which validate reports instead of the constructor throwing.
        TokenProvider.TokenInfo.Type type;
        try {
            type = ByteUtils.isNullOrEmpty(request.tokenType) ? TokenProvider.TokenInfo.Type.AppToken
                    : TokenProvider.TokenInfo.Type.fromString(request.tokenType);
        } catch (IllegalArgumentException e) {
            type = null;
        }
        this.tokenType = type;
    }

    @Override
    public boolean validate() {
        if (!super.validate()) return false;
        // Checked only after the base checks pass, so a base failure is reported first.
        if (tokenType == null) {
            reportError(ErrorResult.ErrorType.invalid_parameters, "invalid token type '" + ((TokenRequest) request).tokenType + "'", null);
            return false;
        }
        return true;
    }

    @Override
    public void execute() {
        // the stored records are dated with the trusted time
        TrustedTimeClient.getInstance(context).refreshSelection(context);
        LoginRequest login = new LoginRequest(context, getEntryPoint(), getSimProperties());
        // checkIdentity reads the SIM through the login request; only Okay lets execution go on,
        // and every other status returns after a single reportError.
        IdentityValidator.Status status = IdentityValidator.checkIdentity(context, login);
        switch (status) {
            case Okay:
                break;
            case MissingIdentitiesInAirplaneMode:
                reportError(ErrorResult.ErrorType.identity_airplane_err, "SIM identities missing (airplane mode)", null);
                return;
            case UnknownUser:
                reportError(ErrorResult.ErrorType.non_vzw_user, "SIM not of the carrier", null);
                return;
            default:
                reportError(ErrorResult.ErrorType.identity_err, "SIM identities missing", null);
                return;
        }
        // noCache is a Boolean that may be null; only an explicit true skips the stored identity.
        if (!Boolean.TRUE.equals(request.noCache)) {
            IdentityResponse stored = storedIdentity(login);
            if (stored != null) {
                sendResponse(stored);
                return;
            }
        }
        super.execute();
    }

    /** The valid identity stored for the SIM, with the SIM's token of the requested type; or null. */
    public final IdentityResponse storedIdentity(LoginRequest login) {
        // Only AuthToken asks for the signed identity; every other type passes false.
        boolean signed = tokenType == TokenProvider.TokenInfo.Type.AuthToken;
        IdentityManager.IdentityQueryResult identity = IdentityManager.getInstance().fetchIdentity(
                context, login.getIccid(), signed, login.getTokenKeyValue(), packageName);
        if (identity == null) {
            return null;
        }
        // createErrorResponse(0, null) serves as a blank response with result code 0, which the
        // fields below fill.
        IdentityResponse resp = createErrorResponse(0, null);
        resp.token = identity.getToken();
        resp.mdn = identity.getMdn();
        resp.imsi = identity.getImsi();
        resp.imei = identity.getImei();
        resp.signatureData = identity.getSignature();
        resp.signatureTid = identity.getSignatureTid();
        resp.signatureCreate = identity.getSignatureCreateTime();
        resp.signatureExpire = identity.getSignatureExpireTime();
        int subId = login.getSubscriptionId();
        // A subscription id of 0 or less is sent as null rather than as a number.
        resp.subscriptionId = subId > 0 ? subId : null;
        return resp;
    }

    @Override
    public IdentityResponse getCachedResult() {
        return storedIdentity(dataStore.getRequestData());
    }

    @Override
    public SpcRequest buildSpcRequest() {
        return new SpcRequest(new SpcActionRequest[] {new SpcQueryAuthMsisdnActionRequest()});
    }

    @Override
    public IdentityResponse handleSpcResult(SpcRequest spcRequest, SpcResult spcResult, Map queryParams) {
        // Only the first action result is read, the one for the single action that buildSpcRequest
        // puts in the request.
        SpcActionResult result = spcResult.getActionResults()[0];
        if (!(result instanceof SpcQueryAuthMsisdnActionResult)) {
            return (IdentityResponse) handleResultError(ErrorResult.ErrorType.service_error, ErrorResult.ErrorType.malformed.getCode(), "identity result mismatch");
        }
        if (!result.isSuccess()) {
            return (IdentityResponse) handleSpcError(result.getStatusCodeInt(), "identity action failed");
        }
        SpcQueryAuthMsisdnActionResult identity = (SpcQueryAuthMsisdnActionResult) result;
        LoginRequest login = dataStore.getRequestData();
        // The identity is saved before it is answered, so the reply comes from the store; a
        // rejected save ends the request as a security error.
        try {
            IdentityManager.getInstance().saveIdentity(context, identity.getMdn(), identity.getImei(), identity.getImsi(),
                    login.getIccid(), identity.getSignature(), identity.getSigCreated(), identity.getSigExpires(), identity.getSignatureTid());
        } catch (IdentityManager.IdentityException e) {
            return (IdentityResponse) createError(ErrorResult.ErrorType.security_exception, "identity not stored: " + e.getMessage());
        }
        // Reading back goes through fetchIdentity like a stored answer; if that gives nothing, the
        // caller gets identity_mismatch rather than the raw values from the SPC.
        IdentityResponse resp = storedIdentity(login);
        return resp != null ? resp : (IdentityResponse) createError(ErrorResult.ErrorType.identity_mismatch, "stored identity not valid");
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
