/*
 * Handles each start command on its own. Extra action 1 (ACTION_STOP) ends the remote session, and
 * the service stops only after that; any other value, or a null intent, stops it at once.
 */
package com.pelvatix.mips.remote.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.RemoteLog;
import unnamed.RemoteSessionManager;

/** The remote-view session's service: extra "action" 1 ends the session. */
public class NotificationService extends Service {
    public static final int ACTION_STOP = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("action", 0) == ACTION_STOP) {
            RemoteLog.log("NotificationService - ending the session");
            // endSession runs off the main thread, and stopSelf(startId) runs only after it
            // returns.
            new Thread(() -> {
                RemoteSessionManager.getInstance().endSession();
                stopSelf(startId);
            }, "RemoteStop").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
