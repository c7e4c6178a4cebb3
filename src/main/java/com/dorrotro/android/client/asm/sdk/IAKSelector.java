package com.dorrotro.android.client.asm.sdk;

/** Builds the authenticator kernel (AK) for a descriptor's selected AAID. */
public interface IAKSelector {
    IAuthenticatorKernel getAuthenticatorKernel();
}
