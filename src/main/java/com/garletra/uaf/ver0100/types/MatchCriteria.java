/*
 * Decides whether an authenticator's reported info satisfies one policy criteria. It tests each
 * set field in turn and stops at the first one that fails.
 */
package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;

import java.util.List;

/** UAF 1.0 policy MatchCriteria: what an authenticator must be to match (unset fields match all). */
public class MatchCriteria {
    public List<String> aaid;
    public List<String> vendorID;
    public List<String> keyIDs;
    public Long userVerification;
    public Integer keyProtection;
    public Integer matcherProtection;
    public Long attachmentHint;
    public Integer tcDisplay;
    public List<Integer> authenticationAlgorithms;
    public List<String> assertionSchemes;
    public List<Integer> attestationTypes;
    public Integer authenticatorVersion;
    public List<Extension> exts;

    public boolean matches(AuthenticatorInfo info) {
        // A non-empty aaid list decides alone: the result is whether any entry equals info.aaid
        // ignoring case, and every other field is skipped.
        if (aaid != null && !aaid.isEmpty()) {
            boolean found = false;
            for (String a : aaid) {
                found |= a.equalsIgnoreCase(info.aaid);
            }
            return found;
        }
        // The vendor part is the aaid text before '#', looked up in vendorID in all-upper or
        // all-lower case. For example, "abcd#0001" passes for "ABCD" or "abcd" but not for "AbCd";
        // a null info.aaid fails.
        if (vendorID != null && !vendorID.isEmpty() && (info.aaid == null
                || !vendorID.contains(info.aaid.split("#")[0].toUpperCase()) && !vendorID.contains(info.aaid.split("#")[0].toLowerCase()))) {
            return false;
        }
        // The mask fields pass when they share at least one bit with the authenticator's value:
        // 0x6 against 0x2 gives 2 and passes, while 0x4 against 0x2 gives 0 and fails.
        if (userVerification != null && (userVerification & info.userVerification) == 0) {
            return false;
        }
        if (keyProtection != null && (keyProtection & info.keyProtection) == 0) {
            return false;
        }
        if (matcherProtection != null && (matcherProtection & info.matcherProtection) == 0) {
            return false;
        }
        if (attachmentHint != null && (attachmentHint & info.attachmentHint) == 0) {
            return false;
        }
        if (tcDisplay != null && (tcDisplay & info.tcDisplay) == 0) {
            return false;
        }
        // A non-null list must contain the value, so an empty list matches nothing.
        if (authenticationAlgorithms != null && !authenticationAlgorithms.contains((int) info.authenticationAlgorithm)) {
            return false;
        }
        if (assertionSchemes != null && !assertionSchemes.contains(info.assertionScheme)) {
            return false;
        }
        // Checked last: passes when any of the authenticator's attestation types is listed; a null
        // list on the authenticator fails.
        if (attestationTypes != null) {
            boolean found = false;
            if (info.attestationTypes != null) {
                for (Short type : info.attestationTypes) {
                    found |= attestationTypes.contains((int) type);
                }
            }
            return found;
        }
        return true;
    }
}
