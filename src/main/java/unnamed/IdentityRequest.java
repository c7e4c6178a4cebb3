/*
 * Sends identity and token-invalidation requests through the inherited request machinery, and
 * turns their JSON replies into calls on one callback. requestIdentity sends a "GetIdentity"
 * request and invalidateToken sends an "InvalidateToken" request. buildRequestBody adds the
 * token-type or delete-all entry from fields set earlier by setTokenType and setDeleteAll.
 * onResponse reports any nonzero result-code as an error and checks every required identity field.
 * On success it hands an IdentityResult to the callback, while failures and timeouts go to the
 * same callback.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityRequest extends BaseService implements Client {

    public final ClientCallback callback;

    public boolean deleteAllOnInvalidate = false;
    public String tokenType = null;

    public IdentityRequest(Context context, ClientCallback callback, Integer socketTimeout, Looper uiLooper) {

        super(context, socketTimeout, uiLooper);

        this.callback = callback;

    }

    @Override
    public void onFailure(int messageProcessCode, String messageProcessDetail, Throwable t) {
        callback.onError(messageProcessCode, messageProcessDetail);
    }

    @Override
    public void onResponse(String operation, JSONObject response) {

        // A reply without result-code falls back to -99, so it is reported as an error rather than
        // treated as success.
        int resultCode = response.optInt("result-code", -99);
        String message = response.optString("message");

        if (resultCode != 0) {
            callback.onError(resultCode, message);
            return;
        }

        // response for invalidate operation
        if ("InvalidateToken".equals(operation)) {
            callback.onInvalidateSuccess();
            return;
        }

        // response for identity operation
        if ("GetIdentity".equals(operation)) {

            // optString gives an empty string for an absent key, and optLong/optInt fall back to
            // -1, which the checks below treat as missing.
            String token    = response.optString("token");
            String mdn      = response.optString("mdn");
            String imei     = response.optString("imei");
            String imsi     = response.optString("imsi");
            String sigData  = response.optString("sig-data");
            long sigTid     = response.optLong("sig-tid", -1);
            long sigCreate  = response.optLong("sig-create", -1);
            long sigExpire  = response.optLong("sig-expire", -1);
            int subId       = response.optInt("subscription-id", -1);

            // Fields are checked in this order and only the first missing one is reported, always
            // with code 302. subscription-id is not checked, so when it is absent it reaches the
            // callback as -1.
            if (token.isEmpty()) {
                callback.onError(302, "token null/empty");
                return;
            }

            if (mdn.isEmpty()) {
                callback.onError(302, "mdn null/empty");
                return;
            }

            if (imsi.isEmpty()) {
                callback.onError(302, "imsi null/empty");
                return;
            }

            if (imei.isEmpty()) {
                callback.onError(302, "imei null/empty");
                return;
            }

            if (sigData.isEmpty()) {
                callback.onError(302, "signature data null/empty");
                return;
            }

            if (sigTid == -1) {
                callback.onError(302, "signature tid missing or invalid");
                return;
            }

            if (sigCreate == -1) {
                callback.onError(302, "signature create timestamp missing or invalid");
                return;
            }

            if (sigExpire == -1) {
                callback.onError(302, "signature expire timestamp missing or invalid");
                return;
            }

            // base64-encode the token
            String b64token = Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

            // The result carries the Base64 form of the token, not the raw one; for example, "abc"
            // becomes "YWJj", with no line breaks because of NO_WRAP.
            NetworkInfo2 l2Auth = new NetworkInfo2(sigData, sigTid, sigCreate, sigExpire);
            IdentityResult identity = new IdentityResult(b64token, subId, mdn, imsi, imei, l2Auth);

            callback.onIdentitySuccess(identity, subId);
            return;
        }

        // we don't know how to handle this operation - error out
        String errMsg = "unhandled operation '" + operation + "'";
        // Any operation name other than the two handled above ends here with code 302 and the name
        // in the message.
        callback.onError(302, errMsg);
    }

    @Override
    public void handleTimeout() {
        callback.onTimeout();
    }

    /**
     * Both send methods synchronize on this instance, so an invalidate send and an identity send
     * cannot run at the same time.
     */
    @Override
    public synchronized void invalidateToken(long timeoutMillis) {
        super.sendRequest(timeoutMillis, createRequest("InvalidateToken"));
    }

    @Override
    public synchronized void requestIdentity(long timeoutMillis) {
        super.sendRequest(timeoutMillis, createRequest("GetIdentity"));
    }

    @Override
    public void setDeleteAll(boolean deleteAll) {
        // buildRequestBody reads this only for InvalidateToken bodies, and it stays set for later
        // requests until changed.
        this.deleteAllOnInvalidate = deleteAll;
    }

    @Override
    public void setTokenType(boolean isAuthType) {
        // Before this is first called tokenType is null, and GetIdentity bodies then carry no
        // token-type key.
        tokenType = isAuthType ? "auth-token" : "app-token";
    }

    @Override
    public long getMessageCode() {
        return 247L;
    }

    @Override
    public JSONObject buildRequestBody(String operation, Integer trId) throws JSONException {

        // construct baseline JSON payload
        JSONObject json = super.buildRequestBody(operation, trId);

        // for user identity, we include the token type info
        if ("GetIdentity".equals(operation) && tokenType != null) {
            json.put("token-type", tokenType);
        }

        // delete-all? (as opposed to delete includes the token + sim key)
        if ("InvalidateToken".equals(operation) && deleteAllOnInvalidate) {
            // The key is added only when the flag is true; when it is false the key is left out
            // rather than sent as false.
            json.put("delete-all", true);
        }

        return json;
    }

}
