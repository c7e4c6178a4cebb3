package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Unified class for getting and computing application specific ids
 */
public final class AppUtils
{
    public static Signature cachedSignature;

    /**
     * Caches the signature used for this application's package.
     * @param signature to be cached
     */
    public static void setSignature(Signature signature)
    {
        cachedSignature = signature;
        Logger.i("AppUtils", "setSignature " + cachedSignature);
    }

    /**
     * Caches the signature used for this application's package.
     * @param sig to be cached
     */
    public static void setSignature(String sig)
    {
        // A null string clears the cache instead of building a Signature from null.
        cachedSignature = sig == null ? null : new Signature(sig);
        Logger.i("AppUtils", "setSignature " + sig);
    }

    /**
     * Computes app key hash based on given signing algorithm (SHA-1 or SHA-256).
     * Used to compute Facet IDs, App IDs and other application identifiers.
     *
     * @param appContext app context
     * @param appName app name
     * @param algorithm SHA-1 or SHA-256
     * @return computed app key hash
     */
    public static String computeAppKeyHash(Context appContext, String appName, String algorithm)
    {
        byte[] digestId = computeSignatureDigest(appContext, appName, algorithm);
        // computeSignatureDigest returns null when the signature or algorithm is missing.
        if (digestId == null)
        {
            return null;
        }
        String encodedDigest = Base64.encodeToString(digestId, Base64.NO_PADDING | Base64.NO_WRAP);

        switch (algorithm)
        {
            case "SHA-1":
                return "android:apk-key-hash:" + encodedDigest;

            case "SHA-256":
                return "android:apk-key-hash-sha256:" + encodedDigest;
        }

        // Any algorithm other than "SHA-1" or "SHA-256" gives null, even though the digest is
        // computed first.
        return null;
    }

    /**
     * Computes FIDO2 Facet ID based on SignatureDigest from SHA-256.
     *
     * @param appContext app context
     * @param appName app name
     * @return FIDO2 Facet ID
     */
    public static String computeFido2FacetID(Context appContext, String appName)
    {
        return computeAppKeyHash(appContext, appName, "SHA-256");
    }

    /**
     * Computes signature digest from a given application based on a given signing algorithm (SHA-1 or SHA-256).
     * Used to compute Facet IDs, App IDs and other application identifiers.
     *
     * @param appContext app context
     * @param appName app name
     * @param algorithm SHA-1 or SHA-256
     * @return computed signature digest
     */
    public static byte[] computeSignatureDigest(Context appContext, String appName, String algorithm)
    {
        Signature sig = getSignature(appContext, appName);
        if (null != sig)
        {
            MessageDigest md;
            try
            {
                md = CryptoProviderHelper.getMessageDigestInstance(algorithm);
            }
            catch (NoSuchAlgorithmException | NoSuchProviderException e)
            {
                Logger.e("AppUtils", "Failed to compute MessageDigest ID for " + appName, e);
                return null;
            }

            // Only the first signing certificate, chosen by getSignature, goes into the digest.
            md.update(sig.toByteArray());
            return md.digest();
        }
        else
        {
            Logger.e("AppUtils", "Null Signature. Failed to compute MessageDigest ID for " + appName);
        }

        return null;
    }

    /**
     * Computes UAF Facet ID based on SignatureDigest from SHA-1 or SHA-256,
     * based on a {@link AppSDKConfig.Key#useSHA256FacetID} config switch.
     * If the {@link AppSDKConfig.Key#useSHA256FacetID} config is
     * ON, then Facet ID is computed based on SHA-256, else it is computed
     * based on SHA-1.
     *
     * @param appContext app context
     * @param appName app name
     * @return UAF Facet ID
     */
    public static String computeUafFacetId(Context appContext, String appName)
    {
        // The config must define useSHA256FacetID; a missing key makes get return null and this
        // call throws.
        boolean sha256FacetID = AppSDKConfig.getInstance(appContext)
            .get(AppSDKConfig.Key.useSHA256FacetID)
            .getAsBoolean();

        String algorithm = sha256FacetID ? "SHA-256" : "SHA-1";

        return computeAppKeyHash(appContext, appName, algorithm);
    }


    /**
     * Computes AppID based on a signature digest from an app, which is computed
     * with a SHA-1 hashing algorithm.
     *
     * @param appContext app context
     * @param appName app name
     * @return computed AppID
     */
    public static String getAppID(Context appContext, String appName)
    {
        byte[] digestId = computeSignatureDigest(appContext, appName, "SHA-1");
        if (digestId == null)
        {
            return null;
        }
        String encodedDigestId = Base64.encodeToString(digestId, Base64.NO_PADDING | Base64.NO_WRAP);
        return "android:apk-key-hash:" + encodedDigestId;
    }

    /**
     * ID of the caller, which is a signature digest from an app, computed
     * with a SHA-256 hashing algorithm.
     *
     * @param appContext app context
     * @param appName app name
     * @return computed Caller ID
     */
    public static byte[] getCallerID(Context appContext, String appName)
    {
        return computeSignatureDigest(appContext, appName, "SHA-256");
    }

    public static Signature getSignature(Context appContext, String appName)
    {
        if (appName == null)
        {
            appName = appContext.getPackageName();
        }

        // The cached signature is used only for this app's own package, never for any other
        // package name.
        boolean hasValidCachedSignature = appName.equals(appContext.getPackageName()) && cachedSignature != null;

        if (hasValidCachedSignature)
        {
            return cachedSignature;
        }
        else
        {
            PackageManager pm = appContext.getPackageManager();

            PackageInfo info;
            try
            {
                info = pm.getPackageInfo(appName, PackageManager.GET_SIGNATURES);
                // Only the first signer is returned, and an empty signer list gives null.
                return info.signatures.length == 0 ? null : info.signatures[0];
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // The log names this app's package, not the looked-up appName.
                Logger.e("AppUtils", "Failed to get signature for " + appContext.getPackageName(), e);
                return null;
            }
        }
    }
}
