package com.dorrotro.android.client.utils;

/** One step of the authenticator filter chain: narrows the candidate authenticator groups. */
public interface IAuthenticatorFilter {
    enum OperationType { Reg, Auth }

    AuthenticatorFilterOutParams process(AuthenticatorFilterInParams inParams);
}
