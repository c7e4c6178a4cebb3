package com.dorrotro.android.client.asm.sdk;

/** Hash used by the AK for the final challenge and the transaction content. */
public interface IAKDigestMethod {
    byte[] digest(byte[] data);
}
