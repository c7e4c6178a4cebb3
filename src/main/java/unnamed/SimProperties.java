/*
 * Snapshots one slot's SIM state and identities at load time and never refreshes them, so newer
 * data needs another load(). slotOf() maps a subscription to its slot. load() maps a slot back to
 * a subscription and reads through a TelephonyManager bound to it, and isReady() judges the
 * snapshot.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/** The identities of the SIM in one slot, as the telephony service reports them. */
public class SimProperties {

    public final int slot;
    public final int subscriptionId;
    public final int simState;
    public final String imsi;
    public final String mdn;
    public final String imei;
    public final String iccid;

    public SimProperties(int slot, int subscriptionId, int simState, String imsi, String mdn, String imei, String iccid) {
        this.slot = slot;
        this.subscriptionId = subscriptionId;
        this.simState = simState;
        this.imsi = imsi;
        this.mdn = mdn;
        this.imei = imei;
        this.iccid = iccid;
    }

    /** The slot of a subscription; slot 0 when none is given or it is not active. */
    public static int slotOf(Context context, Integer subscriptionId) {
        // Null, zero and negative ids, such as SubscriptionManager's invalid id -1, all give slot
        // 0, as do a missing service or a denied lookup.
        if (subscriptionId == null || subscriptionId <= 0) {
            return 0;
        }
        try {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            @SuppressLint("MissingPermission")
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfo(subscriptionId);
            return info == null ? 0 : info.getSimSlotIndex();
        } catch (SecurityException e) {
            return 0;
        }
    }

    /** Reads the SIM of the slot; identities the app may not read stay null. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static SimProperties load(Context context, int slot, boolean force) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        // A slot without an active subscription, or a denied lookup, keeps the default
        // subscription, and its id is what the snapshot records.
        int subId = SubscriptionManager.getDefaultSubscriptionId();
        try {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info != null) {
                subId = info.getSubscriptionId();
            }
        } catch (SecurityException e) {
            // default subscription
        }
        TelephonyManager forSub = subId > 0 ? tm.createForSubscriptionId(subId) : tm;
        String imsi = null;
        String mdn = null;
        String imei = null;
        String iccid = null;
        // All four reads share one try. A SecurityException leaves the failing identity and every
        // later one null, e.g. a denied IMEI read keeps the IMSI and MDN but loses the ICCID.
        try {
            imsi = forSub.getSubscriberId();
            mdn = forSub.getLine1Number();
            imei = forSub.getImei(slot);
            iccid = forSub.getSimSerialNumber();
        } catch (SecurityException e) {
            Log2.warn("", "SimProperties - no permission to read the SIM identities");
        }
        // The SIM state comes from the unbound manager per slot, even when the identities were
        // read through the default subscription.
        return new SimProperties(slot, subId, tm.getSimState(slot), imsi, mdn, imei, iccid);
    }

    public boolean isReady() {
        // A READY SIM whose IMSI could not be read still counts as not ready.
        return simState == TelephonyManager.SIM_STATE_READY && !ByteUtils.isNullOrEmpty(imsi);
    }

    public int getSlot() {
        return slot;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMdn() {
        return mdn;
    }

    public String getImei() {
        return imei;
    }

    public String getIccid() {
        return iccid;
    }
}
