/*
 * Runs one passport SDK request per activity launch and returns its outcome to the calling app as
 * an activity result. On a fresh start the activity gets an id from ActivityTracker, marks a
 * request as started in IntentQueue, and hands itself, wrapped in an ActivityProxy, to a
 * background task. The task parses the JSON from the launching intent, dispatches on its method to
 * AppSDKPlus, builds a response JSON and posts it as a string to the tracker's live data for that
 * id. The activity observes that live data, turns the posted string into the result intent and
 * finishes. The id is saved across recreation so a recreated instance observes the same channel.
 */
package com.dorrotro.android.passportsdksvc;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusJson;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ActivityTracker;
import com.dorrotro.android.client.utils.BaseTask;
import com.dorrotro.android.client.utils.IntentQueue;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResultSink;

public class PassportSDKIntentActivity extends ComponentActivity {
    /**
     * Intent extra key for the request JSON that doInBackground reads and passes to
     * AppSdkPlusJson.deserialize.
     */
    public static final String PASSPORT_SDK_PARAMS = "passportsdkparams";

    public static final String SESSION_DATA = "sessionData";
    public static final String PROFILE_DATA = "profileData";
    public static final String INFO_LIST = "infoList";
    /**
     * Key for the ResultType name, which sendResult adds after any method-specific fields.
     */
    public static final String RESULT_TYPE = "ResultType";
    /**
     * Outer key under which sendResult stores the whole inner response as a JSON string rather
     * than as a nested object.
     */
    public static final String UAF_PROTOCOL_MESSAGE = "uafProtocolMessage";
    public static final String ADDITIONAL_DATA = "additionalData";
    /**
     * Tracker-assigned id that links this activity to its live data; onSaveInstanceState keeps it
     * so a recreated instance keeps observing the same result.
     */
    public int activityId;

    public static class PassportAPIProcessorTask extends BaseTask<ActivityProxy> {
        public final int activityId;
        /**
         * Filled by doInBackground and completed by sendResult; because handleException also calls
         * sendResult, fields put before a failure stay in the response next to FAILURE.
         */
        public final JSONObject responseJson;

        public PassportAPIProcessorTask(int activityId) {
            Logger.i("PassportSDKIntentActivity", "PassportAPIProcessorTask: PassportAPIProcessorTask");
            this.activityId = activityId;
            responseJson = new JSONObject();
        }

        @Override
        public void doInBackground(ActivityProxy... activityProxies) {
            Logger.i("PassportSDKIntentActivity", "PassportAPIProcessorTask: doInBackground");
            // Only the first proxy is read; onCreate passes exactly one.
            ActivityProxy activityProxy = activityProxies[0];
            // Stays SUCCESS unless the default case, a caught exception or the null-method branch
            // overwrites it.
            ResultType resultType = ResultType.SUCCESS;
            // Get intent so that we can collect the control parameters
            //
            final Intent intent = activityProxy.getIntent();
            try {
                String passportSdkJson = intent.getStringExtra(PASSPORT_SDK_PARAMS);
                Logger.i("PassportSDKIntentActivity", "Incoming passport JSON received");
                final AppSdkPlusJson appSdkPlusJson = AppSdkPlusJson.deserialize(passportSdkJson);
                // A null method is reported by throwing, so it reaches the AppSDKException catch
                // below, and e.getResultType() yields the PROTOCOL_ERROR set just before the
                // throw.
                if (appSdkPlusJson.method != null) {
                    // Each request builds a new AppSDKPlus with remote mode on and the request's
                    // server URLs, adapter and protocol type.
                    final AppSDKPlus appSDKPlus = new AppSDKPlus(new AppSdkPlusConfig(
                            appSdkPlusJson.regServerURL,
                            appSdkPlusJson.authServerURL,
                            appSdkPlusJson.serverAdapter,
                            true)
                            .setRemote(true)
                            .setProtocolType(appSdkPlusJson.protocolType),
                            activityProxy.getApplicationContext());
                    // Session keys are optional; when they are absent, setSessionKeys is not
                    // called.
                    if (appSdkPlusJson.sessionKeys != null) {
                        appSDKPlus.setSessionKeys(appSdkPlusJson.sessionKeys);
                    }
                    appSDKPlus.setSendDiscoveryInfo(appSdkPlusJson.sendDiscoveryInfo);
                    AuthenticationData authenticationData = null;
                    switch (appSdkPlusJson.method) {
                        case register:
                            authenticationData = appSDKPlus.register(
                                    activityProxy,
                                    appSdkPlusJson.sessionData,
                                    appSdkPlusJson.extras);
                            // Register adds sessionData only when both the result and its
                            // sessionData are non-null; otherwise the response holds only
                            // ResultType.
                            if (authenticationData != null) {
                                if (authenticationData.sessionData != null) {
                                    responseJson.put(SESSION_DATA, new JSONObject(authenticationData.sessionData.getMap()));
                                }
                            }
                            break;
                        case checkRegPossible:
                            authenticationData = appSDKPlus.checkRegPossible(
                                    activityProxy,
                                    appSdkPlusJson.sessionData,
                                    appSdkPlusJson.extras);
                            if (authenticationData != null) {
                                // additionalInfo is put as returned, not wrapped in a new
                                // JSONObject.
                                if (authenticationData.additionalInfo != null) {
                                    responseJson.put(ADDITIONAL_DATA, authenticationData.additionalInfo);
                                }
                            }
                            break;
                        case authenticate:
                            authenticationData = appSDKPlus.authenticate(
                                    activityProxy,
                                    appSdkPlusJson.sessionData,
                                    appSdkPlusJson.extras);
                            // The session map becomes a nested object, so a map holding {a=1} is
                            // written as "sessionData":{"a":1}.
                            responseJson.put(SESSION_DATA, new JSONObject(authenticationData.sessionData.getMap()));
                            if (authenticationData.profileData != null) {
                                responseJson.put(PROFILE_DATA, new JSONObject(authenticationData.profileData));
                            }
                            break;
                        case checkAuthPossible:
                            final String appIDUrl = appSdkPlusJson.appIDUrl;
                            final String policy = appSdkPlusJson.policy;
                            // The request chooses the overload: with no appIDUrl the session data
                            // and extras are used, otherwise appIDUrl and policy, where policy may
                            // be null.
                            if (appIDUrl == null) {
                                appSDKPlus.checkAuthPossible(
                                        activityProxy,
                                        appSdkPlusJson.sessionData,
                                        appSdkPlusJson.extras);
                            } else {
                                appSDKPlus.checkAuthPossible(
                                        activityProxy,
                                        appIDUrl,
                                        policy);
                            }
                            break;
                        case transact:
                            authenticationData = appSDKPlus.transact(
                                    activityProxy,
                                    appSdkPlusJson.sessionData,
                                    appSdkPlusJson.transactionID,
                                    appSdkPlusJson.extras);
                            responseJson.put(SESSION_DATA, new JSONObject(authenticationData.sessionData.getMap()));
                            if (authenticationData.profileData != null) {
                                responseJson.put(PROFILE_DATA, new JSONObject(authenticationData.profileData));
                            }
                            break;
                        case checkTransPossible:
                            // Nothing is added to responseJson here, so a successful check is
                            // reported only through ResultType.
                            appSDKPlus.checkTransPossible(
                                    activityProxy,
                                    appSdkPlusJson.sessionData,
                                    appSdkPlusJson.transactionID,
                                    appSdkPlusJson.extras);
                            break;
                        case deregister:
                            // The registration handle comes from jsonRegAuthrInfo; a JSONException
                            // from that lookup ends in the FAILURE branch below.
                            appSDKPlus.deleteRegistration(
                                    activityProxy,
                                    appSdkPlusJson.sessionData,
                                    appSdkPlusJson.jsonRegAuthrInfo.getString("handle"),
                                    appSdkPlusJson.extras);
                            break;
                        case update:
                            appSDKPlus.updateRegistration(
                                    activityProxy,
                                    appSdkPlusJson.sessionData,
                                    appSdkPlusJson.jsonRegAuthrInfo.getString("handle"),
                                    appSdkPlusJson.regData,
                                    appSdkPlusJson.extras);
                            break;
                        case clearLocalRegistrations:
                            appSDKPlus.clearLocalRegistrations(activityProxy, appSdkPlusJson.appIDUrl, appSdkPlusJson.aaid);
                            break;
                        case hasPlatformAuthenticator:
                            appSDKPlus.hasPlatformAuthenticator(activityProxy);
                            break;
                        default:
                            // An enum value without a case falls here and reports PROTOCOL_ERROR
                            // without throwing.
                            resultType = ResultType.PROTOCOL_ERROR;
                    }
                } else {
                    resultType = ResultType.PROTOCOL_ERROR;
                    throw new AppSDKException(
                            resultType,
                            "Unsupported method name provided"
                    );
                }
            } catch (AppSDKException e) {
                // SDK errors keep their own result type, so the caller sees the specific failure
                // rather than a generic one.
                Logger.e("PassportSDKIntentActivity", "Problem during passport message processing", e);
                resultType = e.getResultType();
            } catch (JSONException e) {
                Logger.e("PassportSDKIntentActivity", "Problem parsing passport message", e);
                // Malformed request or response JSON is reported as FAILURE.
                resultType = ResultType.FAILURE;
            } finally {
                // Finish is requested on the proxy on every path out of the try, including a
                // RuntimeException, and before any result is posted.
                activityProxy.finish();
            }
            // Reached after normal completion or a caught AppSDKException or JSONException; a
            // RuntimeException leaves before this call.
            sendResult(resultType);
        }

        @Override
        public void handleException(RuntimeException e, ActivityProxy... params) {
            Logger.e("PassportSDKIntentActivity", "passport message processing failed due to RuntimeException", e);
            // A runtime failure still posts a result, so the observing activity is not left
            // waiting.
            sendResult(ResultType.FAILURE);
        }

        public final void sendResult(ResultType resultType) {
            // If encoding fails, this empty string is still posted to the live data.
            String dataJson = "";
            try {
                JSONObject dataObj = new JSONObject();
                responseJson.put(RESULT_TYPE, resultType.toString());
                // The inner object is stored as a string, so a success with no other fields yields
                // {"uafProtocolMessage":"{\"ResultType\":\"SUCCESS\"}","additionalData":""}.
                dataObj.put(UAF_PROTOCOL_MESSAGE, responseJson.toString());
                dataObj.put(ADDITIONAL_DATA, "");
                dataJson = dataObj.toString();
            } catch (JSONException e) {
                Logger.e("PassportSDKIntentActivity", "Exception during PassportAPIProcessorTask JSON encoding", e);
            }
            // Lookup by the id captured at construction; when the tracker returns null, nothing is
            // posted.
            ResultSink liveData = ActivityTracker.getInstance().getLiveData(activityId);
            if (liveData != null) {
                liveData.postValue(dataJson);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.i("PassportSDKIntentActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Only a fresh launch starts the task, so a configuration change does not run the request
        // again.
        if (savedInstanceState == null) {
            activityId = ActivityTracker.getInstance().onCreateActivity();
            // Paired with IntentQueue.finishRequest in finishWithResult, which runs when the
            // posted result arrives.
            IntentQueue.startRequest();
            new PassportAPIProcessorTask(activityId).execute(ActivityProxy.createFromActivity(this));
        } else {
            activityId = savedInstanceState.getInt("activityId");
        }
        // Both fresh and restored instances observe the tracker's live data for the same id, so a
        // result posted while the activity is being recreated can still reach the new instance.
        ActivityTracker.getInstance().getLiveData(activityId).observe(this, this::finishWithResult);

        // Registers a back-press callback bound to this activity's lifecycle.
        this.getOnBackPressedDispatcher().addCallback(this, new PassportSDKIntentActivity$1());
    }

    private void finishWithResult(Object resultString) {
        IntentQueue.finishRequest();

        // Post a JSON string back to the caller of this module
        //
        String resultJsonString = (String)resultString;
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("message", resultJsonString);
        resultIntent.putExtra("componentName", "com.dorrotro.android.passport2");
        // errorCode is always the SUCCESS code; the operation's real outcome travels in the
        // ResultType field inside message.
        resultIntent.putExtra("errorCode", Outcome.SUCCESS.getUafErrorCode());
        resultIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
        // RESULT_OK is set for every posted result, including failures, so the caller must parse
        // message to tell them apart.
        setResult(RESULT_OK, resultIntent);

        // Clean up resources
        //
        finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Hands the id and this instance back to the tracker when the activity is destroyed.
        ActivityTracker.getInstance().onDestroyActivity(activityId, this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under the same key that onCreate reads back when savedInstanceState is non-null.
        bundle.putInt("activityId", activityId);
    }
}
