/*
 * Outcome for one named entitlement: the name, a result code mapped from the service's 6100-range
 * numbers, and the raw JSON the server sent for it. isGranted is true only for
 * STATUS_ENABLED_ENTITLEMENT. Disabled, invalid, provisioning, account-type and incompatible
 * results, as well as a null result, all count as not granted.
 */
package com.pelvatix.mips.eap.data;

public class SpcEntitlementResult {
    public enum EntitlementResultCode {
        STATUS_ENABLED_ENTITLEMENT(6100),
        STATUS_DISABLED_ENTITLEMENT(6101),
        STATUS_INVALID_ENTITLEMENT(6102),
        STATUS_PROVISIONING_ENTITLEMENT(6103),
        STATUS_BIZACCT_ENTITLEMENT(6104),
        STATUS_PPACCT_ENTITLEMENT(6105),
        STATUS_INCOMPATIBLE_ENTITLEMENT(6106);
        
        public final int code;

        /**
         * Lists the constants in declaration order, in a new array on each call.
         */
        public static EntitlementResultCode[] all() {
            return new EntitlementResultCode[] {
                STATUS_ENABLED_ENTITLEMENT, STATUS_DISABLED_ENTITLEMENT,  STATUS_INVALID_ENTITLEMENT,  STATUS_PROVISIONING_ENTITLEMENT,
                STATUS_BIZACCT_ENTITLEMENT,  STATUS_PPACCT_ENTITLEMENT,  STATUS_INCOMPATIBLE_ENTITLEMENT
            };
        }
        
        /**
         * Reverse lookup from number to constant; for example, 6103 gives
         * STATUS_PROVISIONING_ENTITLEMENT. Any value outside 6100 to 6106 throws
         * IllegalArgumentException rather than returning null.
         */
        public static EntitlementResultCode valueOf(int value) {
            switch (value) {
                case 6100:
                    return STATUS_ENABLED_ENTITLEMENT;
                case 6101:
                    return STATUS_DISABLED_ENTITLEMENT;
                case 6102:
                    return STATUS_INVALID_ENTITLEMENT;
                case 6103:
                    return STATUS_PROVISIONING_ENTITLEMENT;
                case 6104:
                    return STATUS_BIZACCT_ENTITLEMENT;
                case 6105:
                    return STATUS_PPACCT_ENTITLEMENT;
                case 6106:
                    return STATUS_INCOMPATIBLE_ENTITLEMENT;
                default:
                    throw new IllegalArgumentException("unknown EntitlementResultCode value '" + value + "'");
            }
        }
        
        private EntitlementResultCode(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return this.code;
        }
    }
    
    /**
     * The entitlement name that SpcEntitlementsActionResult.hasEntitlement compares with exact,
     * case-sensitive equals.
     */
    public final String name;
    public final EntitlementResultCode result;

    /** raw JSON returned by the server for this entitlement */
    public final String serverJson;

    public SpcEntitlementResult(String name, EntitlementResultCode result, String serverJson) {
        this.name = name;
        this.result = result;

        this.serverJson = serverJson;
    }

    public String getName() {
        return name;
    }

    public EntitlementResultCode getResult() {
        return result;
    }

    public String getServerJson() {
        return serverJson;
    }

    public boolean isGranted() {
        return this.result == EntitlementResultCode.STATUS_ENABLED_ENTITLEMENT;
    }
}
