/*
 * Holds a key store matcher's result and the Signature the user unlocked. Instances are assembled
 * only through the nested builder, which writes the base class's matchResult and extensions fields
 * directly.
 */
package com.dorrotro.android.client.asm.authenticator.matcherparams;

import android.content.Context;

import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.security.Signature;
import java.util.ArrayList;

/** Matcher result of the key store kernels: the match result and the Signature the user unlocked. */
public class KSMatcherOutParams extends IMatcher.MatcherOutParams implements ICryptoLayer.OutParams {
    private Signature signature;

    public Signature getSignature() {
        return signature;
    }

    public static class KSMatcherOutParamsBuilder {
        private IMatcher.RESULT result;
        private Signature signature;

        public KSMatcherOutParamsBuilder setMatchResult(IMatcher.RESULT result) {
            this.result = result;
            return this;
        }

        public KSMatcherOutParamsBuilder setAuthSignature(Signature signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Fields the builder was never given stay null in the result; extensions always starts as
         * a new empty list, so callers can add to it without a null check.
         */
        public KSMatcherOutParams createKSMatcherOutParams(Context context) {
            KSMatcherOutParams out = new KSMatcherOutParams();
            out.matchResult = result;
            out.signature = signature;
            out.extensions = new ArrayList<>();
            return out;
        }
    }
}
