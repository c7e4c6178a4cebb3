/*
 * Immutable record of one paired device as reported by the SPC service: its activation state,
 * companion service type, SIM and device identifiers, the altSmdp value, numeric service and
 * call-forward statuses, and three feature flags. The two nested enums turn the service's string
 * values into constants and throw on anything unrecognised, so parsing fails loudly rather than
 * falling back to a default. All fields are final and set once in the constructor without
 * validation, so any reference field may be null.
 */
package com.pelvatix.mips.eap.data;

public class SpcDevicePairingResult {
    public enum ActivationStatus {
        New,
        Active,
        InProgress,
        Inactive,
        PendingProfileRelease,
        Unusable
        ;
        
        /**
         * Returns a new array on each call, so callers may modify it without affecting the enum.
         */
        public static ActivationStatus[] all() {
            return new ActivationStatus[] {
                    New, Active, InProgress, Inactive, PendingProfileRelease, Unusable
            };
        }

        /**
         * Matches the service's hyphenated spellings; for example, "In-Progress" gives InProgress.
         * Matching is exact and case-sensitive, and any other text throws
         * IllegalArgumentException. A null argument makes the string switch throw
         * NullPointerException.
         */
        public static ActivationStatus fromSpcString(String spcString) {
            switch (spcString) {
                case "New":
                    return New;
                case "Active":
                    return Active;
                case "In-Progress":
                    return InProgress;
                case "Inactive":
                    return Inactive;
                case "Pending-Profile-Release":
                    return PendingProfileRelease;
                case "Unusable":
                    return Unusable;
                default:
                    throw new IllegalArgumentException("unknown ActivationStatus SPC value '" + spcString + "'");
            }
        }
    }
    
    public enum CompanionServiceType {
        SharedNumber,
        DiffNumber;
        
        public static CompanionServiceType[] all() {
            return new CompanionServiceType[] {
                    SharedNumber, DiffNumber
            };
        }
        
        /**
         * Unlike ActivationStatus.fromSpcString, null is rejected explicitly with
         * IllegalArgumentException; matching is exact and case-sensitive.
         */
        public static CompanionServiceType fromSpcString(String spcString) {
            if (spcString == null) {
                throw new IllegalArgumentException("null CompanionServiceType value");
            }
            
            switch (spcString) {
                case "DiffNumber":
                    return DiffNumber;
                case "SharedNumber":
                    return SharedNumber;
                default:
                    throw new IllegalArgumentException("unknown CompanionServiceType value '" + spcString + "'");
            }
        }
    }

    public final ActivationStatus activationStatus;
    public final CompanionServiceType serviceType;

    public final String iccid;
    public final String eid;
    public final String imei;
    public final String meid;

    public final String altSmdpFqdn;

    /**
     * Raw numeric statuses from the service, kept as ints without mapping to an enum.
     */
    public final int serviceStatus;
    public final int callForwardStatus;

    public final boolean callForkingEnabled;
    public final boolean logSyncEnabled;
    public final boolean messageSyncEnabled;

    /**
     * The altSmdp argument is stored in the altSmdpFqdn field. Nothing is checked, so nulls and
     * any int values are kept as given.
     */
    public SpcDevicePairingResult(ActivationStatus activationStatus, CompanionServiceType serviceType, String iccid, String eid, String imei, String meid, String altSmdp, int serviceStatus, int callForwardStatus, boolean callForkingEnabled, boolean logSyncEnabled, boolean messageSyncEnabled) {
        this.activationStatus = activationStatus;
        this.serviceType = serviceType;

        this.iccid = iccid;
        this.eid = eid;
        this.imei = imei;
        this.meid = meid;

        this.altSmdpFqdn = altSmdp;

        this.serviceStatus = serviceStatus;
        this.callForkingEnabled = callForkingEnabled;
        this.callForwardStatus = callForwardStatus;
        this.logSyncEnabled = logSyncEnabled;
        this.messageSyncEnabled = messageSyncEnabled;
    }

    public ActivationStatus getActivationStatus() {
        return activationStatus;
    }

    public String getAltSmdpFqdn() {
        return altSmdpFqdn;
    }

    public int getCallForwardStatus() {
        return callForwardStatus;
    }

    public String getEid() {
        return eid;
    }

    public String getIccid() {
        return iccid;
    }

    public String getImei() {
        return imei;
    }

    public String getMeid() {
        return meid;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public CompanionServiceType getServiceType() {
        return serviceType;
    }

    public boolean isCallForkingEnabled() {
        return callForkingEnabled;
    }

    public boolean isLogSyncEnabled() {
        return logSyncEnabled;
    }

    public boolean isMessageSyncEnabled() {
        return messageSyncEnabled;
    }
}
