/*
 * Returns JCA engine instances, routing them to a security provider registered as
 * "PassthroughProvider" whenever one is installed. Without it, Cipher, Mac, MessageDigest and
 * Signature use the platform's default provider lookup, while KeyFactory, KeyGenerator,
 * KeyPairGenerator and KeyStore are taken from "AndroidKeyStore". The presence check runs once and
 * is cached in passthroughEnabled, so a provider added or removed afterwards is not noticed.
 */
package com.dorrotro.android.client.utils;

import android.os.Build;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

/** Class for helping providing custom cryptographical providers */
public class CryptoProviderHelper
{
    /** Cached result of the "PassthroughProvider" lookup */
    public static Boolean passthroughEnabled;

    /** SHA-1 hashing algorithm */
    public static final String ALG_SHA_1 = "SHA-1";

    /** SHA-256 hashing algorithm */
    public static final String ALG_SHA_256 = "SHA-256";

    /** HMAC_SHA-256 hashing algorithm */
    public static final String ALG_HMAC_SHA_256 = "HmacSHA256";

    /**
     * @return the Cipher instance for the given algorithm
     * @throws NoSuchAlgorithmException exception
     * @throws NoSuchPaddingException exception
     */
    static public Cipher getCipherInstance(String algorithmName) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
        // The algorithm string is passed unchanged to whichever provider is chosen, for example a
        // full transformation such as AES/GCM/NoPadding.
        if (isPasstroughEnabled())
        {
            return Cipher.getInstance(algorithmName, "PassthroughProvider");
        }
        else
        {
            return Cipher.getInstance(algorithmName);
        }
    }

    static public KeyFactory getKeyFactoryInstance(String algorithmName) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        final String ANDROID_KEY_STORE = "AndroidKeyStore";

        // Without the passthrough provider the key factory comes from the Android keystore rather
        // than the default provider, so only algorithms it supports can be requested.
        return KeyFactory.getInstance(algorithmName, isPasstroughEnabled() ? "PassthroughProvider" : ANDROID_KEY_STORE);
    }

    static public KeyGenerator getKeyGeneratorInstance(String algorithmName) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        final String ANDROID_KEY_STORE = "AndroidKeyStore";

        return KeyGenerator.getInstance(algorithmName, isPasstroughEnabled() ? "PassthroughProvider" : ANDROID_KEY_STORE);
    }

    static public KeyPairGenerator getKeyPairGeneratorInstance(String algorithmName) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        final String ANDROID_KEY_STORE = "AndroidKeyStore";

        return KeyPairGenerator.getInstance(algorithmName, isPasstroughEnabled() ? "PassthroughProvider" : ANDROID_KEY_STORE);
    }

    static public KeyStore getKeyStoreInstance() throws KeyStoreException
    {
        final String ANDROID_KEY_STORE = "AndroidKeyStore";

        // KeyStore.getInstance with one argument treats this string as the keystore type, so the
        // passthrough name is used as a type, not as a provider name.
        return KeyStore.getInstance(isPasstroughEnabled() ? "PassthroughProvider" : ANDROID_KEY_STORE);
    }

    static public Mac getMacInstance(String algorithmName) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (isPasstroughEnabled())
            return Mac.getInstance(algorithmName, "PassthroughProvider");
        else
            return Mac.getInstance(algorithmName);
    }

    static public MessageDigest getMessageDigestInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (isPasstroughEnabled())
            return MessageDigest.getInstance(algorithm, "PassthroughProvider");
        else
            return MessageDigest.getInstance(algorithm);
    }

    static public SecureRandom getSecureRandomInstance() throws NoSuchProviderException, NoSuchAlgorithmException
    {
        int sdkInt = Build.VERSION.SDK_INT;

        // On API 26 and later the default path uses getInstanceStrong; below that a plain
        // SecureRandom is returned even when the passthrough provider is present.
        if (sdkInt >= Build.VERSION_CODES.O)
        {
            if (isPasstroughEnabled())
            {
                // With passthrough, SHA1PRNG is requested from that provider by name.
                return SecureRandom.getInstance("SHA1PRNG", "PassthroughProvider");
            }
            else
            {
                return SecureRandom.getInstanceStrong();
            }
        }

        return new SecureRandom();
    }

    static public Signature getSignatureInstance(String algName) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (isPasstroughEnabled())
            return Signature.getInstance(algName, "PassthroughProvider");
        else
            return Signature.getInstance(algName);
    }

    static public boolean isPasstroughEnabled()
    {
        // The lookup runs only while the cache is null; a Boolean is used so that null means not
        // yet checked, distinct from false.
        if (passthroughEnabled == null)
            passthroughEnabled = Security.getProvider("PassthroughProvider") != null;

        return passthroughEnabled;
    }
}
