package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** An active subscription as the 5G plan check sees it. */
public class SubscriptionContext {
    public final SimInfo sim;

    public SubscriptionContext(SimInfo sim) {
        this.sim = sim;
    }

    public static List<SubscriptionContext> getSubscriptions(Context context, boolean allowUnverified) {
        List<SubscriptionContext> result = new ArrayList<>();
        for (SimInfo sim : SimInfo.listActive(context, allowUnverified)) {
            result.add(new SubscriptionContext(sim));
        }
        return result;
    }

    public int getSubscriptionId() {
        return sim.getSubId();
    }

    /** The SIM is ready. */
    public boolean isPlanActive() {
        return sim.isSimReady();
    }

    /** A SIM of the carrier. */
    public boolean isEligible() {
        return sim.isVzwSim();
    }

    /** The key of the subscription's cached entitlements (its ICCID). */
    public String getPlanKey() {
        return sim.info.getIccId();
    }
}
