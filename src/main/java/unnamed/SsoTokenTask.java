package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelvatix.loginenginesvc.ILoginEngineService;
import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.LoginEngineService;
import com.pelvatix.loginenginesvc.data.TokenRequest;
import com.pelvatix.loginenginesvc.data.TokenResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the SSO token from the login engine ({@link LoginEngineService}): binds to it, sends a
 * "GetToken" request and reports the answer once, either to the listener on the main thread
 * (start) or as the return value (fetchToken). A task fetches one token; a new one is made for a
 * retry.
 */
public class SsoTokenTask {

    public enum SsoStatus {
        success,
        timeout,
        error
    }

    public interface Listener {
        void onTokenResult(Result result);

        void onErrorResult(SsoStatus status, Throwable error);
    }

    /** What the listener gets on success. */
    public static class Result {
        public final String token;

        public Result(String token) {
            this.token = token;
        }
    }

    public static class Token {
        public final String value;

        public Token(String value) {
            this.value = value;
        }
    }

    /** What fetchToken returns: the status, the token on success, the error otherwise. */
    public static class SsoTokenResult {
        private final SsoStatus status;
        private final Token token;
        private final Throwable error;

        public SsoTokenResult(SsoStatus status, Token token, Throwable error) {
            this.status = status;
            this.token = token;
            this.error = error;
        }

        public SsoStatus getStatus() {
            return status;
        }

        public Token getToken() {
            return token;
        }

        public Throwable getError() {
            return error;
        }
    }

    /** The login engine's protocol version and its result code for success. */
    private static final int REQUEST_VERSION = 1;
    private static final int RESULT_OK = 0;

    private final Context context;
    private final Listener listener;
    private final String tokenType;
    private final Integer subscriptionId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch done = new CountDownLatch(1);
    private int timeoutMs = 30000;

    private ServiceConnection connection;
    private ILoginEngineService service;
    private boolean started;
    private boolean requestSent;
    private SsoTokenResult result;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(SsoStatus.timeout, null, new IllegalStateException("no token from the login engine within " + timeoutMs + " ms"));
        }
    };

    public SsoTokenTask(Context context, Listener listener) {
        this(context, listener, null, null);
    }

    /**
     * @param tokenType the login engine's token type ("app-token" or "auth-token"); null asks for
     *                  its default, the app token
     * @param subscriptionId the SIM subscription to fetch the token for; null for the default one
     */
    public SsoTokenTask(Context context, Listener listener, String tokenType, Integer subscriptionId) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.tokenType = tokenType;
        this.subscriptionId = subscriptionId;
    }

    /** How long start and fetchToken wait for the token before reporting a timeout. */
    public synchronized void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** Binds to the login engine; start does this itself when it has not been done. */
    public synchronized void initialize() {
        if (connection != null || result != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                onConnected(ILoginEngineService.Stub.asInterface(binder));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                finish(SsoStatus.error, null, new IllegalStateException("login engine disconnected"));
            }

            @Override
            public void onNullBinding(ComponentName name) {
                finish(SsoStatus.error, null, new IllegalStateException("login engine gave no binder"));
            }
        };
        boolean bound;
        try {
            bound = context.bindService(new Intent(context, LoginEngineService.class), connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            finish(SsoStatus.error, null, e);
            return;
        }
        if (!bound) {
            finish(SsoStatus.error, null, new IllegalStateException("login engine service not available"));
        }
    }

    /** Asks for the token; the listener hears the outcome on the main thread. */
    public synchronized void start() {
        if (started || result != null) {
            return;
        }
        started = true;
        mainHandler.postDelayed(timeoutTask, timeoutMs);
        initialize();
        if (service != null) {
            sendRequest();
        }
    }

    /**
     * Asks for the token and waits for it. Blocks up to the timeout, so it is called off the main
     * thread (the binding is answered there).
     */
    public SsoTokenResult fetchToken() {
        int waitMs;
        synchronized (this) {
            waitMs = timeoutMs;
        }
        start();
        try {
            if (!done.await(waitMs, TimeUnit.MILLISECONDS)) {
                timeoutTask.run();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            finish(SsoStatus.error, null, e);
        }
        synchronized (this) {
            return result;
        }
    }

    private synchronized void onConnected(ILoginEngineService engine) {
        if (engine == null) {
            finish(SsoStatus.error, null, new IllegalStateException("login engine gave no binder"));
            return;
        }
        service = engine;
        if (started) {
            sendRequest();
        }
    }

    private synchronized void sendRequest() {
        if (requestSent || result != null) {
            return;
        }
        requestSent = true;
        TokenRequest request = new TokenRequest();
        request.version = REQUEST_VERSION;
        request.operation = "GetToken";
        request.tokenType = tokenType;
        request.subscriptionId = subscriptionId;
        try {
            service.request(new Gson().toJson(request), new IResponseCallback.Stub() {
                @Override
                public void onResponse(String response) {
                    onEngineResponse(response);
                }
            });
        } catch (RemoteException | RuntimeException e) {
            finish(SsoStatus.error, null, e);
        }
    }

    private void onEngineResponse(String json) {
        TokenResponse response;
        try {
            response = new Gson().fromJson(json, TokenResponse.class);
        } catch (JsonParseException e) {
            finish(SsoStatus.error, null, e);
            return;
        }
        if (response == null) {
            finish(SsoStatus.error, null, new IllegalStateException("empty answer from the login engine"));
        } else if (response.resultCode != RESULT_OK || response.token == null) {
            finish(SsoStatus.error, null, new IllegalStateException(
                    "login engine result " + response.resultCode + ": " + response.message));
        } else {
            finish(SsoStatus.success, response.token, null);
        }
    }

    /** Records the first outcome, unbinds, and tells the listener; later outcomes are dropped. */
    private void finish(final SsoStatus status, final String token, final Throwable error) {
        synchronized (this) {
            if (result != null) {
                return;
            }
            result = new SsoTokenResult(status, token == null ? null : new Token(token), error);
            mainHandler.removeCallbacks(timeoutTask);
            if (connection != null) {
                try {
                    context.unbindService(connection);
                } catch (IllegalArgumentException e) {
                    // not bound (bindService failed)
                }
            }
            service = null;
        }
        done.countDown();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == SsoStatus.success) {
                        listener.onTokenResult(new Result(token));
                    } else {
                        listener.onErrorResult(status, error);
                    }
                }
            });
        }
    }
}
