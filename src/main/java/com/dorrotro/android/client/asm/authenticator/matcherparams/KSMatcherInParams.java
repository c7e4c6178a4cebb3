/*
 * Adds a Signature slot to the generic matcher input. Every setter returns this typed as
 * KSMatcherInParams, so a call chain can end in setSignatureObject.
 */
package com.dorrotro.android.client.asm.authenticator.matcherparams;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.IAntiHammeringCallback;

import java.security.Signature;

/** Matcher input of the key store kernels: carries the Signature the user's verification unlocks. */
public class KSMatcherInParams extends IMatcher.MatcherInParams {
    private Signature signatureObject;

    public KSMatcherInParams setSignatureObject(Signature signature) {
        signatureObject = signature;
        return this;
    }

    public Signature getSignatureObject() {
        return signatureObject;
    }

    /**
     * Overridden only to narrow the return type; as with the three setters below, the base class
     * stores the value.
     */
    @Override
    public KSMatcherInParams setCustomUI(Object ui) {
        super.setCustomUI(ui);
        return this;
    }

    @Override
    public KSMatcherInParams setAntihammeringCallback(IAntiHammeringCallback c) {
        super.setAntihammeringCallback(c);
        return this;
    }

    @Override
    public KSMatcherInParams setFinalChallenge(byte[] fc) {
        super.setFinalChallenge(fc);
        return this;
    }

    @Override
    public KSMatcherInParams setTransText(String t) {
        super.setTransText(t);
        return this;
    }
}
