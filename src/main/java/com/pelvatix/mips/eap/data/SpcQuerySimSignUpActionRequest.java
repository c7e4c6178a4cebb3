/*
 * Sign-up action request for one SIM. The primary ICCID and EID are required and fixed at
 * construction, while secondary ICCIDs, a secondary IMEI and an associated subscription type are
 * optional and set afterwards through setters.
 */
package com.pelvatix.mips.eap.data;

import unnamed.ByteUtils;

/**
 * SPC sign-up request for an individual device/SIM.
 */
public class SpcQuerySimSignUpActionRequest extends SpcActionRequest {
    public final String primaryIccid;
    public final String eid;

    public String[] secondaryIccids;
    public String secondaryImei;
    public SpcAssociatedSubscriptionType associatedSubscriptionType = null;

    /**
     * Rejects a null or empty primaryIccid or eid, checked via ByteUtils.isNullOrEmpty, by
     * throwing IllegalArgumentException.
     */
    public SpcQuerySimSignUpActionRequest(String primaryIccid, String eid) {
        if (ByteUtils.isNullOrEmpty(primaryIccid)) {
            throw new IllegalArgumentException("primaryIccid cannot be null/empty");
        }

        if (ByteUtils.isNullOrEmpty(eid)) {
            throw new IllegalArgumentException("eid cannot be null/empty");
        }

        this.primaryIccid = primaryIccid;
        this.eid = eid;
    }

    /**
     * Call this only when hasAssociatedSubscriptionType is true; with no type set, it dereferences
     * null and throws NullPointerException. Otherwise it returns the single flag, 1 or 2.
     */
    public int getAssociatedSubscriptionTypeOrdinal() {
        return associatedSubscriptionType.getSpcOrdinal();
    }

    public String getEid() {
        return eid;
    }

    public String getPrimaryIccid() {
        return primaryIccid;
    }

    public String[] getSecondaryIccids() {
        return secondaryIccids;
    }

    public String getSecondaryImei() {
        return secondaryImei;
    }

    public boolean hasAssociatedSubscriptionType() {
        return this.associatedSubscriptionType != null;
    }

    /**
     * Sets the optional 'type of subscription' for the sign-up query.
     *
     * @param associatedSubscriptionType 'type of subscription', may be null
     */
    public void setAssociatedSubscriptionType(SpcAssociatedSubscriptionType associatedSubscriptionType) {
        this.associatedSubscriptionType = associatedSubscriptionType;
    }

    /**
     * Stores the array reference as given, without copying, unlike SpcEntitlementsActionRequest.
     */
    public void setSecondaryIccids(String[] secondaryIccids) {
        this.secondaryIccids = secondaryIccids;
    }

    public void setSecondaryImei(String secondaryImei) {
        this.secondaryImei = secondaryImei;
    }
}
