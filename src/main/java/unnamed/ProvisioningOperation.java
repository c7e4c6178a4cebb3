/*
 * Handles one eUICC provisioning request from a client: it parses the request JSON, makes sure the
 * phone permission is available, checks the caller, the feature state and the request parameters,
 * then hands a WorkItem to the operation queue. The work item calls back into the operation to
 * start the SPC query on a Handler bound to the given Looper. The reply message is mapped to a
 * response and sent to the client callback on a new thread, but only while the work item is still
 * active. Each failing step reports an ErrorResponse through the same callback and stops the chain
 * by returning early. The steps share the request, subscription, spcRequest, handler and workItem
 * fields, so each must be set before a later step reads it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.symelio.entitlement.IResponseCallback;
import com.symelio.entitlement.data.ErrorResponse;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums;
import com.symelio.entitlement.data.EuiccProvisioningServiceRequest;
import com.symelio.entitlement.data.EuiccProvisioningServiceResponse;
import com.pelvatix.eps.api.EuiccSerializer;
import com.pelvatix.eps.ui.EpsPermissionsActivity;
import com.pelvatix.eps.util.EpsLog;
import com.pelvatix.mips.eap.api.SpcQuery;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

public class ProvisioningOperation extends EpsOperation {
    /**
     * Shared by all operations; parses every incoming request and serializes every response sent
     * back through the callback.
     */
    public static final EuiccSerializer serializer = new EuiccSerializer();
    /**
     * Stays null until parseRequest succeeds; the WorkItem constructor, the validator and the SPC
     * query all read it afterwards.
     */
    public EuiccProvisioningServiceRequest request;
    public final String requestJson;
    /**
     * Never null after construction: a null argument becomes an empty array, which
     * checkCallerPermissions treats as an unidentified caller.
     */
    public final String[] callingPackages;
    public final Context context;
    public final IResponseCallback callback;
    public final Looper looper;

    /**
     * Set by runOperation from the validator's matched SIM; performSpcQuery reads subscriptionId
     * and slotIndex from it, so it must be non-null before the work item runs the query.
     */
    public DeviceIdentities.SimIdentity subscription;
    public final SpcQuery spcQuery;
    /**
     * Built in performSpcQuery and passed to the response mapper together with the result, so the
     * mapper sees the request that produced that result.
     */
    public SpcRequest spcRequest;

    /**
     * Static counter shared across all instances: each constructor takes the current value, then
     * increments it, so the first operation gets 0 and the next gets 1. The id tags log lines,
     * thread names and work ids.
     */
    public static long idCounter = 0;
    public final long operationId;

    public Handler handler;

    /**
     * Set to true only by startOperationThread, when runOperation is rerun after a permission
     * prompt; it switches caller checking to the retrying variant.
     */
    public boolean usesRuntimePermissions = false;
    /**
     * Created either while waiting for the phone permission prompt or in runOperation; the same
     * item is reused for the operation queue, so its workId stays the same.
     */
    public WorkItem workItem;

    public ProvisioningOperation(Context context, String[] callingPackages, String requestJson, IResponseCallback callback, Looper looper) {
        this.callingPackages = callingPackages == null ? new String[0] : callingPackages;
        this.context = context;
        this.requestJson = requestJson;
        this.callback = callback;
        this.looper = looper;
        this.operationId = idCounter++;
        this.spcQuery = new SpcQuery();
    }

    /**
     * Each stage sends its own error response before returning false, so an early return needs no
     * further reply. When a permission prompt was queued, this method ends without a response, and
     * the queued WorkItem later resumes or rejects the operation through startThread or
     * rejectPermissions.
     */
    @Override
    public void execute() {
        EpsLog.debugVerbose("", "[" + this.operationId + "] request JSON: " + this.requestJson);

        if(!parseRequest()) {
            return; // abort!
        }

        EpsLog.debugTrace("", "[" + this.operationId + "] startRequestProcessing - processing operation: " + this.request.operation);

        if(! ensurePhonePermissions()) {
            return;     // abort!
        }

        runOperation();
    }

    /**
     * Maps each serializer exception to a result status: an illegal operation gives
     * INVALID_OPERATION, a bad parameter value gives INVALID_PARAMETER, and any other request data
     * error gives GENERAL_ERROR. The two specific exceptions are subtypes of RequestDataException,
     * so they must be caught before it.
     */
    public final boolean parseRequest() {
        try {
            this.request = serializer.parseRequest(requestJson);
            return true;
        } catch (EuiccSerializer.IllegalOperationException e) {
            invokeCallback(buildMalformedResponse(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_OPERATION,
                    e));
            return false;
        } catch (EuiccSerializer.ParamValueException pve) {
            invokeCallback(buildMalformedResponse(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                    pve));
            return false;
        } catch (EuiccSerializer.RequestDataException jsonException) {
            invokeCallback(buildMalformedResponse(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR,
                    jsonException));
            return false;
        }
    }

    /**
     * Every parse failure uses the malformed_request error type; only the result status differs.
     */
    public final ErrorResponse buildMalformedResponse(EuiccProvisioningServiceEnums.ResultStatus resultStatus, EuiccSerializer.RequestDataException exc) {
        return buildErrorResponse(resultStatus, ErrorResult.ErrorType.malformed_request, exc.getMessage(), exc);
    }

    /**
     * Only resultCode is filled in and message is left null, so the descriptive text never reaches
     * the client.
     */
    public final ErrorResponse buildErrorResponse(EuiccProvisioningServiceEnums.ResultStatus resultStatus, ErrorResult.ErrorType errorCode, String message, Throwable exc) {
        ErrorResponse r = new ErrorResponse();
        r.resultCode = resultStatus;
        r.message = null;   // the message is not returned to the caller
        logErrorResponse(r, errorCode, message, exc);
        return r;
    }

    /**
     * Has three outcomes. It returns true only when access is allowed and no permission is
     * required. When access is not allowed, it sends a system_permission error and returns false.
     * Otherwise it needs the service's own runtime permissions, then queues the work item and
     * shows the prompt.
     */
    public final boolean ensurePhonePermissions() {
        PhonePermissions.PermissionResult perm = PhonePermissions.getRequiredPermissions(context, -1);
        if(perm.allowed && perm.noPermissionsRequired) {
            return true; // already have permissions
        }
        if(! perm.allowed) {
            // missing phone permission/privileges (cannot prompt for this)
            invokeCallback(buildErrorResponse(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, ErrorResult.ErrorType.system_permission,
                    "missing phone permission/privileges", null));
            return false;
        }
        // phone permission is not granted yet; we need to prompt:

        if(! DeviceManager.getInstance().hasRuntimePermissions()) {
            // runtime permission missing; abort:
            invokeCallback(buildErrorResponse(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, ErrorResult.ErrorType.permissions,
                    "missing runtime permission", null));
            return false;
        }

        // queue the operation until the phone permission has been granted:
        workItem = new WorkItem(this);
        if(!PermissionWorkQueue.getInstance().enqueue(workItem)) {
            rejectQueueFull();
            return false;
        }

        // show the permission prompt
        EpsPermissionsActivity.startPermissionsActivity(context, -1);
        // False here means "not yet" rather than failure: no response has been sent, and the
        // queued item carries the operation on after the prompt.
        return false;
    }

    public final void rejectQueueFull() {
        invokeCallback(buildErrorResponse(
                EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, ErrorResult.ErrorType.enqueue_failure,
                "request queue full", null));
    }

    /**
     * Runs either directly from execute or on a new thread from startOperationThread after a
     * prompt. The order is caller check, feature check, validation, subscription match, then
     * queueing.
     */
    public final void runOperation() {
        // first- verify caller permissions:
        if(! checkCallerPermissions()) {
            return; // !!!!abort!!!!
        }

        // next, check if feature is enabled:
        if(! checkFeatureEnabled()) {
            return;
        }

        // next- validate request parameters:
        DeviceIdentities di = DeviceManager.getInstance().getDeviceIdentities(context);

        RequestValidator validator = new RequestValidator(request, di, DeviceInfo2.getInstance());
        // When validation fails, the validator's own response is used if it supplies one;
        // otherwise a GENERAL_ERROR response with a set message is built here. Either way, the
        // validator's error code is logged.
        if(! validator.validate()) {
            ErrorResponse response = validator.getErrorResponse();
            if(response == null) {
                // the validator supplied no error response; build a generic one
                ErrorResponse errResponse = new ErrorResponse();
                errResponse.resultCode = EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR;
                String message = "validation failure (w/ null result)";
                errResponse.message = message;
                response = errResponse;
                logErrorResponse(errResponse, validator.getErrorCode(), message, null);
            } else {
                logErrorResponse(response, validator.getErrorCode(), response.message, null);
            }

            invokeCallback(response);
            return;     // !!!abort!!!
        }

        // validation passed; next- ensure that a suitable subscription was found:
        subscription = validator.getMatchedSim();
        // Validation can pass without a matched SIM; that case is reported as identity_err instead
        // of being queued.
        if(subscription == null) {
            String message = "unable to resolve SIM profile";

            invokeCallback(buildErrorResponse(EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, ErrorResult.ErrorType.identity_err, message, null));
            return;     // !!!abort!!!
        }

        // ensure that a work item exists:
        if(workItem == null) {      // though, possibly it was used for phone permissions prompt
            workItem = new WorkItem(this);
        }

        // attempt to enqueue work:
        if(!OperationQueue.getInstance().offerAndRun(workItem)) {
            rejectQueueFull();
        }
    }

    /**
     * Checks three things in order: the caller was resolved, it holds the required Android
     * permissions, and it is allowed. Each failure maps to its own error type (caller_identity,
     * caller_permissions, access_denied), and all of them use GENERAL_ERROR as the result status.
     */
    public final boolean checkCallerPermissions() {
        String errorDesc;
        ErrorResult.ErrorType errCode;

        // callingPackages is empty if the calling package could not be resolved:
        if(this.callingPackages.length == 0) {
            // error; permission denied
            errCode = ErrorResult.ErrorType.caller_identity;
            errorDesc = "unable to identify calling package";
        } else if(!CallingPackageChecker.hasRequiredRuntimePermissions(context, this.callingPackages)) {
            errCode = ErrorResult.ErrorType.caller_permissions;
            errorDesc = "calling app missing required android permissions";
        } else {
            // required permissions already granted; now verify that the caller is allowed:
            boolean isAllowed;
            if(this.usesRuntimePermissions) {
                isAllowed = CallingPackageChecker.isAllowedWithRetry(this.context, this.callingPackages);
            } else {
                isAllowed = CallingPackageChecker.isAllowed(this.context, this.callingPackages);
            }
            if (isAllowed) {
                return true;
            }
            // access was not granted:
            errCode = ErrorResult.ErrorType.access_denied;
            errorDesc = "calling app access denied";
        }
        // permission failure- respond with error:
        ErrorResponse response = buildErrorResponse(EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, errCode, errorDesc, null);
        invokeCallback(response);

        return false;
    }

    /**
     * Only DisabledByApp and DisabledByUser block the request; any other state passes. For
     * example, DisabledByUser yields disbled_by_user with the description "eps feature state is
     * DisabledByUser".
     */
    public final boolean checkFeatureEnabled() {
        String errorDesc;
        ErrorResult.ErrorType status;

        FeatureFlags ff = FeatureFlags.getInstance();
        FeatureFlags.FeatureState featureState = ff.getFeatureState(context, FeatureFlags.FeatureKey.EuiccProvSvc);
        switch (featureState) {
            case DisabledByApp:
                status = ErrorResult.ErrorType.disable_by_app;
                break;

            case DisabledByUser:
                status = ErrorResult.ErrorType.disbled_by_user;
                break;

            default:
                status = null;
                break;
        }

        if(status != null) {
            // the feature is disabled:
            errorDesc = "eps feature state is " + featureState;

            ErrorResponse response = buildErrorResponse(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, status, errorDesc,
                    null);
            invokeCallback(response);

            return false;
        }

        return true;        // allowed
    }

    /**
     * Marks the operation as resumed after a permission prompt, then reruns runOperation on a new
     * thread. Parsing and the phone-permission step are not repeated.
     */
    public final void startOperationThread() {
        this.usesRuntimePermissions = true;
        Runnable r = () -> runOperation();
        new Thread(r, "com.cybemex.eps.svc-op-" + this.operationId).start();
    }

    /**
     * Used when the service itself still lacks runtime permissions after the prompt; the error is
     * delivered on a background thread.
     */
    public final void rejectMissingServicePermissions() {
        // create error response:
        ErrorResponse response = buildErrorResponse(
                EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, ErrorResult.ErrorType.permissions,
                "services is missing required runtime permission(s)", null);
        deliverInBackground(response);
    }

    /**
     * Queue entry that links an operation to the work queues; its methods forward to the operation
     * through the static dispatch helpers. For operationId 3 the workId is "3_" followed by the
     * request's operation.
     */
    public static class WorkItem extends WorkQueue.WorkItem {
        public final ProvisioningOperation owner;
        public final String workId;

        public WorkItem(ProvisioningOperation owner) {
            this.owner = owner;
            this.workId = ProvisioningOperation.getOperationId(owner) + "_" + ProvisioningOperation.getRequest(owner).operation;
        }

        @Override
        public void onExpired() {
            // the work item timed out; report a timeout failure:
            ProvisioningOperation.dispatchTimeout(this.owner);
        }

        @Override
        public String describe() {
            return this.workId;
        }

        @Override
        public long getTimeoutMillis() {
            // 30 × 1000 = 30000 ms; once this passes, the queue can expire the item and onExpired
            // reports a timeout to the client.
            return 30 * 1000L;   // timeouts in 30 seconds
        }

        public void runQuery() {
            ProvisioningOperation.dispatchSpcQuery(this.owner);
        }

        public void startThread() {
            ProvisioningOperation.dispatchStartThread(this.owner);
        }

        public void rejectPermissions() {
            ProvisioningOperation.dispatchRejectPermissions(this.owner);
        }
    }

    /**
     * These static accessors and dispatchers give WorkItem and the Handler callback access to the
     * operation's members.
     */
    public static EuiccProvisioningServiceRequest getRequest(ProvisioningOperation op) {
        return op.request;
    }

    public static long getOperationId(ProvisioningOperation op) {
        return op.operationId;
    }

    public static void dispatchStartThread(ProvisioningOperation op) {
        op.startOperationThread();
    }

    public static void dispatchRejectPermissions(ProvisioningOperation op) {
        op.rejectMissingServicePermissions();
    }

    public static void dispatchSpcQuery(ProvisioningOperation op) {
        op.performSpcQuery();
    }

    public static boolean dispatchSpcMessage(ProvisioningOperation op, Message msg) {
        return op.handleSpcCallback(msg);
    }

    public static void dispatchTimeout(ProvisioningOperation op) {
        op.reportTimeout();
    }

    /**
     * Sends a timeout error; it goes through the same background delivery as a normal reply.
     */
    public final void reportTimeout() {
        // create error response:
        ErrorResponse response = buildErrorResponse(
                EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, ErrorResult.ErrorType.timeout,
                "timeout waiting for server response", null);
        deliverInBackground(response);

    }

    /**
     * Builds the response before checking the queue. It is delivered only if addAndRun reports the
     * work item as still active; otherwise it is dropped and only a warning is logged. Always
     * returns true, so the Handler treats the message as handled.
     */
    public final boolean handleSpcCallback(Message msg) {
        // process the SPC message into the SPC result:
        SpcResult spcResult = this.spcQuery.processCallbackMessage(msg);

        // convert the SPC result into our result response:
        EuiccProvisioningServiceResponse response = SpcResponseMapper.getInstance().
                buildResponse(request, subscription, ServiceNameValidator.validate(context),
                        spcRequest, spcResult);

        // if work item is not in the list of active work items, then it was timed out or unbound;
        // in this case, we don't perform the callback...
        if(OperationQueue.getInstance().addAndRun(workItem)) {
            // the current work item is still in the list of work items, so this means we are still in progress;
            // notify the client:
            deliverInBackground(response);
        } else {
            EpsLog.debugWarning("", "[" + this.operationId + "] handleSpcCallback - work item not in active work item list. timed out or unbind? not performing callback.");
        }

        return true;
    }

    /**
     * Each response gets a new thread named after operationId, so the Handler's looper thread is
     * not held up by the client callback.
     */
    public final void deliverInBackground(EuiccProvisioningServiceResponse response) {
        // deliver the response to the client on a separate thread
        Runnable r = () -> deliverResponse(response);
        new Thread(r, "com.cybemex.eps.svc-callback-" + operationId).start();
    }

    public final void deliverResponse(EuiccProvisioningServiceResponse response) {
        invokeCallback(response);
    }

    /**
     * Serializes the response and calls onResponse. A RemoteException or RuntimeException, from
     * serialization or from the client, is logged and swallowed, so nothing propagates to the
     * thread making the call.
     */
    public final void invokeCallback(EuiccProvisioningServiceResponse response) {
        try {
            String json = serializer.serializeResponse(response);
            EpsLog.debugTrace("", "[" + operationId + "] making callback to " + callback + " with response: " + json);
            callback.onResponse(json);
            EpsLog.debugTrace("", "[" + operationId + "] done with callback for " + callback);
        } catch (RemoteException e) {
            EpsLog.debugErrorWithThrowable("", "[" + operationId + "] exception performing callingback to " + callback, e);
        } catch (RuntimeException e) {
            // runtime exceptions from the client callback are logged and not rethrown
            EpsLog.debugErrorWithThrowable("", "[" + operationId + "] exception performing callingback to " + callback, e);
        }
    }

    /**
     * Run from WorkItem.runQuery; it needs request and subscription to be set, and the reply
     * arrives as a Message on the handler.
     */
    public final void performSpcQuery() {
        EpsLog.debugInfo("", "[" + this.operationId + "] performSpcQuery - running SPC query (eap operation:" + this.request.operation + ", subscriptionId:" + this.subscription.subscriptionId + ")");

        // create an SpcRequest to send to SpcQuery
        spcRequest = SpcResponseMapper.getInstance().buildSpcRequest(request, subscription);

        // setup the handler and the SPC call:
        ensureHandler();
        this.spcQuery.startQuery(this.context, this.subscription.slotIndex, null, spcRequest, handler);
    }

    /**
     * Creates the handler once, on the looper passed to the constructor; every message it receives
     * goes to handleSpcCallback.
     */
    public final void ensureHandler() {
        if(handler != null) {
            return; // already exists
        }
        handler = new Handler(this.looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return dispatchSpcMessage(ProvisioningOperation.this, msg);
            }
        });
    }

    /**
     * Logs only the error type's code and the result value; the message and throwable parameters
     * are not used.
     */
    public final void logErrorResponse(ErrorResponse response, ErrorResult.ErrorType errorCode, String message, Throwable throwable) {
        EpsLog.logToService("Result Code: " + errorCode.getCode() + " -> " + response.resultCode.getValue());
    }
}
