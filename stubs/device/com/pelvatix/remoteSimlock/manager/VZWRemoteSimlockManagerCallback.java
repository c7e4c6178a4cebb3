package com.pelvatix.remoteSimlock.manager;

/**
 * Stand-in for the MediaTek-phone remote SIM-lock client (VZW)'s callback class (device-only, part of the
 * vendor's system image): the answers of VZWRemoteSimlockManager's requests arrive here.
 */
public class VZWRemoteSimlockManagerCallback {
    public void remoteSimlockGenerateRequestResponse(int token, int responseCode, byte[] data) {
    }

    public void remoteSimlockProcessSimlockDataResponse(int token, int responseCode, byte[] data) {
    }

    public void remoteSimlockGetVersionResponse(int token, int responseCode, int major, int minor) {
    }

    public void remoteSimlockGetSimlockStatusResponse(int token, int responseCode, int unlockStatus, long remainingUnlockAttempt) {
    }

    public void remoteSimlockUnlockTimerResponse(int token, int responseCode, int timeRemaining) {
    }
}
