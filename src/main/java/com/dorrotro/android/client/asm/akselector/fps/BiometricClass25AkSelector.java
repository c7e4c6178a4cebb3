package com.dorrotro.android.client.asm.akselector.fps;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.BiometricClass25AuthenticatorKernel;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

/**
 * Class 2/5 biometrics: keys bound to the biometric (FP mode, short auth validity), falling back to
 * an unbound key where the key store can't bind one.
 */
public class BiometricClass25AkSelector implements IAKSelector {
    private final IAuthenticatorKernel kernel;

    public BiometricClass25AkSelector(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                                      ProtocolType protocol, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        kernel = aaidInfo == null ? null : new BiometricClass25AuthenticatorKernel(
                new KsUafCryptoLayer(context, matcher, KSUtils.AkMode.FP, aaidInfo), descriptor)
                .setFallbackKernel(new KsUafCryptoLayer(context, matcher, KSUtils.AkMode.GENERIC, aaidInfo), descriptor);
    }

    @Override
    public IAuthenticatorKernel getAuthenticatorKernel() {
        return kernel;
    }
}
