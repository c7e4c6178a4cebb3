/*
 * Opens a given screen in another app's runtime service when this service is started. Each start
 * reads a screen id from the intent extras, drops any earlier connection, binds to the remote
 * service and starts a background thread. That thread waits while a bind is pending, calls
 * launchScreen with the stored id, and then stops this service. The binding flag and the remote
 * proxy are shared between the binder callbacks, the start path and the thread, and are written
 * under this service's monitor. onDestroy unbinds.
 */
package com.cybemex.hss.mvm.common.vsp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;

import unnamed.IRuntimeService;

public class LaunchVSPDeepLink extends Service {
    /**
     * True from just before bindService until a connect or disconnect callback, a failed bind or
     * disconnect(); the download thread keeps waiting while it is true.
     */
    public boolean binding;
    public DownloadThread downloadThread;
    public IRuntimeService remoteService;
    /**
     * Taken from the "screen_id" extra, defaulting to 3 when that key is absent; it keeps its
     * previous value when the intent has no extras.
     */
    public int screenId;
    public class VspServiceConnection implements ServiceConnection {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            // Set once before the lock and again inside it, so the thread can see the proxy before
            // binding is cleared.
            LaunchVSPDeepLink.this.remoteService = IRuntimeService.Stub.asInterface(boundService);
            synchronized (LaunchVSPDeepLink.this) {
                try {
                    LaunchVSPDeepLink.this.binding = false;
                    LaunchVSPDeepLink.this.remoteService = IRuntimeService.Stub.asInterface(boundService);
                } finally {
                    LaunchVSPDeepLink.this.notifyAll();
                }
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName className) {
            synchronized (LaunchVSPDeepLink.this) {
                LaunchVSPDeepLink.this.remoteService = null;
                LaunchVSPDeepLink.this.binding = false;
                LaunchVSPDeepLink.this.notifyAll();
            }
        }

        /**
         * Clears the state before unbinding so a waiting thread stops looping. The
         * IllegalArgumentException that unbindService throws for a connection that is not bound is
         * ignored, and notifyAll runs on every path.
         */
        public void disconnect() {
            synchronized (LaunchVSPDeepLink.this) {
                LaunchVSPDeepLink.this.binding = false;
                LaunchVSPDeepLink.this.remoteService = null;
                try {
                    LaunchVSPDeepLink.this.unbindService(this);
                } catch (IllegalArgumentException e) {
                } catch (Throwable th) {
                    LaunchVSPDeepLink.this.notifyAll();
                    throw th;
                }
                LaunchVSPDeepLink.this.notifyAll();
            }
        }
    }
    public class DownloadThread extends Thread {
        public DownloadThread() {
            super("Download Service");
        }

        public void run() {
            synchronized (this) {
                if (LaunchVSPDeepLink.this.remoteService == null) {
                    // The wait is on this thread's own monitor, which the connection's notifyAll
                    // calls do not reach, so the flag is rechecked each time the two-second
                    // timeout ends.
                    while (LaunchVSPDeepLink.this.binding) {
                        try {
                            wait(2000);
                        } catch (InterruptedException e) {
                            throw new IllegalStateException("wait interrupted");
                        }
                    }
                }
                IRuntimeService service = LaunchVSPDeepLink.this.remoteService;
                // If binding ended without a connection, nothing is launched and the service keeps
                // running.
                if (service != null) {
                    try {
                        int i = service.launchScreen(LaunchVSPDeepLink.this.screenId);
                        String str = "service not null launch screen result is " + i;
                        // Stops only after a successful call; a RemoteException leaves the service
                        // running.
                        LaunchVSPDeepLink.this.stopSelfSafely();
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
    public VspServiceConnection serviceConnection = null;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.serviceConnection != null) {
            this.serviceConnection.disconnect();
            // The reference is dropped but the thread is not interrupted.
            this.downloadThread = null;
        }
        this.serviceConnection = null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String str = "onStartCommand intent " + intent + " flags " + flags + " startId " + startId;
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            this.screenId = extras.getInt("screen_id", 3);
        }
        String str2 = "onStartCommand screenId " + this.screenId;
        // Cleared so the new thread cannot use the proxy from the previous binding.
        this.remoteService = null;
        this.binding = false;
        // The old connection is unbound before the field is replaced, since unbindService needs
        // the same object that was bound.
        if (this.serviceConnection != null) {
            this.serviceConnection.disconnect();
        }
        this.serviceConnection = new VspServiceConnection();
        synchronized (this) {
            bindRuntimeService();
        }
        // The bind comes first so that binding is already true when the thread checks it;
        // otherwise the thread would find no proxy and no pending bind, and it would exit at once.
        startDownloadThread();
        // The system does not restart this service after it is killed.
        return START_NOT_STICKY;
    }

    public final void startDownloadThread() {
        synchronized (this) {
            // At most one download thread runs at a time.
            if (this.downloadThread == null || !this.downloadThread.isAlive()) {
                this.downloadThread = new DownloadThread();
                this.downloadThread.start();
            }
        }
    }

    public final void bindRuntimeService() {
        synchronized (this) {
            if (!this.binding) {
                Intent intent = new Intent();
                intent.setClassName("com.asurion.android.verizon.vms", "com.asurion.android.verizon.vmsp.service.RuntimeService");
                // Set before bindService so a concurrent call cannot bind twice; it is cleared
                // again if binding fails, so the waiting thread ends.
                this.binding = true;
                try {
                    // BIND_AUTO_CREATE starts the remote service if it is not running.
                    if (!bindService(intent, this.serviceConnection, BIND_AUTO_CREATE)) {
                        // bindService returns false when the target cannot be found or bound;
                        // clearing the flag lets the thread exit.
                        this.binding = false;
                    }
                } catch (SecurityException e) {
                    this.binding = false;
                }
            }
        }
    }

    public void stopSelfSafely() {
        synchronized (this) {
            stopSelf();
        }
    }
}
