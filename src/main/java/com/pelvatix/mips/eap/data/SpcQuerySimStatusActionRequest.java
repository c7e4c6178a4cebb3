package com.pelvatix.mips.eap.data;

import java.util.EnumSet;

import unnamed.ByteUtils;

/**
 * SPC action to query the service API for eSIM status - optionally specifying a secondary EID as well as
 * types of associated subscriptions.
 */
public class SpcQuerySimStatusActionRequest extends SpcActionRequest {
    public final String primaryIccid;
    public final String secondaryEid;

    /**
     * Never null after construction, because a null argument becomes an empty set.
     */
    public final EnumSet associatedSubscriptionTypes;

    public SpcQuerySimStatusActionRequest(String primaryIccid) {
        this(primaryIccid, null, null);
    }

    /**
     * Creates a SIM status query.
     *
     * @param primaryIccid the ICCID to query pairing status for.
     * @param secondaryEid an optional secondary eUICC ID to query status for.
     * @param associatedSubtypes the associated subscription types, if any (null is treated as none).
     */
    public SpcQuerySimStatusActionRequest(String primaryIccid, String secondaryEid, EnumSet<SpcAssociatedSubscriptionType> associatedSubtypes) {
        if (ByteUtils.isNullOrEmpty(primaryIccid)) {
            throw new IllegalArgumentException("primaryIccid cannot be null/empty");
        }

        // Normalising to an empty set lets getAssociatedSubscriptionTypeOrdinal return 0 rather
        // than fail.
        if (associatedSubtypes == null) {
            associatedSubtypes = EnumSet.noneOf(SpcAssociatedSubscriptionType.class);
        }

        this.primaryIccid = primaryIccid;
        this.secondaryEid = secondaryEid;
        this.associatedSubscriptionTypes = associatedSubtypes;
    }

    public SpcQuerySimStatusActionRequest(String primaryIccid, EnumSet<SpcAssociatedSubscriptionType> associatedSubtypes) {
        this(primaryIccid, null, associatedSubtypes);
    }

    /**
     * Flag sum, for example {SharedNumber, DiffNumber} gives 3 and an empty set gives 0.
     */
    public int getAssociatedSubscriptionTypeOrdinal() {
        return SpcAssociatedSubscriptionType.getOrdinalValue(this.associatedSubscriptionTypes);
    }

    public String getPrimaryIccid() {
        return primaryIccid;
    }

    public String getSecondaryEid() {
        return secondaryEid;
    }

    public boolean hasAssociatedSubscriptionTypes() {
        return this.associatedSubscriptionTypes != null && ! this.associatedSubscriptionTypes.isEmpty();
    }
}
