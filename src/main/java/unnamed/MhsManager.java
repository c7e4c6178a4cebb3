package unnamed;

import android.content.Context;

import com.pelvatix.mips.eap.data.SpcEntitlementsActionRequest;

/** Mobile-hotspot entitlement upkeep. */
public abstract class MhsManager {

    /** The feature was turned off: tethering entitlement records are no longer used. */
    public static void onFeatureDisabled(Context context) {
        EntitlementService.getInstance().forgetEntitlement(SpcEntitlementsActionRequest.ENTITLEMENT_TETHERING);
    }
}
