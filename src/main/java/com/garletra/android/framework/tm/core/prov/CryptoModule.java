/*
 * Seals strings with KSUtils.wrapObject and opens them with KSUtils.unwrapObject, keeping the
 * sealed form as Base64 text.
 */
package com.garletra.android.framework.tm.core.prov;

import android.content.Context;
import android.util.Base64;

import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.utils.Charsets;

/** Encrypts an authenticator's stored data with the key store wrapping key (AES-GCM). */
public class CryptoModule {
    private final String aaid;
    private final Context context;

    public CryptoModule(String aaid, Context context) {
        this.aaid = aaid;
        this.context = context;
    }

    /**
     * The UTF-8 bytes are wrapped, then Base64 encoded without line breaks. decrypt undoes these
     * steps in reverse, so it takes only text produced here.
     */
    public String encrypt(String plain) {
        return Base64.encodeToString(KSUtils.wrapObject(plain.getBytes(Charsets.utf8Charset)), Base64.NO_WRAP);
    }

    public String decrypt(String sealed) {
        return new String(KSUtils.unwrapObject(Base64.decode(sealed, Base64.NO_WRAP)), Charsets.utf8Charset);
    }
}
