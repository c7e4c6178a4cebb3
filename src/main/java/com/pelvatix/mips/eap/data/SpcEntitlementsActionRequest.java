/*
 * Action request naming the entitlements to query; the constants are entitlement name strings a
 * caller can place in the array.
 */
package com.pelvatix.mips.eap.data;

import java.util.Arrays;

public class SpcEntitlementsActionRequest extends SpcActionRequest {
    public static final String ENTITLEMENT_5GSERVICE = "5g-service";
    public static final String ENTITLEMENT_VOLTE = "VoLTE";
    public static final String ENTITLEMENT_MULTISIM = "Multi-SIM";
    public static final String ENTITLEMENT_SA_WATCH = "sa-watch";
    public static final String ENTITLEMENT_TETHERING = "tethering";
    public static final String ENTITLEMENT_VOWIFI = "VoWiFi";
    public static final String ENTITLEMENT_VIWIFI_ICLOUD = "iCloudVoWiFi";
    
    public final String[] entitlements;
    
    /**
     * Null and empty arrays are rejected. The array is copied, so later changes by the caller do
     * not reach this request, although the getter returns the internal copy itself.
     */
    public SpcEntitlementsActionRequest(String[] entitlements) {
        if (entitlements == null) {
            throw new IllegalArgumentException("entitlements cannot be null");
        } else if (entitlements.length == 0) {
            throw new IllegalArgumentException("entitlements cannot be empty");
        }
        
        this.entitlements = Arrays.copyOf(entitlements, entitlements.length);
    }
    
    public String[] getEntitlements() {
        return entitlements;
    }
}
