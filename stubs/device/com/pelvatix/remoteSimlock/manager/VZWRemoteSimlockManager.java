package com.pelvatix.remoteSimlock.manager;

import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the MediaTek-phone remote SIM-lock client (VZW) (device-only, part of the vendor's system
 * image; it talks to the modem). The modem's lock state is kept in {@link #locked}: a request blob
 * is "REQUEST:&lt;token&gt;", and an unlock blob whose text starts with "UNLOCK" unlocks the SIM;
 * any other blob is refused with response code 1. Answers arrive on another thread, as from the
 * binder, with 0 = success; status 2 = unlocked, 1 = locked.
 */
public class VZWRemoteSimlockManager {
    /** The modem's SIM-lock state (the phone's part; tests set it as the device state). */
    public static volatile boolean locked = true;

    private VZWRemoteSimlockManagerCallback callback;

    public VZWRemoteSimlockManager(Context context) {
    }

    public boolean connectService(Handler handler, int what) {
        handler.obtainMessage(what, Boolean.TRUE).sendToTarget();
        return true;
    }

    public int registerCallback(VZWRemoteSimlockManagerCallback callback) {
        this.callback = callback;
        return 0;
    }

    public int deregisterCallback(VZWRemoteSimlockManagerCallback callback) {
        this.callback = null;
        return 0;
    }

    public void disconnectService() {
    }

    public int remoteSimlockGetSimlockStatus(final int token) {
        return answer(() -> callback.remoteSimlockGetSimlockStatusResponse(token, 0, locked ? 1 : 2, 5));
    }

    public int remoteSimlockGenerateRequest(final int token, int category) {
        final byte[] request = ("REQUEST:" + token).getBytes(StandardCharsets.UTF_8);
        return answer(() -> callback.remoteSimlockGenerateRequestResponse(token, 0, request));
    }

    public int remoteSimlockProcessSimlockData(final int token, byte[] data) {
        final boolean valid = data != null && new String(data, StandardCharsets.UTF_8).startsWith("UNLOCK");
        if (valid) {
            locked = false;
        }
        return answer(() -> callback.remoteSimlockProcessSimlockDataResponse(token, valid ? 0 : 1, new byte[0]));
    }

    public int remoteSimlockUnlockTimer(final int token, int option) {
        return answer(() -> callback.remoteSimlockUnlockTimerResponse(token, 0, option == 1 ? 60 : 0));
    }

    public int remoteSimlockGetVersion(final int token) {
        return answer(() -> callback.remoteSimlockGetVersionResponse(token, 0, 1, 1));
    }

    /** 1 (error) without a registered callback; else 0 and the answer follows shortly. */
    private int answer(final Runnable response) {
        if (callback == null) {
            return 1;
        }
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            response.run();
        }).start();
        return 0;
    }
}
