/*
 * Bound Android service that returns a version-info binder when the bind intent has a true
 * versionQuery extra, and a provisioning binder otherwise. Each provisioning request runs a
 * ProvisioningOperation on its own new thread, passing the caller's packages, the request data,
 * the callback and the looper of one shared HandlerThread. That HandlerThread starts in onCreate,
 * is recreated if it is null or dead, and is quit when the service is destroyed.
 */
package com.pelvatix.eps;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.symelio.entitlement.IEuiccProvisioningService;
import com.symelio.entitlement.IResponseCallback;
import com.pelvatix.eps.util.EpsLog;

import unnamed.ProvisioningOperation;
import unnamed.SdkInfo;
import unnamed.ServiceStopTask;

public class EuiccProvisioningService extends Service {

    /**
     * Shared handler thread whose looper every request operation receives; it is written only
     * under this service's monitor, in ensure and quit.
     */
    public HandlerThread operationThread = null;
    /**
     * One counter numbers both handler threads and request threads, so their names share a
     * sequence: handler 0 first, then request 1, for example.
     */
    public long threadSeq = 0;
    /**
     * Incremented for each received request; onDestroy takes the background stop path when it is
     * above zero.
     */
    public int activeRequestCount = 0;

    public final synchronized void ensureOperationThread() {
        if (operationThread == null || !operationThread.isAlive()) {
            operationThread = new HandlerThread(
                    "com.cybemex.eps.svc-handler-" + threadSeq++);
            operationThread.start();
        }
    }

    public final boolean isVersionQuery(Intent intent) {
        return intent != null && intent.getBooleanExtra("versionQuery", false);
    }

    public final IEuiccProvisioningService.Stub provisioningBinder = new IEuiccProvisioningService.Stub() {
        @Override
        public void request(String requestData, IResponseCallback callback) {
            activeRequestCount++;
            int uid = Binder.getCallingUid();
            int pid = Binder.getCallingPid();
            // May be null, which the log shows as [null]; the value is passed on to the operation
            // as it is.
            String[] packages = getPackageManager().getPackagesForUid(uid);

            EpsLog.debugWarning("", "received request from  uid:'" + uid + "'/pid:'" + pid + "' with package(s) '" + ((packages == null) ? "[null]" : TextUtils.join(",", packages)) + "'");

            if (operationThread == null) {
                EpsLog.debugTrace("", "operation handler thread null on binder request. creating");
                EuiccProvisioningService.this.ensureOperationThread();
            }

            final Looper operationLooper;
            final long seq;
            // Ensure the thread and read the looper and sequence under one lock, so a concurrent
            // quit cannot null the thread between the check and getLooper.
            synchronized (EuiccProvisioningService.this) {
                EuiccProvisioningService.this.ensureOperationThread();
                operationLooper = operationThread.getLooper();
                seq = threadSeq++;
            }

            // The work runs off the binder thread; the call returns once this thread starts.
            Thread runner = new Thread(() -> {
                new ProvisioningOperation(
                        EuiccProvisioningService.this,
                        packages,
                        requestData,
                        callback,
                        operationLooper
                ).execute();
            }, "com.cybemex.eps.svc-req-" + seq);

            runner.start();
        }
    };

    public IEpsVersionInfoService.Stub versionInfoBinder = new IEpsVersionInfoService.Stub() {
        @Override
        public EpsVersionInfo getVersionInfo() {
            return SdkInfo.getVersionInfo(EuiccProvisioningService.this);
        }
    };

    public final void performShutdown() {
        // The stop task runs first on the calling thread, then the handler thread is quit.
        new ServiceStopTask(this).execute();
        quitOperationThread();
    }

    public final void stopInBackground() {
        Thread stopThread = new Thread(this::performShutdown, "com.cybemex.eps.svc-stop");
        stopThread.start();
    }

    public final synchronized void quitOperationThread() {
        if (operationThread != null) {
            operationThread.quitSafely();
        }
        operationThread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (isVersionQuery(intent)) {
            return versionInfoBinder;
        }

        EpsLog.debugWarning("", "returning binder for EPS service");
        return provisioningBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);

        isVersionQuery(intent);

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ensureOperationThread();
    }

    @Override
    public void onDestroy() {
        // If any request has been received, shutdown runs on its own thread, so onDestroy does not
        // wait for the stop task.
        if (this.activeRequestCount > 0) {
            this.stopInBackground();
        } else {
            this.quitOperationThread();
        }
        super.onDestroy();
    }
}
