package com.dorrotro.android.client.asm.akselector.fps;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

/** Fingerprint authenticator: key store keys that only the user's fingerprint / strong biometric unlocks. */
public class FpAkSelector implements IAKSelector {
    private final IAuthenticatorKernel kernel;

    public FpAkSelector(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                        ProtocolType protocol, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        kernel = aaidInfo == null ? null : new KsUafAuthenticatorKernel(
                new KsUafCryptoLayer(context, matcher, KSUtils.AkMode.FP, aaidInfo), descriptor);
    }

    @Override
    public IAuthenticatorKernel getAuthenticatorKernel() {
        return kernel;
    }
}
