/*
 * Declares what a protocol client exposes: init, processing one FidoIn into a FidoOut, its
 * protocol type, and queries about authenticators. Most queries come in pairs that take either an
 * Activity or an ActivityProxy. The checkAuthPossible and autoSetSignature overloads add an
 * optional policy or priority signatures.
 */
package com.dorrotro.android.client.appsdk;

import android.app.Activity;
import android.content.Context;

import com.dorrotro.android.client.utils.ActivityProxy;

/**
 * One protocol's client side (UAF or FIDO2), as AppSDK2 drives it.
 */
public interface IAppSDK {

    /**
     * Tells whether a UAF client is the in-app one or an external one; AppSDKFactory chooses
     * REMOTE_CLIENT when the config names a custom client or asks for the remote ASM.
     */
    enum ClientLocation {
        LOCAL_CLIENT,
        REMOTE_CLIENT
    }

    ResultType init(Context context);

    FidoOut process(FidoIn data);

    ProtocolType getProtocolType();

    boolean hasPlatformAuthenticator(Activity activity);

    boolean hasPlatformAuthenticator(ActivityProxy activity);

    ResultType checkAuthPossible(Activity activity, String appID);

    ResultType checkAuthPossible(Activity activity, String appID, String policy);

    ResultType checkAuthPossible(ActivityProxy activity, String appID);

    ResultType checkAuthPossible(ActivityProxy activity, String appID, String policy);

    void autoSetSignature(Activity activity, String appID);

    void autoSetSignature(Activity activity, String appID, String prioritySignature);

    void autoSetSignature(Activity activity, String appID, String prioritySignature, String[] prioritySignatures);

    void autoSetSignature(ActivityProxy activity, String appID);

    void autoSetSignature(ActivityProxy activity, String appID, String prioritySignature);

    void autoSetSignature(ActivityProxy activity, String appID, String prioritySignature, String[] prioritySignatures);
}
