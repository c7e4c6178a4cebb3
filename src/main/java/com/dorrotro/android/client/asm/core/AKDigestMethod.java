/*
 * Hashes kernel data with SHA-256 from CryptoProviderHelper; a missing algorithm surfaces as an
 * AsmException with outcome FAILURE rather than as a checked exception.
 */
package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.Outcome;

import java.security.GeneralSecurityException;

/** SHA-256, the digest of the on-device kernels. */
public class AKDigestMethod implements IAKDigestMethod {
    @Override
    public byte[] digest(byte[] data) {
        try {
            return CryptoProviderHelper.getMessageDigestInstance(CryptoProviderHelper.ALG_SHA_256).digest(data);
        } catch (GeneralSecurityException e) {
            throw new AsmException(Outcome.FAILURE, "SHA-256 is not available", e);
        }
    }
}
