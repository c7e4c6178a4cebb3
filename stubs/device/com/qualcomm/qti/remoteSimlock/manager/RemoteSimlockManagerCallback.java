package com.qualcomm.qti.remoteSimlock.manager;

/**
 * Stand-in for the Qualcomm remote SIM-lock client's callback class (device-only, part of the
 * vendor's system image): the answers of RemoteSimlockManager's requests arrive here.
 */
public class RemoteSimlockManagerCallback {
    public void uimRemoteSimlockGenerateRequestResponse(int token, int responseCode, byte[] data) {
    }

    public void uimRemoteSimlockProcessSimlockDataResponse(int token, int responseCode, byte[] data) {
    }

    public void uimRemoteSimlockGetVersionResponse(int token, int responseCode, int major, int minor) {
    }

    public void uimRemoteSimlockGetSimlockStatusResponse(int token, int responseCode, int unlockStatus, long remainingUnlockAttempt) {
    }

    public void uimRemoteSimlockUnlockTimerResponse(int token, int responseCode, int timeRemaining) {
    }
}
