package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceResponse;
import com.pelvatix.mips.eap.api.EapEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * One login-engine request of a bound caller (LoginEngineService): it checks the caller and the
 * feature state, runs the operation on its own thread and answers exactly once through the
 * caller's callback. Operations that wait for the user (PermissionsActivity) are resumed or
 * failed through reportGranted / reportDenied.
 */
public abstract class BaseEngineService {

    /** Operations started and not yet answered; shutdownAll answers them with an error. */
    public static final List<BaseEngineService> active = new ArrayList<>();
    /** Operations waiting for the user's permission answer. */
    public static final List<BaseEngineService> awaitingPermission = new ArrayList<>();

    public static long requestCounter = 0;

    public final Context context;
    public final LoginEngineServiceRequest request;
    public final IResponseCallback callback;
    public final String[] callingPackages;
    public final Handler handler;
    /** The calling package that the request runs for. */
    public final String caller;
    public final String packageName;
    public final String requestId;
    public final String logTag;
    /** The SIM and login state of the request; set by LoginEngineOperation before its SPC steps. */
    public EapEngine dataStore;
    public boolean responded = false;

    public BaseEngineService(Context context, LoginEngineServiceRequest request, IResponseCallback callback, String[] callingPackages, Looper looper) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.request = request;
        this.callback = callback;
        this.callingPackages = callingPackages;
        this.handler = new Handler(looper);
        this.caller = resolveCaller(request, callingPackages);
        this.packageName = caller;
        synchronized (BaseEngineService.class) {
            this.requestId = String.valueOf(++requestCounter);
        }
        this.logTag = request.operation + "-" + requestId;
    }

    /**
     * The package named in the request counts only when the binder's uid owns it; otherwise the
     * uid's first package.
     */
    public static String resolveCaller(LoginEngineServiceRequest request, String[] callingPackages) {
        if (callingPackages == null || callingPackages.length == 0) {
            return null;
        }
        if (request.callingPackageName != null && ByteUtils.containsString(callingPackages, request.callingPackageName)) {
            return request.callingPackageName;
        }
        return callingPackages[0];
    }

    // ---- what an operation defines

    public abstract Config.EntryPoint getEntryPoint();

    public abstract FeatureFlags.FeatureKey getFeatureKey();

    /** The response of this operation's type carrying an error. */
    public LoginEngineServiceResponse createErrorResponse(int resultCode, String message) {
        LoginEngineServiceResponse response = new LoginEngineServiceResponse();
        response.resultCode = resultCode;
        response.message = message;
        return response;
    }

    public String getTaskName() {
        return request.operation;
    }

    public boolean isSupported() {
        return true;
    }

    /** Whether the operation works on a SIM subscription (the request's or the default one). */
    public boolean requiresSubscription() {
        return true;
    }

    public boolean validate() {
        if (ByteUtils.isNullOrEmpty(caller)) {
            reportError(ErrorResult.ErrorType.caller_identity, "no calling package", null);
            return false;
        }
        if (!PackageAllowlist.isPackageAllowed(context, caller, getEntryPoint())) {
            reportError(ErrorResult.ErrorType.caller_permissions, "calling package '" + caller + "' not allowed", null);
            return false;
        }
        if (!PackageAllowlist.hasIdentityPermission(context, caller, getEntryPoint())) {
            reportError(ErrorResult.ErrorType.caller_permissions, "calling package '" + caller + "' lacks phone permissions", null);
            return false;
        }
        FeatureFlags.FeatureState state = FeatureFlags.getInstance().getFeatureState(context, getFeatureKey());
        if (state == FeatureFlags.FeatureState.DisabledByUser) {
            reportError(ErrorResult.ErrorType.disbled_by_user, getFeatureKey() + " disabled by user", null);
            return false;
        }
        if (state == FeatureFlags.FeatureState.DisabledByApp) {
            reportError(ErrorResult.ErrorType.disable_by_app, getFeatureKey() + " disabled by app", null);
            return false;
        }
        if (!isSupported()) {
            reportError(ErrorResult.ErrorType.unsupported_query, "operation not supported", null);
            return false;
        }
        return true;
    }

    /** The operation's work; it answers through sendResponse. */
    public void execute() {
        handleRequest();
    }

    public void handleRequest() {
        performOperation();
    }

    public void performOperation() {
        reportError(ErrorResult.ErrorType.unsupported_query, "operation '" + request.operation + "' has no handler", null);
    }

    private SimProperties simProperties;

    /** The SIM of the request's subscription (the default one when it names none). */
    public final SimProperties getSimProperties() {
        if (dataStore != null && dataStore.getSimProperties() != null) {
            return dataStore.getSimProperties();
        }
        if (simProperties == null) {
            simProperties = SimProperties.load(context, SimProperties.slotOf(context, request.subscriptionId), false);
        }
        return simProperties;
    }

    // ---- running

    public final void run() {
        synchronized (active) {
            active.add(this);
        }
        try {
            Log2.debug("", "[" + logTag + "] run - caller '" + caller + "'");
            if (validate()) {
                execute();
            }
        } catch (SecurityException e) {
            reportError(ErrorResult.ErrorType.security_exception, "security exception: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            Log2.error("", "[" + logTag + "] run - " + e, e);
            reportError(ErrorResult.ErrorType.runtime_exception, "runtime exception: " + e.getMessage(), e);
        } finally {
            synchronized (active) {
                active.remove(this);
            }
        }
    }

    public final LoginEngineServiceResponse createError(ErrorResult.ErrorType type, String message) {
        return createErrorResponse(type.getCode(), message);
    }

    public final void reportError(ErrorResult.ErrorType type, String message, Throwable cause) {
        Log2.warn("", "[" + logTag + "] " + type + ": " + message);
        sendResponse(createError(type, message));
    }

    /** Answers the caller once; later answers are dropped. */
    public final void sendResponse(LoginEngineServiceResponse response) {
        synchronized (this) {
            if (responded) {
                return;
            }
            responded = true;
        }
        if (response == null) {
            response = createError(ErrorResult.ErrorType.service_error, "no response");
        }
        sendResponse(callback, response);
    }

    public static void sendResponse(IResponseCallback callback, LoginEngineServiceResponse response) {
        try {
            callback.onResponse(JsonCodec.getInstance().serialize(response));
        } catch (RemoteException | RuntimeException e) {
            Log2.error("", "sendResponse - callback failed: " + e);
        }
    }

    // ---- permission hand-off with PermissionsActivity

    /** Blocks the operation's thread until the user answered; true when granted. */
    public final boolean awaitPermission(long timeoutMs) {
        synchronized (awaitingPermission) {
            awaitingPermission.add(this);
            long end = System.currentTimeMillis() + timeoutMs;
            while (awaitingPermission.contains(this) && permissionGranted == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    awaitingPermission.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            awaitingPermission.remove(this);
            return Boolean.TRUE.equals(permissionGranted);
        }
    }

    public Boolean permissionGranted = null;

    public static void reportGranted() {
        answerPermission(true);
    }

    public static void reportDenied() {
        answerPermission(false);
    }

    private static void answerPermission(boolean granted) {
        synchronized (awaitingPermission) {
            for (BaseEngineService operation : awaitingPermission) {
                operation.permissionGranted = granted;
            }
            awaitingPermission.clear();
            awaitingPermission.notifyAll();
        }
    }

    /** Answers every operation still running with an error (the service is going away). */
    public static void shutdownAll() {
        List<BaseEngineService> pending;
        synchronized (active) {
            pending = new ArrayList<>(active);
        }
        answerPermission(false);
        for (BaseEngineService operation : pending) {
            operation.reportError(ErrorResult.ErrorType.dead_system, "service shutting down", null);
        }
    }
}
