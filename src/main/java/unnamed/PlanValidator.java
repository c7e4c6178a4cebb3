/*
 * Checks one subscription in two steps and keeps what it found for the getters. validate looks up
 * the SIM through SimInfo.forSubId, passing allowUnverified, so setAllowUnverified has to be
 * called before validate to take effect. It then starts an EapEngine on that SIM's slot for the
 * entry point. Each failing step returns its own error type, and request is filled only when the
 * result is null.
 */
package unnamed;

import android.content.Context;

import com.pelvatix.mips.eap.api.EapEngine;

/**
 * Checks that a subscription can be asked about its plan: an active SIM whose SPC login succeeds.
 * validate answers null when it can, else the error.
 */
public class PlanValidator {
    public final Context context;
    public final BaseTask task;
    public final Config.EntryPoint entryPoint;
    public final int subscriptionId;
    public boolean allowUnverified;
    public SubscriptionContext subscription;
    public LoginRequest request;

    public PlanValidator(Context context, BaseTask task, Config.EntryPoint entryPoint, int subscriptionId) {
        this.context = context;
        this.task = task;
        this.entryPoint = entryPoint;
        this.subscriptionId = subscriptionId;
    }

    public void setAllowUnverified(boolean allowUnverified) {
        this.allowUnverified = allowUnverified;
    }

    /**
     * A missing or not-ready SIM gives identity_err. A failed engine initialization gives
     * challenge_auth_failure, and in that case subscription is already set while request keeps its
     * earlier value.
     */
    public ErrorResult.ErrorType validate() {
        SimInfo sim = SimInfo.forSubId(context, subscriptionId, allowUnverified);
        if (sim == null || !sim.isSimReady()) {
            Log2.warn(task.getLogTag(), "validate - subId " + subscriptionId + " not active/ready");
            return ErrorResult.ErrorType.identity_err;
        }
        subscription = new SubscriptionContext(sim);
        EapEngine engine = new EapEngine(sim.info.getSimSlotIndex(), entryPoint);
        if (!engine.initialize(context, false)) {
            Log2.warn(task.getLogTag(), "validate - SPC login failed for subId " + subscriptionId);
            return ErrorResult.ErrorType.challenge_auth_failure;
        }
        request = engine.getRequestData();
        return null;
    }

    public LoginRequest getRequest() {
        return request;
    }

    public SubscriptionContext getSubscription() {
        return subscription;
    }
}
