/*
 * Result of an entitlements action, adding the per-entitlement results to the common status
 * fields.
 */
package com.pelvatix.mips.eap.data;

public class SpcEntitlementsActionResult extends SpcActionResult {
    public final SpcEntitlementResult[] entitlements;
    
    public SpcEntitlementsActionResult(int requestId, SpcActionResult.StatusCode statusCode, int statusCodeInt, SpcEntitlementResult[] entitlements) {
        super(requestId, statusCode, statusCodeInt);
        
        this.entitlements = entitlements;
    }
    
    public SpcEntitlementResult[] getEntitlements() {
        return this.entitlements;
    }
    
    /**
     * Returns false when the action failed. Otherwise the first result whose name equals the
     * argument decides, and a name absent from the array also gives false.
     */
    public boolean hasEntitlement(String name) {
        if (! isSuccess()) {
            return false;
        }
        
        for (SpcEntitlementResult result : entitlements) {
            if (name.equals(result.getName())) {
                return result.isGranted();
            }
        }
        
        return false;
    }
}
