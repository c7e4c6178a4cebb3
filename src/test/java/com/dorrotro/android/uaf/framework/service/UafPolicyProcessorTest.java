/*
 * Checks how the policy processor picks authenticators, on plain Java objects and without
 * Robolectric. Policies are parsed from JSON with Gson into the UAF Policy type, and each
 * processor is built from its accepted sets, its disallowed list and the found authenticators;
 * aaids flattens the chosen sets to strings for comparison.
 */
package com.dorrotro.android.uaf.framework.service;

import static org.junit.Assert.assertEquals;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.garletra.uaf.ver0100.types.Policy;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The UAF policy rules the client's authenticator choice rests on. */
public class UafPolicyProcessorTest {
    /**
     * Builds an authenticator with a null first argument and a fixed module name, so only the AAID
     * and the user verification flags vary.
     */
    static Authenticator authenticator(String aaid, long userVerification) {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.aaid = aaid;
        info.userVerification = userVerification;
        return new Authenticator(null, "m", info);
    }

    /**
     * Each accepted set becomes one string, its AAIDs in set order joined by "+", e.g. [BBBB#0002,
     * AAAA#0001] gives "BBBB#0002+AAAA#0001".
     */
    static List<String> aaids(List<List<UafPolicyProcessor.AcceptedAuthnr>> sets) {
        List<String> out = new ArrayList<>();
        for (List<UafPolicyProcessor.AcceptedAuthnr> set : sets) {
            StringBuilder names = new StringBuilder();
            for (UafPolicyProcessor.AcceptedAuthnr authnr : set) {
                names.append(names.length() > 0 ? "+" : "").append(authnr.aaid);
            }
            out.add(names.toString());
        }
        return out;
    }

    @Test
    public void disallowedAcceptedAndCombinations() {
        List<Authenticator> found = Arrays.asList(authenticator("AAAA#0001", 2), authenticator("BBBB#0002", 1),
                authenticator("CCCC#0003", 2));
        // The second set names bbbb#0002 in lower case, yet the expected result below holds
        // BBBB#0002, so AAID matching here ignores case.
        Policy policy = new Gson().fromJson("{\"accepted\":[[{\"userVerification\":2}],[{\"aaid\":[\"bbbb#0002\"]},{\"userVerification\":2}]],"
                + "\"disallowed\":[{\"aaid\":[\"CCCC#0003\"]}]}", Policy.class);
        UafPolicyProcessor processor = new UafPolicyProcessor(policy.accepted, policy.disallowed, found);

        // A disallowed authenticator is not eligible, and is reported.
        assertEquals(Arrays.asList("CCCC#0003"), processor.getEligibleAuthnrs().getDisallowedAAIDs());
        // Three found, minus disallowed CCCC, leaves two.
        assertEquals(2, processor.getEligibleAuthnrs().getAuthenticators().size());
        // One set per matching authenticator for a one-criteria set; a two-criteria set takes two distinct ones.
        assertEquals(Arrays.asList("AAAA#0001", "BBBB#0002+AAAA#0001"), aaids(processor.getAcceptedAuthnrs()));
        // Here each chosen authenticator appears once, A before B, though A is in both sets.
        assertEquals(Arrays.asList("AAAA#0001", "BBBB#0002"), aaids(processor.getAllAuthnrs()));

        // A set that can't be met in full gives nothing.
        Policy strict = new Gson().fromJson("{\"accepted\":[[{\"aaid\":[\"AAAA#0001\"]},{\"aaid\":[\"DDDD#0004\"]}]]}", Policy.class);
        // DDDD is not among the found authenticators, so the set fails; a null disallowed list is
        // taken as none.
        assertEquals(0, new UafPolicyProcessor(strict.accepted, null, found).getAcceptedAuthnrs().size());
    }
}
