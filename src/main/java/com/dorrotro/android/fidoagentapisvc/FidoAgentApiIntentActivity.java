/*
 * Runs an Android activity that reads a JSON request from the "fidoagentsdkparams" intent extra,
 * performs the named agent method on a background dispatcher and hands an encoded JSON reply back
 * to the caller. onCreate registers the instance with ActivityTracker2 under an id that survives
 * recreation through saved state, then starts ProcessorTask once a phone-state permission is held
 * or granted. ProcessorTask.compute deserializes the request, parses its options, rewrites the
 * extras, builds an IAppSDKPlus, runs caller, rate and network checks, and then switches on the
 * method name. Success and failure alike are folded by encodeResponse into one string, which
 * sendResult stores as the result of whatever instance the tracker holds for that id.
 */
package com.dorrotro.android.fidoagentapisvc;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.garletra.android.framework.service.MfacFidoAgentApi;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.fidoagentapi.AppSDKException;
import com.dorrotro.android.client.fidoagentapi.Extension;
import com.dorrotro.android.client.fidoagentapi.IAppSDKPlus;
import com.dorrotro.android.client.fidoagentapi.Outcome;
import com.dorrotro.android.client.fidoagentapi.ResultType;
import com.dorrotro.android.client.fidoagentapi.ServerConfig;
import com.dorrotro.android.client.fidoagentapi.VersionInfo;
import com.dorrotro.android.client.fidoagentapi.internal.AppSdkPlusJson;
import com.dorrotro.android.client.fidoagentapi.internal.UAFIntentType;
import com.dorrotro.android.client.fidoagentapi.internal.UAFMessage;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.extensions.EAPAKARiskSignal;
import com.dorrotro.android.uaf.extensions.ExtensionList;
import com.pelvatix.fidoagent.VzFidoAgentLogger;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTracker2;
import unnamed.AgentConfig;
import unnamed.AuthResult;
import unnamed.BackgroundDispatcher;
import unnamed.CallerAuthorizer;
import unnamed.ErrorCode;
import unnamed.FidoErrors;
import unnamed.FilterCallback;
import unnamed.JsonErrorAppender;
import unnamed.KeyedStringCache;
import unnamed.MessageEncoder;
import unnamed.NetworkChecker;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import unnamed.RateLimiter;
import unnamed.RegistrationInvalidator;
import unnamed.SessionData2;
import unnamed.VersionInfoSerializer;
import unnamed.HookRegistry;
import unnamed.AppSdkPlusImpl;
import unnamed.ExtensionWrapper;

/**
 * Holds no request state itself beyond the tracker id and a lazily built invalidator; each request
 * is carried by one ProcessorTask, and results reach the caller only through sendResult and
 * ActivityTracker2, never through a direct setResult call in this class.
 */
public class FidoAgentApiIntentActivity extends Activity {
    public static final String TAG = FidoAgentApiIntentActivity.class.getSimpleName();
    /**
     * ProcessorTask implements this dispatcher's Callback, whose compute builds the encoded reply
     * and whose onResult forwards it to sendResult; onDestroy shuts the dispatcher down.
     */
    public final BackgroundDispatcher backgroundTask = new BackgroundDispatcher(true, null);
    /**
     * Stays null until getRegistrationInvalidator first needs it, which happens only on server
     * errors or an explicit invalidate request.
     */
    public RegistrationInvalidator registrationInvalidator = null;
    /**
     * Key into ActivityTracker2; it is saved in onSaveInstanceState and restored in onCreate, so a
     * recreated instance is registered under the same id that a running ProcessorTask captured,
     * and that task's result still lands on the live instance.
     */
    public int activityId;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a first launch, so a fresh id is allocated and processing may start;
        // on recreation no new task is started and only the tracker entry is pointed at the new
        // instance.
        if(null == savedInstanceState) {
            // firstTimeInit
            activityId = ActivityTracker2.getInstance().allocateId();
            ActivityTracker2.getInstance().onCreateActivity(activityId, this);
            Logger.i(TAG, "onCreate() - activityId:"+activityId);
            // Start the processor task only once phone state permission has been granted.
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, "android.permission.READ_PRIVILEGED_PHONE_STATE")) {
                startProcessorTask();
            }
            else {
                // Nothing is processed until the answer arrives in onRequestPermissionsResult,
                // which either starts the task or reports a permission error.
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.READ_PHONE_STATE},
                        100);
            }
        }
        else {
            // restoreState
            activityId = savedInstanceState.getInt("activityId");
            Logger.i(TAG, "onCreate() - activityId:"+activityId + "(from savedInstanceState)");

            ActivityTracker2.getInstance().onCreateActivity(activityId, this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing this id from the tracker before pruning keeps the tracker from holding a
        // reference to a destroyed instance.
        ActivityTracker2.getInstance().onDestroyActivity(activityId);
        backgroundTask.shutdown();

        // Passes a fixed threshold so that tracker records older than it are dropped, including
        // any whose activity never reached onDestroy under its id.
        ActivityTracker2.getInstance().pruneStaleRecords(300000L);
    }


    /**
     * Called when a started activity returns; reports an empty result for this activity.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // requestCode, resultCode and data are all ignored; any activity returning here stores an
        // empty message, the same value encodeResponse yields when encoding fails.
        sendResult(activityId, getPackageName(), "");
    }

    /**
     * Not calling super keeps the back key from finishing the activity, so the caller only gets a
     * result through sendResult.
     */
    @Override
    public void onBackPressed() {
        // Prevent user from cancelling (back button).
    }

    /**
     * Whenever the permissions are granted, we then proceed and start the agent processor task.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        switch (code) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (results.length > 0 && results[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    startProcessorTask();
                }
                else {
                    Logger.e(TAG, "READ_PHONE_STATE permission not granted.  returning error");
                    AppSDKException e = FidoErrors.createException(ResultType.FAILURE, ErrorCode.AGENT_PERMISSIONS_ERR, "READ_PHONE_STATE permission denied by user");
                    // The denial uses the same encoded format as task results, an empty JSON body
                    // plus the error fields added by JsonErrorAppender, so callers parse one shape
                    // either way.
                    sendResult(activityId, getPackageName(), encodeResponse(new JSONObject(), e));
                }
                return;
            }
        }
    }




    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Pairs with the getInt("activityId") in onCreate; without it a recreated instance would
        // get id 0 and the task's result would not reach it.
        savedInstanceState.putInt("activityId", activityId);
    }




    /**
     * A non-static inner class, so compute reaches the activity through
     * FidoAgentApiIntentActivity.this; the id, own package and calling package are captured on the
     * UI thread when the task is built in startProcessorTask.
     */
    public class ProcessorTask implements BackgroundDispatcher.Callback {
        public final int activityId;
        public final String packageName;
        public final String callingPackage;
        public ProcessorTask(int activityId, String packageName, String callingPackage) {
            this.activityId = activityId;
            this.packageName = packageName;
            this.callingPackage = callingPackage;
        }
        @Override
        public void onResult(Object result) {
            // Bridges the untyped Callback signature to the String overload; a non-String result
            // would throw ClassCastException here.
            onResult((String) result);
        }

        public void onResult(String result) {
            // packageName is this app's own package, which sendResult puts in the "componentName"
            // extra.
            sendResult(activityId, packageName, result);
        }

        @Override
        public String compute() {
            VzFidoAgentLogger.d("FidoAgentApiProcessorTask: doInBackground ");

            JSONObject jsonResponse = new JSONObject();
            NetworkChecker networkChecker = new NetworkChecker();
            // Stays null on success; it is set either by the catch blocks or, without throwing, by
            // the switch's default case for an unknown method.
            AppSDKException fault = null;
            final FidoAgentApiIntentActivity activity = FidoAgentApiIntentActivity.this;
            Intent intent = activity.getIntent();

            // The order matters: options are parsed from the raw extras before preProcessExtras,
            // because the bypass flag decides whether the EapAka extension is added, and the
            // authorizedParty and deviceId fields inserted later are never seen by
            // parseOptionsData.
            try {
                // Ensure that mfac sdk init has been called
                MfacFidoAgentApi.init(activity.getApplicationContext());

                // extract data from intent, check for valid request
                AppSdkPlusJson appSdkPlusJson = deserializeRequestParams(intent);

                /* Read in any possibly overridden options data from the appSdkPlusJson.extras hashmap and use defaults where needed.
                 */
                final ParsedOptions parsedOptions = parseOptionsData(appSdkPlusJson);

                //pack extras into expected sdk format
                // also ensure that extension data is added to the extras as needed
                appSdkPlusJson.extras = preProcessExtras(appSdkPlusJson.extras, callingPackage, parsedOptions);

                // build AppSdk interface impl
                final IAppSDKPlus appSdk = createAppSdk(activity, appSdkPlusJson);


                // This check runs after the SDK is built, so a request with bad extras or options
                // reports that error before a missing method is noticed.
                if (appSdkPlusJson.method == null || appSdkPlusJson.method.isEmpty()) {
                    throw FidoErrors.createException(ResultType.FAILURE, ErrorCode.MALFORMED_REQUEST_DATA, "method is null/empty");
                }

                // Authorization depends on both the method and the parsed authMode, so the same
                // caller may be allowed one mode and refused another.
                if (!CallerAuthorizer.isAuthorized(activity, callingPackage, appSdkPlusJson.method, parsedOptions.authMode)) {
                    throw FidoErrors.createException(ResultType.FAILURE, ErrorCode.APP_AUTH_ERROR, "calling application not authorized");
                }

                // Only callers that passed authorization reach the rate limiter; a false return
                // ends the request with RATE_LIMITED.
                if (!RateLimiter.getInstance().registerActivity(callingPackage, appSdkPlusJson.method)) {
                    throw FidoErrors.createException(ResultType.FAILURE, ErrorCode.RATE_LIMITED, "calling application rate limited");
                }

                // SIM/network checks
                if (methodNeedsNetwork(appSdkPlusJson.method)) {
                    if (!networkChecker.isSimAllowed(activity, parsedOptions.simSubscriptionId)) {
                        throw FidoErrors.createException(ResultType.FAILURE, ErrorCode.NON_VZW_SIM, "SIM operator missing or forbidden");
                    }
                    if (!networkChecker.isNetworkAllowed(activity)) {
                        throw FidoErrors.createException(ResultType.FAILURE, ErrorCode.NON_VZW_NETWORK, "network access missing or forbidden");
                    }
                    // Runs only after both checks pass, so the process default network is reset
                    // only when it reports an error for an otherwise allowed SIM and network.
                    ensureProcessDefaultNetwork(activity, networkChecker);
                }


                // clear cached EapAka data for this subscription
                KeyedStringCache.getInstance().remove(parsedOptions.simSubscriptionId);

                //now that we have data from the request, check for the various methods.

                VzFidoAgentLogger.d("FidoAgentApiProcessorTask: processing method '" + appSdkPlusJson.method + "' (pkg:" + this.callingPackage + ")");

                AuthResult authResult = null;
                // Switching on a String is safe here because null and empty method names were
                // rejected above.
                switch (appSdkPlusJson.method) {
                    case "getDeviceId": {
                        // The value stored under "deviceId" is what appSdk.getVersion returns for
                        // this activity.
                        jsonResponse.put("deviceId", appSdk.getVersion(activity));
                        break;
                    }
                    case "getVersionInfo": {
                        VersionInfo versionInfo = AgentConfig.getVersionInfo(activity);
                        jsonResponse.put("versionInfo", VersionInfoSerializer.serialize(versionInfo));
                        break;
                    }
                    case "register": {
                        //create registration request
                        SessionData2 sessionData2 = appSdk.buildRequest(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);

                        // if we got sessionData request back, build appropriate JSON string and send response
                        if (sessionData2 != null) {
                            jsonResponse.put("sessionData", sessionData2.toJson());
                        }
                        break;
                    }
                    case "checkRegPossible": {
                        appSdk.cancelOperation(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                        break;
                    }
                    case "authenticate": {
                        // authMode defaults to "" when no options are given, so a plain request
                        // falls to the interactive default branch; options {"authMode":"silent"}
                        // select the silent branch.
                        switch (parsedOptions.authMode) {
                            case "silent": {
                                /* Try a registration first. On a benign error, try an authentication instead.
                                 */
                                try {
                                    // The returned request is discarded; if this call succeeds,
                                    // authResult stays null and no authentication is attempted, so
                                    // the reply is built from an empty AuthResult carrying only
                                    // the EapAka data.
                                    appSdk.buildRequest(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                                } catch (AppSDKException appSdkEx) {
                                    /* On server errors, invalidate any persisted registration and return the error.
                                     */
                                    if (appSdkEx.getResultType() == ResultType.SERVER_ERROR || appSdkEx.getResultType() == ResultType.SERVER_VERIFICATION_ERROR) {
                                        Logger.e(TAG, appSdkEx.getResultType() + " on silent registration. Invalidate and return error.", appSdkEx);
                                        // Passes false as the second argument, unlike the explicit
                                        // invalidate method, which passes true.
                                        getRegistrationInvalidator().invalidate(parsedOptions.simSubscriptionId, false);
                                        throw appSdkEx;
                                    }
                                    Logger.w(TAG, "Benign AppSDKException during silent registration attempt (" + appSdkEx.getResultType() + ")" , appSdkEx);
                                    try {
                                        authResult = appSdk.authenticate(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                                        // if we successfully authenticated, remove the username field from the profile data.
                                        authResult.profileData.remove("userName");
                                    } catch (AppSDKException appSdkEx2) {
                                        // On server errors, invalidate the registration before returning the error.
                                        if (appSdkEx2.getResultType() == ResultType.SERVER_ERROR || appSdkEx2.getResultType() == ResultType.SERVER_VERIFICATION_ERROR) {
                                            Logger.e(TAG, appSdkEx2.getResultType() + " on silent authentication. Invalidate and return error.", appSdkEx2);
                                            getRegistrationInvalidator().invalidate(parsedOptions.simSubscriptionId, false);
                                        }
                                        // Every failure of the fallback authentication is
                                        // rethrown; invalidation happens first only for the two
                                        // server error kinds.
                                        throw appSdkEx2;
                                    }
                                }
                                break;
                            }
                            case "passthrough":
                                // only run the EapAka risk extension
                                startRiskSignal(activity, parsedOptions, callingPackage);
                                break;
                            default:
                                // default case is interactive
                                try {
                                    authResult = appSdk.authenticate(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                                } catch (AppSDKException appSdkEx) {
                                    if (appSdkEx.getResultType() == ResultType.SERVER_ERROR) {
                                        Logger.e(TAG, "Server error on authentication. Invalidating.", appSdkEx);
                                        getRegistrationInvalidator().invalidate(parsedOptions.simSubscriptionId, false);
                                    }
                                    throw appSdkEx;
                                }
                        }

                        // These three null-fills guarantee sessionData and profileData exist
                        // before the EapAka value is put and both are serialized below.
                        if (null == authResult) {
                            // passthrough or silent registration: start from an empty result to attach the EapAka data
                            authResult = new AuthResult();
                        }
                        if (authResult.sessionData == null) {
                            authResult.sessionData = new SessionData2();
                        }
                        if (authResult.profileData == null) {
                            authResult.profileData = new HashMap<String, String>();
                        }
                        // Stores whatever the cache now holds for the subscription id under the
                        // EapAka session key; because of the earlier remove, only data produced
                        // during this request can appear.
                        authResult.sessionData.put("com.pelvatix.eapaka", KeyedStringCache.getInstance().take(parsedOptions.simSubscriptionId));

                        // callback to let app process the authResult before sending it back
                        FilterCallback filterCallback = HookRegistry.getInstance().getFilterCallback();
                        if ( null != filterCallback) {
                            filterCallback.filter(callingPackage, appSdkPlusJson, authResult);
                        }

                        // sessionData is serialized with toJson and reparsed so it nests as a JSON
                        // object rather than a quoted string; profileData is wrapped straight from
                        // its map.
                        jsonResponse.put("sessionData", new JSONObject(authResult.sessionData.toJson()));
                        jsonResponse.put("profileData", new JSONObject(authResult.profileData));
                        break;
                    }
                    case "checkAuthPossible": {
                        // Any non-null appIDUrl, even an empty one, selects removeAuthenticator;
                        // only a null one falls through to register.
                        String appIDUrl = appSdkPlusJson.appIDUrl;
                        if (appIDUrl != null) {
                            appSdk.removeAuthenticator(activity, appIDUrl);
                        } else {
                            appSdk.register(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                        }
                        break;
                    }
                    case "transact": {
                        AuthResult transactResult;
                        try {
                            // Only SERVER_ERROR triggers invalidation here; every failure is
                            // rethrown to the outer catch.
                            transactResult = appSdk.verify(activity, appSdkPlusJson.sessionData, appSdkPlusJson.transactionID, appSdkPlusJson.extras);
                        } catch (AppSDKException appSdkEx) {
                            if (appSdkEx.getResultType() == ResultType.SERVER_ERROR) {
                                Logger.e(TAG, "Server error on transaction. Invalidating.", appSdkEx);
                                getRegistrationInvalidator().invalidate(parsedOptions.simSubscriptionId, false);
                            }
                            throw appSdkEx;
                        }

                        // Attaches the EapAka value the same way as authenticate, before the
                        // filter hook sees the result.
                        transactResult.sessionData.put("com.pelvatix.eapaka", KeyedStringCache.getInstance().take(parsedOptions.simSubscriptionId));

                        // callback to let app process the authResult before sending it back
                        FilterCallback filterCallback = HookRegistry.getInstance().getFilterCallback();
                        if (null != filterCallback) {
                            filterCallback.filter(callingPackage, appSdkPlusJson, transactResult);
                        }

                        // using the data in the verify result, create JSON for the return message.

                        jsonResponse.put("sessionData", new JSONObject(transactResult.sessionData.toJson()));
                        jsonResponse.put("profileData", new JSONObject(transactResult.profileData));
                        break;
                    }
                    case "checkTransPossible": {
                        appSdk.sendMessage(activity, appSdkPlusJson.sessionData, appSdkPlusJson.transactionID, appSdkPlusJson.extras);
                        break;
                    }
                    case "manageRegistrations":
                        // Thrown directly with no ErrorCode, and handled by the AppSDKException
                        // catch below like any other failure.
                        throw new AppSDKException(ResultType.PROTOCOL_ERROR, "manageRegistrations not supported");
                    case "getRegistrations":
                    case "receiveRegistrationList": {
                        // Both method names share this branch, and the returned array is stored
                        // as-is under "infoList".
                        org.json.JSONArray authenticatorList = appSdk.getAuthenticators(activity, appSdkPlusJson.sessionData);
                        jsonResponse.put("infoList", authenticatorList);
                        break;
                    }
                    case "deregister":
                    case "deleteRegistrations": {
                        // Both method names pass the request's jsonRegAuthrInfo to processResponse
                        // and add nothing to the reply body.
                        appSdk.processResponse(activity, appSdkPlusJson.sessionData, appSdkPlusJson.jsonRegAuthrInfo);
                        break;
                    }
                    case "clearLocalRegistrations": {
                        String appIDUrl = appSdkPlusJson.appIDUrl;
                        // Unlike checkAuthPossible, an empty string is rejected too; this method
                        // also skips the SIM and network checks.
                        if (null == appIDUrl || appIDUrl.isEmpty()) {
                            throw FidoErrors.createException(ResultType.FAILURE, ErrorCode.REQUEST_BLOCKED, "clearLocalRegistrations requires target appIDUrl");
                        }
                        appSdk.dismissDialog(activity, appSdkPlusJson.appIDUrl);
                        break;
                    }
                    case "invalidate": {
                        // A subscription id is null only when the options omitted it or gave it as
                        // an empty string.
                        if (parsedOptions.simSubscriptionId == null) {
                            // No subscription id given: invalidate all registrations.
                            getRegistrationInvalidator().invalidateAll(true);
                        }
                        else {
                            // Only invalidate the registrations of the given subscription.
                            getRegistrationInvalidator().invalidate(parsedOptions.simSubscriptionId, true);
                        }
                        break;
                    }
                    default: {
                        // returned as the result without the fault handling below
                        fault = FidoErrors.createException(ResultType.PROTOCOL_ERROR, ErrorCode.UNKNOWN_OPERATION, "unknown fidoAgent method '" + appSdkPlusJson.method + "'");
                        break;
                    }
                } // end switch
            } catch (AppSDKException ex) {
                // Connection errors get default-network details attached first; then a
                // SERVER_VERIFICATION_ERROR is rewrapped as SERVER_ERROR keeping the original as
                // cause, so callers never see the verification kind.
                fault = ex;
                Logger.e(TAG, "Problem during fidoagentapi message processing: " + fault.getMessage(), fault);
                resetNetworkOnConnectionError(activity, networkChecker, fault);

                if (fault.getResultType() == ResultType.SERVER_VERIFICATION_ERROR) {
                    Logger.d(TAG, "Translating SERVER_VERIFICATION_ERROR to SERVER_ERROR");
                    fault = new AppSDKException(ResultType.SERVER_ERROR, fault.getMessage(), fault);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Problem parsing fidoagentapi message", e);
                fault = FidoErrors.createExceptionWithCause(ResultType.FAILURE, ErrorCode.INTERNAL_ERROR, "exception processing fidoagentapi message", e);
            }

            // log result based on success or failure
            if (null != fault) {
                Logger.w(TAG, "FidoAgentAPIProcessorTask ResultType: " + fault.getResultType());
            } else {
                Logger.i(TAG, "FidoAgentAPIProcessorTask ResultType:  SUCCESS");
            }

            // Keys already put before a failure stay in jsonResponse and are encoded alongside the
            // error fields.
            return encodeResponse(jsonResponse, fault);
        }
    } // end ProcessorTask

    /**
     * Does nothing for a null exception or any kind other than CONNECTION_ERROR; when the checker
     * reports a default network error, that code is added as details to the exception, and the
     * network itself is left untouched.
     */
    public static void resetNetworkOnConnectionError(Context context, NetworkChecker networkChecker, AppSDKException ex) {
        if (null == ex) {
            return;
        }
        if (ex.getResultType() == ResultType.CONNECTION_ERROR) {
            ErrorCode error = networkChecker.getDefaultNetworkError(context);
            if (null != error) {
                FidoErrors.addErrorDetails(ex, error, "default network error detected on CONNECTION_ERROR result");
            }
        }
    }

    /**
     * Adds the 'fault' info to the 'jsonResponse' JSONObject and wraps the JSON in a new encoded UAFMessage.
     * Returns an empty string if encoding fails.
     */
    public static String encodeResponse(JSONObject jsonResponse, AppSDKException fault) {
        // Starts as "" so a failure anywhere in appending or encoding returns an empty message
        // instead of throwing.
        String encodedMessage = "";
        try {
            JsonErrorAppender.append(jsonResponse, fault);

            UAFMessage uafMessage = new UAFMessage();
            // The whole JSON reply, body and error fields together, travels as the
            // uafProtocolMessage string inside the outer encoded message.
            uafMessage.uafProtocolMessage = jsonResponse.toString();
            uafMessage.additionalData = "";

            encodedMessage = MessageEncoder.toJson2(uafMessage);
        } catch (Exception e) {
            Logger.e(TAG, "Exception during FidoAgentAPIProcessorTask JSON encoding", e);
        }
        return encodedMessage;
    }

    /**
     * Resets the process default network only when the checker reports an error for it; otherwise
     * it does nothing.
     */
    public static void ensureProcessDefaultNetwork(Context context, NetworkChecker networkChecker) {
        ErrorCode netError = networkChecker.getDefaultNetworkError(context);
        if ( null != netError ) {
            Logger.e(TAG, "ensureProcessDefaultNetwork - resetting process default network based on: " + netError);
            networkChecker.resetDefaultNetwork(context);
        }
    }

    /**
     * A null method counts as needing the network, so only the three listed names skip the SIM and
     * network checks; for example "getVersionInfo" returns false and "transact" returns true.
     */
    public static boolean methodNeedsNetwork(String method){
        if(null == method) {
            return true;
        }

        switch(method) {
            case "getVersionInfo":
            case "clearLocalRegistrations":
            case "getDeviceId":
                return false;
            default:
                return true;
        }
    }

    /**
     * Builds a fresh list holding only the EapAka risk extension and runs start then finish
     * synchronously on the calling thread, which in compute is the background task.
     */
    public final void startRiskSignal(Activity activity, ParsedOptions parsedOptions, String callingPackage) {
        //start EapAka risk extension
        ArrayList<com.dorrotro.android.client.asm.api.uaf.json.Extension> extensions = new ArrayList<>();
        ExtensionList extList = new ExtensionList(extensions);

        final HashMap<IExtensionProcessor.ExtProcParamKey, String> paramsMap = new HashMap<>();
        paramsMap.put(IExtensionProcessor.ExtProcParamKey.PACKAGE_NAME_KEY, callingPackage);
        EAPAKARiskSignal.addEapAkaRiskExtension(extList, parsedOptions.simSubscriptionId, parsedOptions.bypassIdentityExtension, parsedOptions.useAuthToken, parsedOptions.identityExtensionTimeoutMs, new Gson());
        EAPAKARiskSignal extProc = new EAPAKARiskSignal(activity.getApplicationContext());
        extProc.start(extList, paramsMap, activity);
        extProc.finish(extList, paramsMap);
    }

    /**
     * Reparses the options each call, so it throws the same MALFORMED_OPTIONS_DATA error as
     * parseOptionsData on bad input.
     */
    public static String getAuthMode(AppSdkPlusJson mainFidoAgentParams) {
        return parseOptionsData(mainFidoAgentParams).authMode;
    }

    /**
     * Missing or empty extras or "options" yield the constructor defaults; each key is read with
     * optString and an empty value keeps the default, so a JSON number such as
     * "simSubscriptionId":2 is read as "2" and becomes 2.
     */
    public static ParsedOptions parseOptionsData(AppSdkPlusJson appSdkPlusJson) {
        ParsedOptions parsedOptions = new ParsedOptions();
        if (null != appSdkPlusJson && null != appSdkPlusJson.extras) {
            String optionsValue = appSdkPlusJson.extras.get("options");
            if (null != optionsValue && !optionsValue.isEmpty()) {
                try {
                    JSONObject optionsData = new JSONObject(optionsValue);
                    parsedOptions.authMode = optionsData.optString("authMode", "");
                    //Get the SIM Subscription id. Default case is that the tentative value was previously initialized (to null).
                    String simSubscriptionIdString = optionsData.optString("simSubscriptionId", "");
                    if (!simSubscriptionIdString.isEmpty()) {
                        parsedOptions.simSubscriptionId = Integer.valueOf(simSubscriptionIdString);
                    }

                    // The default depends on the authMode just parsed: {"authMode":"silent"} gives
                    // "false", while {} gives "true"; an explicit "" keeps the constructor value
                    // true, so {"authMode":"silent","bypassIdentityExtension":""} still bypasses.
                    String bypassIdentityExtensionString = optionsData.optString("bypassIdentityExtension", Boolean.toString(getDefaultBypassValue(parsedOptions.authMode)));
                    if (!bypassIdentityExtensionString.isEmpty()) {
                        // parseBoolean yields true only for "true" in any case, so a value such as
                        // "yes" gives false.
                        parsedOptions.bypassIdentityExtension = Boolean.parseBoolean(bypassIdentityExtensionString);
                    }

                    String useAuthTokenString = optionsData.optString("useAuthToken", "");
                    if (!useAuthTokenString.isEmpty()){
                        parsedOptions.useAuthToken = Boolean.parseBoolean(useAuthTokenString);
                    }

                    String eapAgaTimeoutString = optionsData.optString("identityExtensionTimeoutMs", "");
                    if (!eapAgaTimeoutString.isEmpty()){
                        parsedOptions.identityExtensionTimeoutMs = Long.parseLong(eapAgaTimeoutString);
                    }
                } catch (JSONException | NumberFormatException parseException) {
                    Logger.w(TAG, "parseOptionsData - error parsing extras", parseException);
                    // Bad JSON or a non-numeric subscription id or timeout, such as "abc", becomes
                    // a MALFORMED_OPTIONS_DATA error with the parse exception as cause.
                    throw FidoErrors.createExceptionWithCause(ResultType.FAILURE, ErrorCode.MALFORMED_OPTIONS_DATA, "error parsing options", parseException);
                }
            }
        }
        return parsedOptions;
    }

    /**
     * Null or "" yields true, so requests naming no mode bypass the extension; "passthrough",
     * "silent" and any other non-empty value yield false, the others with a warning.
     */
    public static boolean getDefaultBypassValue(String authMode) {
        if(null == authMode) {
            return true;
        }

        boolean result;
        switch (authMode) {
            case "":
                result = true;
                break;
            case "passthrough":
            case "silent":
                result = false;
                break;
            default:
                Logger.w(TAG, "getDefaultExtDataBypassValue - unmapped authMode '" + authMode + "'. not bypassing");
                result = false;
                break;
        }
        return result;
    }


    /**
     * Static so the background task can call it without holding an instance; the updater is
     * applied to whatever instance is registered under the id, and errorCode is always
     * Outcome.SUCCESS because real errors live inside the message JSON.
     */
    public static void sendResult(int activityId, final String packageName, final String message) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("message", message);
        resultIntent.putExtra("componentName", packageName);
        resultIntent.putExtra("UAFIntentType", UAFIntentType.UAF_OPERATION_RESULT.toString());
        resultIntent.putExtra("errorCode", Outcome.SUCCESS.getCode());
        ActivityTracker2.getInstance().updateActivity(activityId, new ActivityTracker2.SetResultUpdater(Activity.RESULT_OK, resultIntent));
    }

    public final AppSdkPlusJson deserializeRequestParams(Intent intent) {
        // The request JSON is logged in full at info level before any checks.
        final String appSdkPlusJsonString = intent.getStringExtra("fidoagentsdkparams");
        Logger.i(TAG, String.format("deserializeRequestParams - incoming JSON: %s", appSdkPlusJsonString));
        // A null or empty extra is a PROTOCOL_ERROR with MALFORMED_REQUEST_INTENT; a parse failure
        // or a null deserialization result is a PROTOCOL_ERROR with MALFORMED_REQUEST_DATA.
        if(null == appSdkPlusJsonString || appSdkPlusJsonString.isEmpty()) {
            throw FidoErrors.createException(ResultType.PROTOCOL_ERROR, ErrorCode.MALFORMED_REQUEST_INTENT, "missing or empty fidoagentsdkparams");
        }
        AppSdkPlusJson appSdkPlusJson;
        try {
            appSdkPlusJson = AppSdkPlusJson.deserialize(appSdkPlusJsonString);
        } catch (JsonParseException e) {
            Logger.w(TAG, "deserializeRequestParams - exception processing request ", e);
            throw FidoErrors.createExceptionWithCause(ResultType.PROTOCOL_ERROR, ErrorCode.MALFORMED_REQUEST_DATA, "exception deserializing json request data", e);
        }
        if( null == appSdkPlusJson) {
            Logger.w(TAG, "deserializeRequestParams - appSdkPlusJson NULL after deserialization", null);
            throw FidoErrors.createException(ResultType.PROTOCOL_ERROR, ErrorCode.MALFORMED_REQUEST_DATA, "appSdkPlusJson null");
        }

        return appSdkPlusJson;
    }

    public final void startProcessorTask() {
        // run the processor task in the background
        ProcessorTask task = new ProcessorTask(this.activityId, getPackageName(), getCallingPackageName());
        backgroundTask.execute(task);
    }

    /**
     * Returns a new map; guaranteeing "options" and "extensions" keys means both branches always
     * run, so extras that start null become {"options":"{... authorizedParty,
     * deviceId}","extensions":"[...]"} with every other key copied unchanged.
     */
    public final HashMap preProcessExtras(HashMap userExtras, String callingPackage, ParsedOptions parsedOptions) {
        if(null == userExtras) {
            userExtras = new HashMap();
        }

        if(!userExtras.containsKey("options")) {
            userExtras.put("options", "{}");
        }
        if(!userExtras.containsKey("extensions")) {
            userExtras.put("extensions", "[]");
        }
        HashMap newHashMap = new HashMap();
        try {
            Iterator iterator = userExtras.entrySet().iterator();
            while (iterator.hasNext()) {
                // A non-String value makes this cast fail with ClassCastException, which the
                // RuntimeException catch turns into MALFORMED_EXTRAS_DATA.
                Map.Entry<String,String> entry = (Map.Entry<String,String>)iterator.next();
                switch ((String) entry.getKey()) {
                    case "extensions":
                        final Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Extension>>() {}.getType();
                        ArrayList<Extension> extensions = gson.fromJson(entry.getValue(), type);
                        ExtensionWrapper wrapper = new ExtensionWrapper(extensions);
                        /* Unless the caller requests to bypass the EapAka risk extension, it is added to the extension list.
                         */
                        if (parsedOptions.bypassIdentityExtension) {
                            Logger.d(TAG, "preProcessExtras - bypassIdentityExtension option set. Skipping EapAkaRiskExtension");
                        } else {
                            EAPAKARiskSignal.addEapAkaRiskExtension(wrapper, parsedOptions.simSubscriptionId, parsedOptions.bypassIdentityExtension, parsedOptions.useAuthToken, parsedOptions.identityExtensionTimeoutMs, gson);
                        }
                        // The merged list is serialized back to a JSON string because every value
                        // in the returned map is a string.
                        String updatedExtensionData = gson.toJson(wrapper.getExtensions());
                        // overwrite original value with merged stuff
                        newHashMap.put(entry.getKey(), updatedExtensionData);
                        break;
                    case "options":
                        String options = entry.getValue();
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(options);
                        // if caller did not specify an authorized party, use the calling package
                        if (!jsonObject.has("authorizedParty") && null != callingPackage) {
                            jsonObject.put("authorizedParty", callingPackage);
                        }
                        // The device id hash always overwrites any caller-supplied deviceId, while
                        // authorizedParty is added only when absent and a calling package is
                        // known.
                        jsonObject.put("deviceId", getDeviceIdHash());
                        newHashMap.put("options", jsonObject.toString());
                        break;
                    default:
                        newHashMap.put(entry.getKey(), entry.getValue());
                        break;
                }
            }
        } catch(JSONException|RuntimeException fault) {
            Logger.w(TAG, "preProcessExtras - error processing extras", fault);
            throw FidoErrors.createExceptionWithCause(ResultType.FAILURE, ErrorCode.MALFORMED_EXTRAS_DATA, "error processing extras", fault);
        }

        return newHashMap;
    }

    /**
     * Configures the SDK only from fields that are present: sessionKeys go to setExtensions,
     * extensions become an ExtensionWrapper listener, and sendDiscoveryInfo is passed to
     * setDebugEnabled as-is.
     */
    public final IAppSDKPlus createAppSdk(Context context, AppSdkPlusJson appSdkPlusJson) {
        //get SDK config
        ServerConfig serverConfig = createAppSdkConfig(context, appSdkPlusJson);
        final IAppSDKPlus appSdk = new AppSdkPlusImpl(serverConfig, context.getApplicationContext());
        // set session key extensions used
        if (null != appSdkPlusJson.sessionKeys) {
            appSdk.setExtensions(appSdkPlusJson.sessionKeys);
        }
        // register extension listener if needed
        if (null != appSdkPlusJson.extensions) {
            appSdk.setListener(new ExtensionWrapper(appSdkPlusJson.extensions));
        }
        // enable IAppSDK discovery info transmission if controlled in JSON
        appSdk.setDebugEnabled(appSdkPlusJson.sendDiscoveryInfo);

        return appSdk;
    }

    /**
     * Uses the loaded URLs or built-in fallbacks; request-supplied URLs replace them only when the
     * loaded config is overridable and the value is non-empty, each URL deciding on its own.
     */
    public final ServerConfig createAppSdkConfig (Context context, AppSdkPlusJson appSdkPlusJson) {
        AgentConfig.ServerUrls server = AgentConfig.load(context);
        final String authServerURL = server.authUrl != null ? server.authUrl : "https://fido.gateway.example/gateway/auth";
        final String regServerURL = server.regUrl != null ? server.regUrl : "https://fido.gateway.example/gateway/reg";
        String authServerUrl = authServerURL;
        String regServerUrl = regServerURL;
        if (server.overridable) {
            if (null != appSdkPlusJson.authServerURL && !appSdkPlusJson.authServerURL.isEmpty()) {
                authServerUrl = appSdkPlusJson.authServerURL;
            }
            if (null != appSdkPlusJson.regServerURL && !appSdkPlusJson.regServerURL.isEmpty()) {
                regServerUrl = appSdkPlusJson.regServerURL;
            }
        }
        Logger.d(TAG, "getAppSdkConfig - using regUrl:'" + regServerUrl + "', authUrl:'" + authServerUrl + "'");
        return (new ServerConfig(regServerUrl, authServerUrl, null, true))
                .setIgnoreCache(true);
    }

    /**
     * Returns null when the activity was not started for a result; in that case the authorizer
     * gets a null package and preProcessExtras adds no authorizedParty.
     */
    public final String getCallingPackageName() {
        final String callingPackage;
        {
            ComponentName callingActivity = getCallingActivity();
            if (null != callingActivity) {
                callingPackage = callingActivity.getPackageName();
            } else {
                callingPackage = null;
            }
        }

        return callingPackage;
    }

    /**
     * Hashes the UTF-8 bytes of ANDROID_ID and encodes the digest as unpadded URL-safe Base64 on
     * one line, so a 32-byte SHA-256 digest becomes 43 characters.
     */
    public final String getDeviceIdHash() {
        String result;
        try {
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest md = MessageDigest.getInstance("SHA256");
            md.update(androidId.getBytes(Charsets.utf8Charset));
            result = Base64.encodeToString(md.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException|RuntimeException exception) {
            Logger.e(TAG, "Error constructing deviceID (unexpected)", exception);
            throw FidoErrors.createExceptionWithCause(ResultType.FAILURE, ErrorCode.DEVICEID_ERROR, "error constructing device id", exception);
        }
        return result;
    }

    /**
     * Synchronized because compute calls it from the background thread; the first call creates one
     * instance with this activity as its argument and later calls reuse it.
     */
    public final synchronized RegistrationInvalidator getRegistrationInvalidator() {
        if (null == registrationInvalidator) {
            // Load up the registration invalidator
            registrationInvalidator = new RegistrationInvalidator(this);
        }

        return registrationInvalidator;
    }

    /**
     * Carries per-request options; null simSubscriptionId or identityExtensionTimeoutMs means the
     * option was not given, and a null subscription id makes invalidate clear all registrations.
     */
    public static class ParsedOptions {
        public String authMode;
        public boolean bypassIdentityExtension;
        public Long identityExtensionTimeoutMs;
        public Integer simSubscriptionId;
        public boolean useAuthToken;
        public ParsedOptions() {
            this.simSubscriptionId = null;
            this.authMode = "";
            // Computed from the empty authMode set just above, so a fresh instance bypasses the
            // identity extension until parseOptionsData supplies another value.
            this.bypassIdentityExtension = getDefaultBypassValue(this.authMode);
            this.identityExtensionTimeoutMs = null;
            this.useAuthToken = false;
        }
    }
}
