/*
 * SPC target environments; SpcQuery.getSpcTarget maps configuration environments onto these three
 * values.
 */
package com.pelvatix.mips.eap.data;

public enum SpcEnvironment {
    Production, Lab, Other;

    public static SpcEnvironment[] all() {
        return new SpcEnvironment[] {
                Production, Lab, Other
        };
    }
}
