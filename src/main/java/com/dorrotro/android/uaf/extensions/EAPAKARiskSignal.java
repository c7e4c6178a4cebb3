/*
 * Collects a SIM-based identity result during one extension-processing pass and returns it as an
 * extension payload. start() reads the caller's extension flags, checks the configuration to
 * decide whether to run, and fires an asynchronous identity query through the service client. The
 * client callback stores a result in clientResult and releases a single semaphore permit. finish()
 * waits for that permit up to a backstop timeout, converts the result to a reduced server form,
 * caches the full client form under the subscription id, and adds the server JSON back under the
 * same extension ID. start() must come before finish() on the same instance, because
 * awaitingResult, subscriptionId, timeoutMs and clientResult are shared across both calls and the
 * callbacks.
 */
package com.dorrotro.android.uaf.extensions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.dorrotro.android.client.extension.ExtensionConfigHelper;
import com.dorrotro.android.client.fidoagentapi.Extension;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import unnamed.Client;
import unnamed.ClientFactory;
import unnamed.ExtensionContainer;
import unnamed.IdentityResult;
import unnamed.KeyedStringCache;
import unnamed.NetworkChecker;

/**
 * Implements the two-phase extension processor contract: start() launches the query and finish()
 * waits for its result and publishes it.
 */
public class EAPAKARiskSignal implements IExtensionProcessor
{
    /**
     * The same key is used to read the caller's request flags and to write the response extension.
     */
    public static final String EXTENSION_ID = "com.pelvatix.eapaka";

    public final Client queryClient;

    public final NetworkChecker authorizationHelper;

    public final Context context;

    /**
     * Fair semaphore that starts at zero permits; a result handler releases one permit and
     * finish() waits for it, and releaseLock() drains before releasing so the count stays at zero
     * or one.
     */
    public final Semaphore lockSemaphore = new Semaphore(0, true);
    /**
     * -1 means no specific subscription was requested; processQuerySuccess checks the result's
     * subscription only when both sides are non-negative.
     */
    public Integer subscriptionId = -1;
    /**
     * Client query timeout for the current call, set in start() through getTimeoutMs; the backstop
     * wait in finish() is derived from it.
     */
    public long timeoutMs = -1;
    /**
     * Set in start() before the query is fired and cleared at the end of finish(); results that
     * arrive while it is false are logged and dropped.
     */
    public boolean awaitingResult = false;

    /**
     * Written by the success or error handler, or by a failed wait, and then taken and cleared by
     * finish().
     */
    public com.pelvatix.data.ClientExtData.EAPAKAClientData clientResult = null;

    /**
     * Callback handed to the client; each result path funnels into processQuerySuccess or
     * processQueryError, and a client timeout is reported as status 2.
     */
    public final Client.ClientCallback queryCallback = new Client.ClientCallback()
    {
        @Override
        public void onIdentitySuccess(IdentityResult result, int subId)
        {
            forwardQuerySuccess(EAPAKARiskSignal.this, result, subId);
        }

        @Override
        public void onInvalidateSuccess()
        {
            Logger.w(LOGGER_ID, "onInvalidateSuccess - not expecting invalidate operation..");
        }

        @Override
        public void onError(int errCode, String message)
        {
            Logger.w(LOGGER_ID, "onError result: " + errCode + " : " + message);
            forwardQueryError(EAPAKARiskSignal.this, errCode, message);
        }

        @Override
        public void onTimeout()
        {
            Logger.w(LOGGER_ID, "onTimeout result: timeout waiting for EAP response");
            forwardQueryError(EAPAKARiskSignal.this, StatusCode.TIMEOUT.getCode(), "timed out");
        }
    };

    public final Gson gson;

    /**
     * Keeps the application context rather than the caller's context, and builds the client with a
     * resolver that points at getServiceComponent.
     */
    public EAPAKARiskSignal(final Context context)
    {
        this.context = context.getApplicationContext();

        gson = new Gson();

        authorizationHelper = new NetworkChecker();

        // the client binds to the login engine service bundled in this application package
        final ClientFactory clientFactory = new ClientFactory();

        Logger.v(LOGGER_ID, "creating locally targeted service client sdk (MVS bundled)");
        clientFactory.setComponentResolver((c) -> getServiceComponent(c));
        queryClient = clientFactory.newDefaultClient(this.context, queryCallback);
    }

    /**
     * Builds the component from the stored application context's package name and a fixed service
     * class name.
     */
    public final ComponentName getServiceComponent(final Context c)
    {
        return new ComponentName(context.getPackageName(), "com.pelvatix.loginenginesvc.LoginEngineService");
    }

    public static void forwardQuerySuccess(EAPAKARiskSignal handler, IdentityResult result, int subscriptionId)
    {
        handler.processQuerySuccess(result, subscriptionId);
    }

    public static void forwardQueryError(EAPAKARiskSignal handler, int errCode, String message)
    {
        handler.processQueryError(errCode, message);
    }

    /**
     * Late results, subscription mismatches and incomplete results are all routed to
     * processQueryError. For example, a request for subscription 1 answered for subscription 2
     * yields status 7, while a request of -1 accepts any subscription. On success the handler
     * copies the identity fields and signature into a status-0 record and stores it, and only then
     * releases the permit, so finish() sees the stored value.
     */
    public final void processQuerySuccess(IdentityResult result, int subscriptionId)
    {
        Logger.d(LOGGER_ID, "processQuerySuccessResult()");

        if (!awaitingResult)
        {
            Logger.w(LOGGER_ID, "processQuerySuccessResult - not awaiting result. ignoring");
            return;
        }

        if ((this.subscriptionId != null) &&
                (this.subscriptionId >= 0) &&
                (subscriptionId >= 0) &&
                (this.subscriptionId != subscriptionId))
        {
            processQueryError(StatusCode.INTERNAL_ERROR.getCode(),
                    "result target subId (" + subscriptionId + ") does not match request (" + this.subscriptionId + ")");
            return;
        }

        if ((result == null) || (result.signature == null))
        {
            Logger.w(LOGGER_ID, "processQuerySuccessResult - success with null result or signature!");
            processQueryError(StatusCode.INTERNAL_ERROR.getCode(), "success but null result or signature");
            return;
        }

        final com.pelvatix.data.ClientExtData.EAPAKAClientData data = buildClientData(StatusCode.OK.getCode(), null);
        data.imei = result.imei;
        data.imsi = result.imsi;
        data.mdn = result.mdn;
        data.token = result.token;

        com.pelvatix.data.ClientExtData.EAPAKASignature sig = new com.pelvatix.data.ClientExtData.EAPAKASignature();
        sig.signatureData = result.signature.signatureData;
        sig.create = result.signature.create;
        sig.expire = result.signature.expire;
        sig.tid = result.signature.tid;

        data.signature = sig;
        clientResult = data;

        releaseLock();
    }

    /**
     * Stores an error record and wakes finish(); a status of 0 passed in is remapped to 7, so an
     * error record never carries the success code.
     */
    public final void processQueryError(int errCode, String message)
    {
        Logger.w(LOGGER_ID, "processQueryErrorResult. (errCode:" + errCode + "): " + message);

        if (!awaitingResult)
        {
            Logger.w(LOGGER_ID, "processQueryErrorResult - not awaiting result. ignoring");
            return;
        }

        if (errCode == StatusCode.OK.getCode())
        {
            Logger.w(LOGGER_ID, "processQueryErrorResult - error called with success code - assigning internal error");
            errCode = StatusCode.INTERNAL_ERROR.getCode();
        }

        this.clientResult = buildClientData(errCode, message);
        releaseLock();
    }

    /**
     * Base record for every outcome, always version 1; only the success path fills in the identity
     * fields afterwards.
     */
    public final com.pelvatix.data.ClientExtData.EAPAKAClientData buildClientData(int status, String message)
    {
        com.pelvatix.data.ClientExtData.EAPAKAClientData data = new com.pelvatix.data.ClientExtData.EAPAKAClientData();
        data.version = 1;
        data.status = status;
        data.message = message;
        return data;
    }

    /**
     * Reduces the client record to version, status, message, token and signature data. A null
     * token or a missing signature becomes an empty string, and the IMEI, IMSI and MDN are not
     * copied.
     */
    public final com.pelvatix.data.ServerExtData.EAPAKAServerData toServerData(com.pelvatix.data.ClientExtData.EAPAKAClientData clientData)
    {
        com.pelvatix.data.ServerExtData.EAPAKAServerData serverData = new com.pelvatix.data.ServerExtData.EAPAKAServerData();
        serverData.version = 1;
        serverData.status = clientData.status;
        serverData.message = clientData.message;
        serverData.token = (clientData.token == null) ? "" : clientData.token;

        serverData.signature = ((clientData.signature != null) && (clientData.signature.signatureData != null)) ?
                clientData.signature.signatureData :
                "";

        return serverData;
    }

    /**
     * Returns the JSON of the reduced server record. The complete client record, identity fields
     * included, is serialized separately and stored in the shared string cache under the current
     * subscriptionId, an entry that start() removed for this call.
     */
    public final String getData(com.pelvatix.data.ClientExtData.EAPAKAClientData eapakaData)
    {
        final com.pelvatix.data.ServerExtData.EAPAKAServerData data = toServerData(eapakaData);

        final String extensionData = gson.toJson(data);
        final String eapAkaJson = gson.toJson(eapakaData);

        // cache the full client result for this subscription
        KeyedStringCache.getInstance().put(subscriptionId, eapAkaJson);

        Logger.d(LOGGER_ID, "getData() result: " + (extensionData == null ? "NULL" : "len " + extensionData.length()));
        return extensionData;
    }

    /**
     * Waits for the single permit for the backstop time. On timeout or interruption it replaces
     * the result with an internal-error record, discarding anything a handler may have stored, and
     * an interruption also restores the thread's interrupt flag.
     */
    public final void waitForPendingResult()
    {
        boolean lockAcquired = false;

        try
        {
            final long waitTimeout = getWaitTimeoutMs();

            Logger.v(LOGGER_ID, "waitForPendingResult() - attempting semaphore permit acquire (timeout:" + waitTimeout + ")");
            lockAcquired = lockSemaphore.tryAcquire(1, waitTimeout, TimeUnit.MILLISECONDS);
            if (lockAcquired)
                Logger.v(LOGGER_ID, "waitForPendingResult() - lock acquired");
            else
                Logger.w(LOGGER_ID, "waitForPendingResult() - backstop timeout waiting for lock");
        }
        catch (InterruptedException e)
        {
            Logger.w(LOGGER_ID, "waitForPendingResult - interrupted waiting for lock.");
            Thread.currentThread().interrupt();
        }
        if (!lockAcquired)
            clientResult = buildClientData(StatusCode.INTERNAL_ERROR.getCode(), "failed to acquire lock");
    }

    /**
     * Draining first means a repeated release cannot leave two permits, which would let a later
     * wait return before its own result arrives.
     */
    public final void releaseLock()
    {
        final int drainedPermits = lockSemaphore.drainPermits();
        if (drainedPermits > 0)
        {
            Logger.w(LOGGER_ID, "releaseLock() - " + drainedPermits + " already available before release. drained");
        }
        lockSemaphore.release();
        Logger.v(LOGGER_ID, "releaseLock() - released permit");
    }

    /**
     * Returns a default flags object when the extension is absent, empty or not parseable JSON, so
     * callers never get null; an empty payload from buildExtensionJson therefore means all
     * defaults.
     */
    public final com.pelvatix.data.EAPAKARiskSignalExtensionData parseExtensionData(Extension extension)
    {
        com.pelvatix.data.EAPAKARiskSignalExtensionData data = null;
        if ((extension != null) &&
                (extension.getData() != null) &&
                !extension.getData().isEmpty())
        {
            try
            {
                data = gson.fromJson(extension.getData(), com.pelvatix.data.EAPAKARiskSignalExtensionData.class);
            }
            catch(RuntimeException ex)
            {
                Logger.w(LOGGER_ID, "getExtensionData() error parsing extension data string '" + extension.getData() + "'", ex);
            }
        }

        return (data != null) ? data : new com.pelvatix.data.EAPAKARiskSignalExtensionData();
    }

    public final long getTimeoutMs(com.pelvatix.data.EAPAKARiskSignalExtensionData data)
    {
        // default to 25 seconds
        // ensure valid range between 1ms and 120000 ms (2m)
        long clientTimeout = 25 * 1000;
        // A requested 500 is kept as is, while 0, 200000 or a missing value falls back to 25000.
        if ((data != null) && (data.timoutMs != null) && ((data.timoutMs >= 1) && (data.timoutMs <= 120000)))
        {
            clientTimeout = data.timoutMs;
        }
        return clientTimeout;
    }

    /**
     * Adds three seconds to the client timeout, or half the timeout when it is under six seconds:
     * 25000 gives 28000, 4000 gives 6000, and 1 gives 1 because integer halving rounds down.
     */
    public final long getWaitTimeoutMs()
    {
        long skew = 3000; // default to three seconds
        // backstop timeout waits slightly longer than the client timeout
        if (this.timeoutMs < 6000)
        {
            skew = this.timeoutMs / 2;
        }
        return this.timeoutMs + skew;
    }

    /**
     * Each branch that does not reach the client records an error synchronously, which releases
     * the permit before finish() waits; only the query branch leaves the result to the callback.
     * The codes are 9 for bypass, 8 for an unauthorized SIM, 10 for a security exception and 11
     * for any other runtime exception.
     */
    public final void startIdentityQuery(boolean bypass, boolean useAuthToken)
    {
        final int errCode;
        final String errorMessage;

        // check for request to bypass the identity query via extension flags or options
        if (bypass)
        {
            Logger.d(LOGGER_ID, "bypassing identity query based on options/extension flag");
            errCode = StatusCode.BYPASSED.getCode();
            errorMessage = "app requested bypass";

            processQueryError(errCode, errorMessage);
        }
        // only query for an authorized SIM
        else if (authorizationHelper.isSimAuthorized(context, subscriptionId))
        {
            // cancel any active request before starting a new one
            if (queryClient.isRequestActive())
            {
                Logger.w(LOGGER_ID, "active LcClientSdk request detected. cancelling.");
                queryClient.cancelRequest();
            }

            try
            {
                Logger.d(LOGGER_ID, "performing identity query (subscriptionId:" + subscriptionId + ", timeout:" + timeoutMs + ")");
                // The subscription and token flag are set on the shared client for every call,
                // because the same client instance serves every query.
                queryClient.setSubscriptionId(subscriptionId);
                queryClient.setUseAuthToken(useAuthToken);
                queryClient.queryIdentity(timeoutMs);

                // the result arrives asynchronously through the query callback
            }
            catch (SecurityException secEx)
            {
                Logger.w(LOGGER_ID, "identity query threw security exception (" + subscriptionId + "): " + secEx.getMessage(), secEx);
                errCode = StatusCode.SECURITY_EX.getCode();
                errorMessage = "security exception executing query:" + secEx.getMessage();
                processQueryError(errCode, errorMessage);
            }
            catch (RuntimeException runEx)
            {
                Logger.w(LOGGER_ID, "identity query threw runtime exception (" + subscriptionId + "): " + runEx.getMessage(), runEx);
                errCode = StatusCode.RUNTIME_EX.getCode();
                errorMessage = "runtime exception executing query:" + runEx.getMessage();
                processQueryError(errCode, errorMessage);
            }
        }
        else
        {
            Logger.w(LOGGER_ID, "identity query skipped b/c unauthorized SIM (" + subscriptionId + ")");
            errCode = StatusCode.SIM_NOT_AUTHORIZED.getCode();
            errorMessage = "sim not allowed for fidoagent";

            processQueryError(errCode, errorMessage);
        }
    }

    /**
     * Picks a mode from the "sendEapIdentity" configuration for the task type. In requested mode
     * the query runs only when the caller supplied the extension, silently and always run it
     * unconditionally, and any other mode skips it. When the query is skipped, awaitingResult is
     * cleared, so finish() returns without adding an extension.
     */
    @Deprecated
    @Override
    public void start(IExtensionList extensionList, HashMap<IExtensionProcessor.ExtProcParamKey,
            String> dataCollector, final Activity worker)
    {
        // get configuration based on task type
        // without a task type the default is always
        IExtensionProcessor.ExtensionMode queryCallMode = IExtensionProcessor.ExtensionMode.always;
        String taskType = dataCollector.get(IExtensionProcessor.ExtProcParamKey.EXT_OP_TYPE);
        if (taskType != null)
        {
            queryCallMode = ExtensionConfigHelper.getConfigExtensionMode(context, "sendEapIdentity", taskType);
        }

        // check for direct request for or previous request extension
        Extension extension = extensionList.getExtension(EXTENSION_ID);

        // determine if the query should be started or not based on configuration and extension presence
        boolean queryDeferred;
        switch (queryCallMode)
        {
            case requested:
                queryDeferred = (extension != null);
                break;

            case silently:
                queryDeferred = true;
                break;

            case always:
                queryDeferred = true;
                break;

            default:
                queryDeferred = false;
                break;
        }

        // mark the existence of any pending request so that the finish can
        // properly await the result
        if (!queryDeferred)
        {
            if (awaitingResult)
                awaitingResult = false;

            return;
        }

        // remove the extension - finish() adds the response
        extensionList.removeExtension(EXTENSION_ID);

        // Must be set before the query starts, because a synchronous error in startIdentityQuery
        // calls processQueryError, which would otherwise ignore it.
        awaitingResult = true;

        // drain any permits left over from a previous call back to baseline
        final int drainedPermits = lockSemaphore.drainPermits();
        if (drainedPermits > 0)
        {
            Logger.w(LOGGER_ID, "start() - consumed " + drainedPermits + " available permits (previous error?)");
        }

        // set flags for dispatch call
        final com.pelvatix.data.EAPAKARiskSignalExtensionData extensionData = parseExtensionData(extension);

        // A missing subscription becomes -1, which turns off the subscription match check in
        // processQuerySuccess.
        this.subscriptionId = (extensionData.subscriptionId != null) ? extensionData.subscriptionId : -1;
        this.timeoutMs = getTimeoutMs(extensionData);

        // clear current result and cache in call scope
        clientResult = null;
        // Removes the cached record for this subscription; getData() writes a new one when
        // finish() publishes the result.
        KeyedStringCache.getInstance().remove(subscriptionId);

        startIdentityQuery(extensionData.bypass, extensionData.useAuthToken);
    }

    /**
     * Unwraps the worker activity and delegates to the activity-based start().
     */
    @Override
    public void start(IExtensionList extensionList, HashMap<IExtensionProcessor.ExtProcParamKey,
            String> dataCollector, ActivityProxy activityProxy)
    {
        Activity extractedActivity = activityProxy.getWorkerActivity();

        // pass through to activity based support
        this.start(extensionList, dataCollector, extractedActivity);
    }

    /**
     * Returns at once if start() did not launch a query, leaving the extension list unchanged.
     * Otherwise it waits, takes and clears the result, substitutes an internal error for a null
     * result, and adds the server JSON under EXTENSION_ID. Clearing awaitingResult at the end
     * makes any late callback a no-op.
     */
    @Override
    public void finish(IExtensionList extensionList, HashMap<IExtensionProcessor.ExtProcParamKey,
            String> dataCollector)
    {
        if(!awaitingResult)
        {
            return;
        }

        // wait for the query callback or the backstop timeout
        waitForPendingResult();

        com.pelvatix.data.ClientExtData.EAPAKAClientData clientEAPAKAData = clientResult;
        clientResult = null;

        if (clientEAPAKAData == null)
        {
            Logger.w(LOGGER_ID, "finish() - active query but no null result after callbacks. setting to internal error");
            clientEAPAKAData = buildClientData(StatusCode.INTERNAL_ERROR.getCode(), "null result after callback");
        }
        else
        {
            Logger.d(LOGGER_ID, "finish() - active query. have clientResult w/status:" + clientEAPAKAData.status);
        }

        extensionList.addExtension(EXTENSION_ID, getData(clientEAPAKAData), false);

        awaitingResult = false;
    }

    /**
     * Both overloads write the request flags under EXTENSION_ID, where a later start() parses them
     * through parseExtensionData.
     */
    public static void addEapAkaRiskExtension(IExtensionList extensionList, Integer subscriptionId, boolean bypass, boolean useAuthToken, Long timeoutMs, Gson gson)
    {
        extensionList.addExtension(EXTENSION_ID, buildExtensionJson(subscriptionId, bypass, useAuthToken, timeoutMs, gson), false);
    }

    public static void addEapAkaRiskExtension(ExtensionContainer container, Integer subscriptionId, boolean bypass, boolean useAuthToken, Long timeoutMs, Gson gson)
    {
        container.addExtension(EXTENSION_ID, buildExtensionJson(subscriptionId, bypass, useAuthToken, timeoutMs, gson), false);
    }

    /**
     * Returns an empty string when nothing is set, that is a null subscription, both booleans
     * false and a null timeout. Otherwise it serializes all four fields, and Gson leaves null
     * fields out by default.
     */
    public static String buildExtensionJson(Integer subscriptionId, boolean bypass, boolean useAuthToken, Long timoutMs, Gson gson)
    {
        String mtrxExtensionData = "";
        if ((subscriptionId != null) || bypass || useAuthToken || (timoutMs != null))
        {
            com.pelvatix.data.EAPAKARiskSignalExtensionData extFlags = new com.pelvatix.data.EAPAKARiskSignalExtensionData();
            extFlags.subscriptionId = subscriptionId;
            extFlags.bypass = bypass;
            extFlags.useAuthToken = useAuthToken;
            extFlags.timoutMs = timoutMs;
            mtrxExtensionData = gson.toJson(extFlags);
        }
        return mtrxExtensionData;
    }

    private static final String LOGGER_ID = "FidoAgent.EAPAKARiskSignal";

    /**
     * Numeric status values placed in both the client and server records; the codes are not
     * contiguous.
     */
    public enum StatusCode
    {
            OK                  (0),
            TIMEOUT             (2),
            INTERNAL_ERROR      (7),
            SIM_NOT_AUTHORIZED  (8),
            BYPASSED            (9),
            SECURITY_EX         (10),
            RUNTIME_EX          (11);

        private final int code;

        /**
         * Builds a new array on each call, listing all seven constants in declaration order.
         */
        public static StatusCode[] getAll()
        {
            return new StatusCode[] {OK, TIMEOUT, INTERNAL_ERROR, SIM_NOT_AUTHORIZED, BYPASSED, SECURITY_EX, RUNTIME_EX};
        }

        StatusCode(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }
}
