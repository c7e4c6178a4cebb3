package com.dorrotro.android.client.asm.akselector.fps;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

/** Key store kernel on keys not bound to the biometric: the kernel runs the biometric matcher, then signs. */
public class UnboundBiometricAkSelector extends GenericAKSelector {
    public UnboundBiometricAkSelector(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                                      ProtocolType protocol, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        super(matcher, descriptor, context, aaidInfo, KSUtils.AkMode.GENERIC);
    }
}
