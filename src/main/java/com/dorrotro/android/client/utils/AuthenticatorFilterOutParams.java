/*
 * Result of one filter step: the authenticator groups still left, plus flags telling how the
 * user's choice ended. Each setter returns this, so a step chains only the values that apply.
 * Flags default to false and mAuthenticators to null.
 */
package com.dorrotro.android.client.utils;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;

import java.util.List;

/** Output of an authenticator filter: the groups left, or how the user ended the choice. */
public class AuthenticatorFilterOutParams {
    /**
     * Keeps the input's shape: an outer list of groups, each an inner list of AuthenticatorInfo.
     */
    public List<List<AuthenticatorInfo>> mAuthenticators;
    public boolean mOperationCanceled;
    public boolean mOperationSystemCanceled;
    public boolean mOperationTimeout;
    public boolean mRetryOnCancel;

    public AuthenticatorFilterOutParams setAuthenticators(List<List<AuthenticatorInfo>> authenticators) {
        mAuthenticators = authenticators;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationCanceled(boolean canceled) {
        mOperationCanceled = canceled;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationSystemCanceled(boolean canceled) {
        mOperationSystemCanceled = canceled;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationTimeout(boolean timeout) {
        mOperationTimeout = timeout;
        return this;
    }

    public AuthenticatorFilterOutParams setRetryOnCancel(boolean retry) {
        mRetryOnCancel = retry;
        return this;
    }
}
