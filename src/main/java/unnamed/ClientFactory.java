/*
 * Each client binds the resolved login engine service for one request, sends it as JSON over AIDL
 * and turns the JSON reply into callbacks. The service's answer, a failed call, a failed bind, a
 * cancel and the timeout all race to call end(). Only the caller that actually ends the request
 * delivers, so each request reports at most once.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.pelvatix.loginenginesvc.ILoginEngineService;
import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.IdentityResponse;
import com.pelvatix.loginenginesvc.data.InvalidateTokenRequest;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.loginenginesvc.data.TokenRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** Makes login engine clients: each binds the resolved LoginEngineService and sends one request at a time. */
public class ClientFactory {
    /**
     * Must be set before newDefaultClient, which applies it to the caller's context to find the
     * service to bind.
     */
    private Function<Context, ComponentName> componentResolver;

    public void setComponentResolver(Function<Context, ComponentName> resolver) {
        this.componentResolver = resolver;
    }

    public Client newDefaultClient(Context context, Client.ClientCallback callback) {
        return new EngineClient(context.getApplicationContext(), componentResolver.apply(context), callback);
    }

    static class EngineClient implements Client {
        /**
         * One daemon thread shared by all clients runs the timeouts, so a pending timeout does not
         * keep the JVM alive.
         */
        private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "login-engine-client-timeout");
            t.setDaemon(true);
            return t;
        });
        final Context context;
        final ComponentName component;
        final Client.ClientCallback callback;
        Integer subscriptionId;
        boolean useAuthToken;
        /**
         * Non-null exactly while a request is active: send sets it and end clears it under the
         * lock, and that decides which path may deliver.
         */
        ServiceConnection connection;
        ScheduledFuture<?> timeout;

        EngineClient(Context context, ComponentName component, Client.ClientCallback callback) {
            this.context = context;
            this.component = component;
            this.callback = callback;
        }

        @Override
        public synchronized boolean isRequestActive() {
            return connection != null;
        }

        @Override
        public synchronized void cancelRequest() {
            end();
        }

        @Override
        public void setSubscriptionId(Integer subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        @Override
        public void setUseAuthToken(boolean useAuthToken) {
            this.useAuthToken = useAuthToken;
        }

        @Override
        public void queryIdentity(long timeoutMs) {
            TokenRequest request = new TokenRequest();
            request.operation = "GetIdentity";
            // Without an auth token the type stays null, and Gson leaves null fields out of the
            // JSON.
            request.tokenType = useAuthToken ? "AuthToken" : null;
            send(request, false, timeoutMs);
        }

        @Override
        public void invalidateToken(boolean deleteAll, long timeoutMs) {
            InvalidateTokenRequest request = new InvalidateTokenRequest();
            request.operation = "InvalidateToken";
            // False is sent as null, so the field is left out rather than sent as false.
            request.deleteAll = deleteAll ? Boolean.TRUE : null;
            send(request, true, timeoutMs);
        }

        synchronized void send(LoginEngineServiceRequest request, boolean invalidate, long timeoutMs) {
            request.version = 1;
            // A null or negative id, such as -1, is sent as no id; 2 stays 2.
            request.subscriptionId = (subscriptionId != null && subscriptionId >= 0) ? subscriptionId : null;
            request.callingPackageName = context.getPackageName();
            final String json = new Gson().toJson(request);
            final IResponseCallback.Stub answer = new IResponseCallback.Stub() {
                @Override
                public void onResponse(String response) {
                    // Runs on a binder thread; the response is parsed only if this path ended the
                    // request, so an answer arriving after the timeout is dropped.
                    if (end()) {
                        deliver(response, invalidate);
                    }
                }
            };
            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        // A dead binder or a runtime error in the call reports REMOTE, unless
                        // another path has already ended the request.
                        ILoginEngineService.Stub.asInterface(service).request(json, answer);
                    } catch (RemoteException | RuntimeException e) {
                        if (end()) {
                            callback.onError(EngineErrors.REMOTE, "login engine request failed: " + e.getMessage());
                        }
                    }
                }

                // If the service dies before answering, nothing happens here; the timeout ends the
                // request.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // Set before the timeout is armed and the bind starts, so end() from any of those
            // paths finds an active request.
            connection = conn;
            // With timeoutMs 5000 and no answer, end() returns true on the timer thread after 5 s
            // and onTimeout fires; an answer at 6 s then finds connection null.
            timeout = timer.schedule(() -> {
                if (end()) {
                    callback.onTimeout();
                }
            }, timeoutMs, TimeUnit.MILLISECONDS);
            // A failed bind still goes through end(), which unbinds (ignoring the not-registered
            // exception), cancels the timeout and reports NOT_BOUND.
            if (!context.bindService(new Intent().setComponent(component), conn, Context.BIND_AUTO_CREATE)) {
                if (end()) {
                    callback.onError(EngineErrors.NOT_BOUND, "login engine service not found: " + component);
                }
            }
        }

        /** Ends the active request; true for the one caller that ended it. */
        synchronized boolean end() {
            // Already ended: a later answer, timeout or cancel gets false and must not call back.
            if (connection == null) {
                return false;
            }
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // was not bound
            }
            connection = null;
            if (timeout != null) {
                // cancel(false) does not interrupt a timeout already running; that task's own
                // end() then returns false.
                timeout.cancel(false);
            }
            return true;
        }

        /**
         * Runs outside the lock, on the thread that got the answer.
         */
        void deliver(String response, boolean invalidate) {
            IdentityResponse resp;
            try {
                resp = new Gson().fromJson(response, IdentityResponse.class);
            } catch (RuntimeException e) {
                callback.onError(EngineErrors.BAD_RESPONSE, "malformed login engine response");
                return;
            }
            // A missing reply or any non-zero resultCode goes to onError, passing on the engine's
            // code and message.
            if (resp == null || resp.resultCode != 0) {
                callback.onError(resp == null ? EngineErrors.BAD_RESPONSE : resp.resultCode, resp == null ? "empty response" : resp.message);
            } else if (invalidate) {
                callback.onInvalidateSuccess();
            } else {
                IdentityResult result = new IdentityResult();
                result.token = resp.token;
                result.imei = resp.imei;
                result.imsi = resp.imsi;
                result.mdn = resp.mdn;
                result.signature = new IdentityResult.Signature();
                result.signature.signatureData = resp.signatureData;
                result.signature.create = resp.signatureCreate;
                result.signature.expire = resp.signatureExpire;
                result.signature.tid = resp.signatureTid;
                // A reply without a subscription id reports -1.
                callback.onIdentitySuccess(result, resp.subscriptionId == null ? -1 : resp.subscriptionId);
            }
        }
    }

    /** Error codes of the client itself (the engine's own codes are 5000 and up). */
    static class EngineErrors {
        static final int REMOTE = 1;
        static final int NOT_BOUND = 3;
        static final int BAD_RESPONSE = 4;
    }
}
