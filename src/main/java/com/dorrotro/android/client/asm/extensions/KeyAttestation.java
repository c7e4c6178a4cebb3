package com.dorrotro.android.client.asm.extensions;

import android.content.Context;

import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.HashMap;

/**
 * Key store attestation: a request carrying the extension asks for the UAuth key's attestation
 * chain; the ASM then generates the key with an attestation challenge and the chain goes back in
 * the same extension.
 */
public class KeyAttestation implements IExtensionProcessor {
    public static final String EXT_ID = "dorrotro.ks.attestation";

    public KeyAttestation(Context context) {
    }

    @Override
    public void start(IExtensionList extensions, HashMap<ExtProcParamKey, String> params, ActivityProxy activityProxy) {
        if (params != null && extensions.getExtension(EXT_ID) != null) {
            params.put(ExtProcParamKey.KS_ATTESTATION_KEY, "");
            extensions.removeExtension(EXT_ID);
        }
    }

    @Override
    public void finish(IExtensionList extensions, HashMap<ExtProcParamKey, String> params) {
        String chain = params != null ? params.get(ExtProcParamKey.KS_ATTESTATION_KEY) : null;
        if (chain != null && !chain.isEmpty())
            extensions.addExtension(EXT_ID, chain, false);
    }
}
