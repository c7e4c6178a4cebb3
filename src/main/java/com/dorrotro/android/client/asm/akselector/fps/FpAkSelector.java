package com.dorrotro.android.client.asm.akselector.fps;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

/** Fingerprint authenticator: key store keys that only the user's fingerprint / strong biometric unlocks. */
public class FpAkSelector extends GenericAKSelector {
    public FpAkSelector(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                        ProtocolType protocol, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        super(matcher, descriptor, context, aaidInfo, KSUtils.AkMode.FP);
    }
}
