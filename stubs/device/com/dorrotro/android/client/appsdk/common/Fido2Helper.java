package com.dorrotro.android.client.appsdk.common;

import com.dorrotro.android.client.utils.ActivityProxy;

/**
 * Stand-in for the FIDO2 platform check that Google Play services' FIDO API answers on a phone.
 * Here no FIDO2 platform authenticator is present.
 */
public class Fido2Helper {
    public static boolean isPlatformAuthenticatorSupported(ActivityProxy proxy) {
        return false;
    }
}
