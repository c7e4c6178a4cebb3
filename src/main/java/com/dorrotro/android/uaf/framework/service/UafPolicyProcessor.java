/*
 * Splits the found authenticators into eligible and refused by the policy's disallowed criteria,
 * then turns the accepted criteria sets into combinations of eligible authenticators. The
 * constructor filters once and keeps the result in an EligibleAuthenticators. getAcceptedAuthnrs
 * and getAllAuthnrs both read that same list, so every AcceptedAuthnr index points into its order.
 * getAllAuthnrs ignores the accepted sets and offers each eligible authenticator alone, without
 * key IDs.
 */
package com.dorrotro.android.uaf.framework.service;

import com.garletra.uaf.ver0100.types.MatchCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a UAF policy to the authenticators found: those matching a disallowed criteria are not
 * eligible; each accepted set of criteria gives the combinations of eligible authenticators that
 * satisfy it (a one-criteria set: one combination per matching authenticator).
 */
public class UafPolicyProcessor {
    /** One authenticator of an accepted combination: its index among the eligible ones. */
    public static class AcceptedAuthnr {
        public final int index;
        public final String aaid;
        /**
         * The keyIDs list of the criteria that picked this authenticator, passed on as is; null
         * when that criteria sets none or when getAllAuthnrs built the entry.
         */
        public final List<String> keyIDList;

        public AcceptedAuthnr(int index, String aaid, List<String> keyIDList) {
            this.index = index;
            this.aaid = aaid;
            this.keyIDList = keyIDList;
        }
    }

    /**
     * Kept as given. Only the disallowed list is applied at construction; the accepted sets are
     * evaluated again on each getAcceptedAuthnrs call.
     */
    public final List<List<MatchCriteria>> accepted;
    public final EligibleAuthenticators eligible;

    public UafPolicyProcessor(List<List<MatchCriteria>> accepted, List<MatchCriteria> disallowed, List<Authenticator> authenticators) {
        this.accepted = accepted;
        List<Authenticator> allowed = new ArrayList<>();
        List<String> disallowedAAIDs = new ArrayList<>();
        for (Authenticator authenticator : authenticators) {
            boolean refused = false;
            // A null disallowed list refuses nothing; otherwise one matching criteria is enough to
            // refuse.
            if (disallowed != null) {
                for (MatchCriteria criteria : disallowed) {
                    refused |= criteria.matches(authenticator.getAuthnrInfo());
                }
            }
            if (refused) {
                // Refused authenticators are kept only by aaid, so two refused ones sharing an
                // aaid add it twice.
                disallowedAAIDs.add(authenticator.getAuthnrInfo().aaid);
            } else {
                allowed.add(authenticator);
            }
        }
        eligible = new EligibleAuthenticators(allowed, disallowedAAIDs);
    }

    public EligibleAuthenticators getEligibleAuthnrs() {
        return eligible;
    }

    public List<List<AcceptedAuthnr>> getAcceptedAuthnrs() {
        List<List<AcceptedAuthnr>> result = new ArrayList<>();
        List<Authenticator> authenticators = eligible.getAuthenticators();
        for (List<MatchCriteria> set : accepted) {
            if (set.size() == 1) {
                // Each match of a one-criteria set becomes its own one-entry combination. For
                // example, if the criteria matches eligible authenticators 0 and 2, this adds [0]
                // and then [2].
                for (int i = 0; i < authenticators.size(); i++) {
                    if (set.get(0).matches(authenticators.get(i).getAuthnrInfo())) {
                        List<AcceptedAuthnr> one = new ArrayList<>();
                        one.add(new AcceptedAuthnr(i, authenticators.get(i).getAuthnrInfo().aaid, set.get(0).keyIDs));
                        result.add(one);
                    }
                }
                continue;
            }
            // Several criteria: each needs its own authenticator.
            List<AcceptedAuthnr> combination = new ArrayList<>();
            List<Integer> used = new ArrayList<>();
            // Each criteria takes the first eligible authenticator that an earlier criteria of the
            // set has not taken. For example, for set [A, B], with authenticator 0 matching both
            // and 1 matching only B, A takes 0 and B takes 1.
            for (MatchCriteria criteria : set) {
                for (int i = 0; i < authenticators.size(); i++) {
                    if (!used.contains(i) && criteria.matches(authenticators.get(i).getAuthnrInfo())) {
                        used.add(i);
                        combination.add(new AcceptedAuthnr(i, authenticators.get(i).getAuthnrInfo().aaid, criteria.keyIDs));
                        break;
                    }
                }
            }
            // A combination is kept only when every criteria got its own authenticator. If
            // authenticator 1 were missing above, B finds none and the set adds nothing.
            if (combination.size() == set.size()) {
                result.add(combination);
            }
        }
        return result;
    }

    /** Every eligible authenticator, each on its own. */
    public List<List<AcceptedAuthnr>> getAllAuthnrs() {
        List<List<AcceptedAuthnr>> result = new ArrayList<>();
        List<Authenticator> authenticators = eligible.getAuthenticators();
        for (int i = 0; i < authenticators.size(); i++) {
            List<AcceptedAuthnr> one = new ArrayList<>();
            one.add(new AcceptedAuthnr(i, authenticators.get(i).getAuthnrInfo().aaid, null));
            result.add(one);
        }
        return result;
    }
}
