/*
 * Subscription types encoded as bit flags, with conversion between an integer bit mask and an
 * EnumSet in both directions.
 */
package com.pelvatix.mips.eap.data;

import java.util.EnumSet;

public enum SpcAssociatedSubscriptionType {
    SharedNumber(0x0001), DiffNumber(0x0002);

    public final int spcOrdinal;

    public static SpcAssociatedSubscriptionType[] all() {
        return new SpcAssociatedSubscriptionType[] {
                SharedNumber, DiffNumber
        };
    }

    public int getSpcOrdinal() {
        return spcOrdinal;
    }

    SpcAssociatedSubscriptionType(int ordinal) {
        this.spcOrdinal = ordinal;
    }

    /**
     * Tests each constant's bit against the mask and subtracts the matched bits. Any remainder
     * means bits with no constant: 3 gives both types, while 5 leaves a remainder of 4 and throws.
     * Zero gives an empty set.
     */
    public static EnumSet<SpcAssociatedSubscriptionType> getEnumSetFromSpcOrdinals(int ordinals) {
        if (ordinals < 0) {
            throw new IllegalArgumentException("ordinal flag cannot be negative");
        }

        EnumSet<SpcAssociatedSubscriptionType> result = EnumSet.noneOf(SpcAssociatedSubscriptionType.class);
        int left = ordinals;

        for (SpcAssociatedSubscriptionType subType : values()) {
            if ((subType.getSpcOrdinal() & left) != 0) {
                result.add(subType);
                left -= subType.getSpcOrdinal();
            }
        }

        if (left != 0) {
            throw new IllegalArgumentException("unmapped values in assoc. subscription type flag (remainder: " + left + ")");
        }

        return result;
    }


    /**
     * Sums the flags in the set; because each flag is a distinct bit, the sum equals the bitwise
     * OR, so both types give 3. Null gives 0.
     */
    public static int getOrdinalValue(EnumSet<SpcAssociatedSubscriptionType> types) {
        if (types == null) {
            return 0;
        }

        int value = 0;

        for (SpcAssociatedSubscriptionType t : types) {
            value += t.getSpcOrdinal();
        }

        return value;
    }
}
