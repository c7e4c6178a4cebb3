package com.pelvatix.mips.remote.receiver;

/**
 * The remote-view request as pushed to the device: holds the consent mode of the last request,
 * "d" (full consent text, the default) or "r" (restricted).
 */
public class RemoteWAPMessageReceiver {
    private static volatile String consentMode = "d";

    public static String getConsentMode() {
        return consentMode;
    }

    public static void setConsentMode(String mode) {
        consentMode = mode == null ? "d" : mode;
    }
}
