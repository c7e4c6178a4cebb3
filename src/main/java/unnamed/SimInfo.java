package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** An active subscription as the 5G plan manager sees it. */
public class SimInfo {

    public final Context context;
    public final SubscriptionInfo info;

    public SimInfo(Context context, SubscriptionInfo info) {
        this.context = context;
        this.info = info;
    }

    /**
     * The active subscriptions; without phone-state permission none are listed unless
     * allowUnverified, which lists the default subscription as it is.
     */
    @SuppressLint("MissingPermission")
    public static List<SimInfo> listActive(Context context, boolean allowUnverified) {
        List<SimInfo> result = new ArrayList<>();
        SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
        if (sm == null) {
            return result;
        }
        try {
            List<SubscriptionInfo> infos = sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    result.add(new SimInfo(context, info));
                }
            }
        } catch (SecurityException e) {
            Log2.w("", "SimInfo - no permission to list subscriptions");
        }
        return result;
    }

    /** The active subscription with that id, or null. */
    public static SimInfo forSubId(Context context, int subId, boolean allowUnverified) {
        for (SimInfo sim : listActive(context, allowUnverified)) {
            if (sim.getSubId() == subId) {
                return sim;
            }
        }
        return null;
    }

    public int getSubId() {
        return info.getSubscriptionId();
    }

    public String getDisplayName() {
        return info.getDisplayName() == null ? null : info.getDisplayName().toString();
    }

    public boolean isSimReady() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState(info.getSimSlotIndex()) == TelephonyManager.SIM_STATE_READY;
    }

    /** A SIM of the carrier: its operator is one the AVS checker accepts. */
    public boolean isVzwSim() {
        return VzwAvsPermissionChecker.getInstance(context).isVzSimForSubId(getSubId());
    }
}
