/*
 * Runs a bound Android service that accepts JSON requests over a Binder interface, rejects empty
 * requests or missing callbacks, and logs the caller's uid, pid and packages. Each request is
 * turned into an operation by OperationFactory, which receives the service's handler thread
 * looper. Each operation then runs on its own new thread. The handler thread is started in
 * onCreate and torn down in onDestroy.
 */
package com.pelvatix.loginenginesvc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import unnamed.BaseEngineService;
import unnamed.ByteUtils;
import unnamed.Log2;
import unnamed.OperationFactory;

public class LoginEngineService extends Service {
    public HandlerThread handlerThread = null;
    /**
     * Shared by handler and request thread names and incremented under the object lock, so names
     * are unique per instance; the first handler thread gets suffix 0 and the next request gets 1.
     */
    public long threadCounter = 0;

    public final synchronized void startHandlerThread() {
        // Also replaces a handler thread that has already finished, not only a missing one.
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("com.cybemex.eap.svc-handler-" + threadCounter++);
            handlerThread.start();
        }
    }

    public final synchronized void startRequestThread(BaseEngineService request) {
        (new Thread(request::run, "com.cybemex.eap.svc-req-" + threadCounter++)).start();
    }

    public static void dispatch(LoginEngineService service, BaseEngineService request) {
        service.startRequestThread(request);
    }

    public final synchronized void stopHandlerThread() {
        // Operations are shut down before the looper they may post to is asked to quit.
        BaseEngineService.shutdownAll();

        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        // Clearing the field lets a later startHandlerThread create a fresh thread.
        handlerThread = null;
    }

    public final ILoginEngineService.Stub binder = new ILoginEngineService.Stub() {
        @Override
        public void request(String reqJson, IResponseCallback callback) throws RemoteException {
            // Bad input is reported to the binder caller as a RemoteException, not through the
            // callback.
            if(ByteUtils.isNullOrEmpty(reqJson)) {
                Log2.warn("", "request - requestJson is null/empty. bailing");
                throw new RemoteException("requestJson is null or empty");
            }

            if(callback == null) {
                Log2.warn("", "request - callback is null. bailing");
                throw new RemoteException("callback is null");
            }

            int callingUid = Binder.getCallingUid();
            int callingPid = Binder.getCallingPid();
            // This may be null, which the log shows as "[null]".
            String[] callingPackages = getPackageManager().getPackagesForUid(callingUid);
            Log2.info("", "request - received request from  uid:'" + callingUid + "'/pid:'" + callingPid + "' with package(s) '" + (callingPackages == null ? "[null]" : TextUtils.join(",", callingPackages)) + "'");

            // Relies on onCreate having set the handler thread, since getHandlerThread returns the
            // field unchecked.
            BaseEngineService service = OperationFactory.buildOperation(LoginEngineService.this, reqJson, callback, callingPackages, getHandlerThread(LoginEngineService.this).getLooper());
            // The operation runs off the binder thread, so request returns without waiting for it.
            dispatch(LoginEngineService.this, service);
        }
    };

    @Override public IBinder onBind(Intent intent) {
        Log2.info("", "returning binder for EAP service");
        return binder;
    }

    @Override public void onCreate() {
        super.onCreate();
        Log2.debug("", "onCreate()");

        startHandlerThread();
    }

    @Override public void onDestroy() {
        Log2.debug("", "onDestroy()");
        stopHandlerThread();
        super.onDestroy();
    }

    @Override public boolean onUnbind(Intent intent) {
        // The superclass default is returned, so onRebind is not requested.
        boolean result = super.onUnbind(intent);
        Log2.info("", "unbind. (returning:" + result + ")");
        return result;
    }

    public static HandlerThread getHandlerThread(LoginEngineService service) {
        return service.handlerThread;
    }
}
