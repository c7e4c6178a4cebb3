package com.dorrotro.android.client.asm.akselector.generic;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

/** Key store kernel on unbound keys (no biometric unlock) for the selected AAID's label. */
public class GenericAKSelector implements IAKSelector {
    private final IAuthenticatorKernel kernel;

    public GenericAKSelector(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                             ProtocolType protocol, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        this(matcher, descriptor, context, aaidInfo, KSUtils.AkMode.GENERIC);
    }

    /** A key store kernel whose keys are made in the given mode. */
    protected GenericAKSelector(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                                IAuthenticatorDescriptor.AAIDInfo aaidInfo, KSUtils.AkMode mode) {
        kernel = aaidInfo == null ? null : new KsUafAuthenticatorKernel(
                new KsUafCryptoLayer(context, matcher, mode, aaidInfo), descriptor);
    }

    @Override
    public IAuthenticatorKernel getAuthenticatorKernel() {
        return kernel;
    }
}
