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

/** Key store kernel on keys not bound to the biometric: the kernel runs the biometric matcher, then signs. */
public class UnboundBiometricAkSelector implements IAKSelector {
    private final IAuthenticatorKernel kernel;

    public UnboundBiometricAkSelector(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                                      ProtocolType protocol, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        kernel = aaidInfo == null ? null : new KsUafAuthenticatorKernel(
                new KsUafCryptoLayer(context, matcher, KSUtils.AkMode.GENERIC, aaidInfo), descriptor);
    }

    @Override
    public IAuthenticatorKernel getAuthenticatorKernel() {
        return kernel;
    }
}
