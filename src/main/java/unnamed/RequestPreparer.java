package unnamed;

import android.content.Context;

/**
 * Prepares a client operation's login: the SIM of its target (a slot; a negative target is the
 * default SIM), which must be ready, and the trusted time.
 */
public class RequestPreparer {
    public final Context context;
    public final ClientOperation operation;
    public final Config.EntryPoint entryPoint;
    public final int simTarget;
    public SimProperties sim;

    public RequestPreparer(Context context, ClientOperation operation, Config.EntryPoint entryPoint, int simTarget) {
        this.context = context;
        this.operation = operation;
        this.entryPoint = entryPoint;
        this.simTarget = simTarget;
    }

    /** null when the request can go on, else the error result. */
    public NetworkResult validate() {
        // the token store dates its records with the trusted time
        TrustedTimeClient.getInstance(context).refreshSelection(context);
        sim = SimProperties.load(context, simTarget >= 0 ? simTarget : SimProperties.slotOf(context, null), false);
        if (sim == null || !sim.isReady() || ByteUtils.isNullOrEmpty(sim.getIccid())) {
            return new ErrorResult(ErrorResult.ErrorType.identity_err, null);
        }
        return null;
    }

    public LoginRequest getSession() {
        return new LoginRequest(context, entryPoint, sim);
    }

    public ConfigProvider getTokenRequest() {
        return new LoginManager.SimConfig(context, sim);
    }
}
