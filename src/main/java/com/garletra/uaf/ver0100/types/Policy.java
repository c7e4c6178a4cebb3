/*
 * Holds the accepted criteria sets and the disallowed criteria that UafPolicyProcessor applies.
 */
package com.garletra.uaf.ver0100.types;

import java.util.List;

/** UAF 1.0 policy: sets of accepted authenticators and those disallowed. */
public class Policy {
    public List<List<MatchCriteria>> accepted;
    public List<MatchCriteria> disallowed;

    /**
     * Needs accepted with no null or empty set; disallowed may be null.
     */
    public boolean isValid() {
        if (accepted == null) {
            return false;
        }
        for (List<MatchCriteria> set : accepted) {
            if (set == null || set.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
