package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The identities of the device's ready SIMs (one entry per slot), as EPS matches a provisioning
 * request against them.
 */
public class DeviceIdentities {

    /** One ready SIM: its slot, subscription and the IMEI, IMSI, ICCID and MDN read for it. */
    public static class SimIdentity {
        public final int slotIndex;
        public final int subscriptionId;
        public final String imei;
        public final String imsi;
        public final String iccid;
        public final String mdn;

        public SimIdentity(SimProperties sim) {
            this.slotIndex = sim.slot;
            this.subscriptionId = sim.subscriptionId;
            this.imei = sim.imei;
            this.imsi = sim.imsi;
            this.iccid = sim.iccid;
            this.mdn = sim.mdn;
        }
    }

    public final List<SimIdentity> sims = new ArrayList<>();
    public int simCount;

    public static DeviceIdentities read(Context context) {
        DeviceIdentities identities = new DeviceIdentities();
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        int slots = tm == null ? 0 : Math.max(1, tm.getPhoneCount());
        for (int slot = 0; slot < slots; slot++) {
            SimProperties sim = SimProperties.load(context, slot, false);
            if (sim != null && sim.isReady()) {
                identities.sims.add(new SimIdentity(sim));
            }
        }
        identities.simCount = identities.sims.size();
        return identities;
    }
}
