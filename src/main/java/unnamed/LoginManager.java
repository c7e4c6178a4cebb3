package unnamed;

import android.content.Context;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import java.util.Map;

/**
 * Logs a SIM in at the SPC server for the login engine: runs the login client's EAP-AKA exchange
 * (ServerAuthenticator, which keeps the issued token in AccountTokenStore) and hands the SIM's
 * token to the request.
 */
public abstract class LoginManager {

    public enum LoginResult {
        Okay,
        SimNotReady,
        AuthFailed,
        NetworkError
    }

    public static LoginResult login(Context context, LoginRequest request) {
        SimProperties sim = request.simProperties;
        if (sim == null || !sim.isReady() || ByteUtils.isNullOrEmpty(request.getIccid())) {
            return LoginResult.SimNotReady;
        }
        // the token store dates its records with the trusted time
        TrustedTimeClient.getInstance(context).refreshSelection(context);
        NetworkResult result = new ServerAuthenticator(context, null, request, new SimConfig(context, sim)).authenticate();
        String token = AccountTokenStore.getInstance().getDecryptedToken(context, request.getIccid());
        if (result.isSuccess() && token != null) {
            request.setRequestToken(token);
            return LoginResult.Okay;
        }
        Log2.warn("", "login - SPC login failed: " + result.getDescription());
        if (result instanceof ErrorResult) {
            switch (((ErrorResult) result).getErrorType()) {
                case network_setup_err:
                case network_timeout:
                case network_err:
                case dns_failure:
                case sslcert_err:
                case socket_network_err:
                case network_op_timeout:
                    return LoginResult.NetworkError;
                default:
                    break;
            }
        }
        return LoginResult.AuthFailed;
    }

    /**
     * The token renewal task (RefreshJob): each SIM with a stored token (the bundle's "key", else
     * all) logs in again with its token, and the SPC's answer replaces it.
     */
    public static void refreshTokens(Context context, PersistableBundle bundle) {
        String key = bundle.getString("key");
        for (Object row : AccountDatabase.getInstance(context).getRows(AccountDatabase.Table.Account)) {
            Map<String, String> data = (Map<String, String>) row;
            if (key != null && !key.equals(data.get(AccountDatabase.ACCOUNT_ICCID))) {
                continue;
            }
            SimProperties sim = SimProperties.load(context, ByteUtils.parseIntOrDefault(data.get(AccountDatabase.ACCOUNT_SLOTID), 0), true);
            if (sim != null && data.get(AccountDatabase.ACCOUNT_ICCID).equals(sim.getIccid())) {
                login(context, new LoginRequest(context, Config.EntryPoint.ALARM_TOKEN_RENEW, sim));
            }
        }
    }

    /** The SIM's side of an authentication: its TelephonyManager, rate-limited per subscription. */
    public static class SimConfig implements ConfigProvider {
        public final Context context;
        public final SimProperties sim;

        public SimConfig(Context context, SimProperties sim) {
            this.context = context;
            this.sim = sim;
        }

        @Override
        public int getRateLimitKey() {
            return sim.getSubscriptionId();
        }

        @Override
        public TelephonyManager getTelephonyManager() {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return sim.getSubscriptionId() > 0 ? tm.createForSubscriptionId(sim.getSubscriptionId()) : tm;
        }
    }
}
