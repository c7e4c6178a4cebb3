package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.security.Signature;
import java.util.Map;

/** The key operations an authenticator kernel runs on its crypto backend (keys named by key handle). */
public interface ICryptoLayer {

    /** What a user verification returns (a matcher's result). */
    interface OutParams {
        IMatcher.RESULT getMatchResult();
    }

    String getLabel();

    byte[] generateKey(Map<IAuthenticatorKernel.AKDataKeys, Object> param);

    void removeKey(byte[] key);

    byte[] signData(byte[] keyHandle, byte[] data, Map<IAuthenticatorKernel.AKDataKeys, Object> param, Signature sig);

    OutParams verifyUser(byte[] key, boolean isRegistration, Map<IAuthenticatorKernel.AKDataKeys, Object> param);

    byte[] exportPublicKey(byte[] key);

    byte[] wrapObject(byte[] input);

    byte[] unwrapObject(byte[] input);

    int wrapGetLength(int len);

    int unwrapGetLength(int len, byte tag);
}
