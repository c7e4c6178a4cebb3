/*
 * Describes each key store authenticator kind by its signature algorithm and by whether its key
 * lives in StrongBox, and says whether the current device can host it. LocalAsmClient turns its
 * label strings into these constants with byName and calls isSupported when it picks an AAID.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.content.Context;
import android.content.pm.PackageManager;

/** The key store key kinds (labels of the AAIDs): EC or RSA, hardware, software or StrongBox. */
public enum KsLabel {
    NNL_KS_UAF(Alg.EC, false), NNL_KS_SFT_UAF(Alg.EC, false), NNL_KS_SFT_RSA_UAF(Alg.RSA, false),
    NNL_KS_RSA_UAF(Alg.RSA, false), NNL_KS_SE_UAF(Alg.EC, true), NNL_KS_SE_RSA_UAF(Alg.RSA, true),
    NNL_KS_WATCH_UAF(Alg.EC, false);

    /** Signature algorithm: UAF algorithm id and raw signature size. */
    public enum Alg {
        EC((byte) 1, 64, "EC", "SHA256withECDSA"), RSA((byte) 8, 256, "RSA", "SHA256withRSA");

        private final byte calId;
        private final int signatureSize;
        public final String keyAlgorithm;
        public final String signatureAlgorithm;

        Alg(byte calId, int signatureSize, String keyAlgorithm, String signatureAlgorithm) {
            this.calId = calId;
            this.signatureSize = signatureSize;
            this.keyAlgorithm = keyAlgorithm;
            this.signatureAlgorithm = signatureAlgorithm;
        }

        public byte getCalId() { return calId; }

        public int getSignatureSize() { return signatureSize; }
    }

    private final Alg alg;
    private final boolean strongBox;

    KsLabel(Alg alg, boolean strongBox) {
        this.alg = alg;
        this.strongBox = strongBox;
    }

    /**
     * Delegates to valueOf, so the name must match a constant exactly, case included; any other
     * name throws IllegalArgumentException.
     */
    public static KsLabel byName(String name) {
        return valueOf(name);
    }

    public Alg getAlg() { return alg; }

    public boolean isStrongBox() { return strongBox; }

    /**
     * Labels without StrongBox count as supported on every device; a StrongBox label also needs
     * the package manager to report the StrongBox key store feature.
     */
    public boolean isSupported(Context context) {
        return !strongBox || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
    }
}
