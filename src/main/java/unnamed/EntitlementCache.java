/*
 * Process-wide map of entitlement records keyed "planKey/name". It is created lazily and guarded
 * by synchronized methods.
 */
package unnamed;

import android.content.Context;

import com.pelvatix.mips.eap.data.SpcEntitlementResult;

import java.util.HashMap;
import java.util.Map;

/** Entitlements the SPC granted, per subscription key and entitlement name, for this process. */
public class EntitlementCache {
    public static EntitlementCache instance;
    public final Map<String, SpcEntitlementResult> entries = new HashMap<>();

    public static synchronized EntitlementCache getInstance() {
        if (instance == null) {
            instance = new EntitlementCache();
        }
        return instance;
    }

    public synchronized SpcEntitlementResult getEntitlement(Context context, String planKey, String name) {
        return entries.get(planKey + "/" + name);
    }

    public synchronized void putEntitlement(String planKey, SpcEntitlementResult entitlement) {
        // The key uses the record's own name, so getEntitlement(ctx, "p1", "x") finds a record put
        // for "p1" and named "x". A second record with that key replaces the first.
        entries.put(planKey + "/" + entitlement.getName(), entitlement);
    }
}
