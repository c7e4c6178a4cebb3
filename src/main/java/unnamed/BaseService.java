/*
 * Runs one request operation at a time on top of RequestHandler. startOperation records a callback
 * as pending, stamps the start time and schedules a poll after at most 2000 ms. onScheduled then
 * builds the request and sends it with the time still left, or cancels and reports a timeout once
 * that time is used up. Callbacks made by createCallback clear pending and the schedule before
 * forwarding results to the abstract hooks. The pending field doubles as the busy flag, so
 * starting while busy is rejected with a 401 error.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService extends RequestHandler {
    /**
     * Passed to buildRequest on every scheduled send; setClientId affects only later sends.
     */
    public Integer clientId;
    /**
     * When true, callbacks from createCallback drop every 401 error without any further action.
     */
    public boolean skipUnauthorized = false;

    /**
     * Both timing fields use -1 for unset, which makes remainingTime return -1.
     */
    public long timeoutMs = -1L;
    public long startTimeMs = -1L;

    /**
     * The callback of the running operation; it is cleared on success, timeout, non-401 error,
     * cancel and request failure.
     */
    public RequestCallback pending = null;

    public BaseService(final Context context, final Integer clientId, final Looper looper) {
        super(context, looper);
        this.clientId = clientId;
    }

    public static boolean shouldSkipUnauthorized(BaseService instance) {
        return instance.skipUnauthorized;
    }

    public static void setPending(BaseService instance, RequestCallback data) {
        instance.pending = data;
    }

    public static void reportActiveOperation(final RequestCallback callback, final RequestCallback other) {
        // Always uses 401, so with skipUnauthorized set a rejected start is silent for callbacks
        // made by createCallback.
        callback.onError(401, "active operation detected (" + other.getRequestTag() + ")", null);
    }

    public abstract void onError(int statusCode, String message, Throwable throwable);

    public RequestCallback createCallback(String tag) {
        return new RequestCallback(this, tag) {
            @Override
            public void onError(int statusCode, String message, Throwable throwable) {
                // A 401 leaves pending and the schedule in place, so the operation stays active;
                // any other code ends it before the hook runs.
                if (statusCode == 401 && shouldSkipUnauthorized(BaseService.this)) {
                    return;
                }
                if (statusCode != 401) {
                    BaseService.this.cancelSchedule();
                    BaseService.setPending(BaseService.this, null);
                }
                BaseService.this.onError(statusCode, message, throwable);
            }

            @Override
            public void onSuccess(JSONObject data) {
                BaseService.setPending(BaseService.this, null);
                BaseService.this.cancelSchedule();
                BaseService.this.onSuccess(this.getRequestTag(), data);
            }

            @Override
            public void onTimedOut() {
                BaseService.this.cancelSchedule();
                BaseService.setPending(BaseService.this, null);
                BaseService.this.onTimeout();
            }
        };
    }

    /**
     * Example: timeout 10000 started at 5000 and read at 8000 gives 7000; read at 16000 gives
     * -1000, which onScheduled treats as expired. A clock reading earlier than the start gives -1.
     */
    public final long remainingTime() {
        if (this.startTimeMs >= 0L && this.timeoutMs >= 0L) {
            long now = SystemClock.elapsedRealtime();
            return now < this.startTimeMs ? -1L : this.timeoutMs - (now - this.startTimeMs);
        } else {
            return -1L;
        }
    }

    public abstract void onSuccess(String tag, JSONObject data);

    public abstract void onTimeout();

    public final void deliverError(int errorCode, String errorMessage) {
        this.onError(errorCode, errorMessage, (Throwable)null);
    }

    /**
     * Pending is cleared before onCancelled runs, so the callback already sees the service as
     * idle.
     */
    public synchronized void cancel() {
        this.cancelRequest();
        RequestCallback old = this.pending;
        this.pending = null;
        if (old != null) {
            old.onCancelled();
        }

        this.cancelSchedule();
    }

    /**
     * The rejection is posted rather than called inline, so it runs after this synchronized method
     * returns. The first send waits min(timeout, 2000): 500 waits 500 ms, while 30000 waits 2000
     * ms.
     */
    public synchronized void startOperation(long timeoutMs, RequestCallback callback) {
        RequestCallback active = this.pending;
        if (active != null) {
            handler.post(() -> reportActiveOperation(callback, active));
            return;
        }

        this.pending = callback;
        this.timeoutMs = timeoutMs;
        this.startTimeMs = SystemClock.elapsedRealtime();
        callback.onStarted();
        long pollTime = Math.min(timeoutMs, 2000L);
        this.scheduleRequest(pollTime);
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public boolean isBusy() {
        return this.pending != null;
    }

    /**
     * With no pending callback the schedule is simply torn down. On expiry, cancel gives the
     * callback onCancelled and the service's own onTimeout is posted. A JSON build error is
     * rethrown unchecked.
     */
    @Override
    public void onScheduled() {
        RequestCallback callback = this.pending;
        if (callback == null) {
            this.cancel();
        } else {
            long remaining = this.remainingTime();
            if (remaining < 0L) {
                this.cancel();
                handler.post(this::onTimeout);
            } else {
                try {
                    JSONObject request = buildRequest(callback.getRequestTag(), this.clientId);
                    this.sendRequest(request, remaining, callback);
                } catch (JSONException ex) {
                    throw new IllegalArgumentException("error serializing request to JSON", ex);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String errorMessage) {
        // Failure skips the callback and goes straight to the abstract onError through
        // deliverError on the handler.
        this.pending = null;
        handler.post(() -> BaseService.this.deliverError(errorCode, errorMessage));
    }
}
