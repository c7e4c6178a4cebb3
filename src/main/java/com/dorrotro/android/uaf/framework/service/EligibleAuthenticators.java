/*
 * Pairs the result of policy matching: the Authenticator objects that passed, and the AAIDs the
 * policy ruled out. Both lists are kept as the constructor receives them.
 */
package com.dorrotro.android.uaf.framework.service;

import java.util.List;

/** The authenticators a policy leaves eligible, and the AAIDs it disallowed. */
public class EligibleAuthenticators {
    public final List<Authenticator> authenticators;
    public final List<String> disallowedAAIDs;

    public EligibleAuthenticators(List<Authenticator> authenticators, List<String> disallowedAAIDs) {
        this.authenticators = authenticators;
        this.disallowedAAIDs = disallowedAAIDs;
    }

    public List<Authenticator> getAuthenticators() {
        return authenticators;
    }

    public List<String> getDisallowedAAIDs() {
        return disallowedAAIDs;
    }
}
