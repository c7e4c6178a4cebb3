package com.dorrotro.android.client.appsdk_plus;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.appsdk.jsonapi.App;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ManageRegistrationsRequest;
import unnamed.FragmentLauncher;
import unnamed.RegistrationFragmentLauncher;
import unnamed.PendingTransaction;
import unnamed.PendingAuthsFragmentRequest;
import unnamed.ProviderHolder2;
import unnamed.RegistrationFragmentRequest;

/**
 * Public interface for the App SDK Plus API
 */
public abstract class IAppSDKPlus
{
    protected final AppSdkPlusConfig mAppSdkPlusConfig;

    public static final String EXTRA_KEY_CANCEL_PENDING_AUTH="cancelPendingAuth";
    public static final String EXTRA_KEY_AUTH_NOTIFICATION_TEXT = "authNotificationText";
    public static final String EXTRA_KEY_OPTIONS="options";
    public static final String EXTRA_KEY_NONCE="nonce";
    public static final String EXTRA_KEY_STATE="state";
    public static final String EXTRA_KEY_OPTION_TRANSACTION_TEXT ="transactionText";
    public static final String EXTRA_KEY_OOBREFID ="oobRefId";
    public static final String EXTRA_KEY_OPTION_POLICY_NAME="policyName";
    public static final String EXTRA_KEY_USER_MEDIATION="userMediation";
    public static final String EXTRA_KEY_CORRELATION_ID="correlationId";
    public static final String EXTRA_KEY_ASK_CREDENTIAL_NAME="AskSecurityKeyCredentialName";
    public static final String EXTRA_KEY_CONTEXT_DATA="contextData";
    public static final String EXTRA_KEY_REGISTRATION_NAME="registrationName";
    public static final String EXTRA_KEY_QR_SUPPORTED="qrSupported";
    public static final String EXTRA_KEY_QR_TYPE="qrType";
    public static final String EXTRA_KEY_QR_WEB_URL="qrWebUrl";
    public static final String EXTRA_KEY_SUGGEST_REG_ENABLED="suggestRegEnabled";
    public static final String EXTRA_KEY_QUICK_ENABLE="quickAuthEnable";
    public static final String EXTRA_KEY_QUICK_DATA="quickAuthData";
    public static final String EXTRA_KEY_SIGN_UP_EMAIL_ADDRESS="emailAddress";
    public static final String EXTRA_KEY_SIGN_UP_PHONE_NUMBER="phoneNumber";
    public static final String EXTRA_KEY_SIGN_UP_PHOTO_ID="photoID";
    public static final String EXTRA_KEY_SIGN_UP_FIDO="fido";
    public static final String EXTRA_KEY_SIGN_UP_ENABLED="enabled";
    public static final String EXTRA_KEY_SIGN_UP_FULL_NAME="fullName";
    public static final String EXTRA_KEY_PREFER_IMMEDIATELY_AVAILABLE_CREDENTIALS="preferImmediatelyAvailableCredentials";
    public static final String EXTRA_KEY_AUTO_REG="autoReg";
    public static final String EXTRA_KEY_AUTO_FIDO_AUTH="autoFidoAuth";
    public static final String EXTRA_KEY_CLIENT_ID="client_id";
    public static final String EXTRA_KEY_REDIRECT_URL="redirect_uri";
    public static final String EXTRA_KEY_EXTENSIONS="extensions";
    public static final String EXTRA_KEY_USER_NAME="userName";
    public static final String EXTRA_KEY_USER_DISPLAY_NAME = "userDisplayName";
    public static final String EXTRA_KEY_SIGN_IN_QUICK_MODE = "signInQuickMode";
    public static final String EXTRA_KEY_USE_SIGN_IN_WITH_MOBILE = "signInWithMobile";
    public static final String EXTRA_KEY_QUICK_AUTH_DATA_KEY_NAME = "quickAuthDataKeyName";
    public static final String EXTRA_KEY_RULE_SET_NAME = "ruleSetName";
    public static final String EXTRA_KEY_CURRENT_DEVICE_ONLY = "currentDeviceOnly";
    public static final String EXTRA_KEY_FALLBACK_OLD_FIDO2 = "fallbackToOlderFido2APIs";
    public static final String EXTRA_KEY_EXCLUDE_AUTHENTICATORS = "excludeAuthenticators";
    public static final String EXTRA_KEY_USE_USERNAME_FOR_OTP = "useUserNameForOTP";
    public static final String EXTRA_KEY_OTP_IDENTIFIER = "otpIdentifier";
    public static final String EXTRA_KEY_RESPONSE_TYPES = "response_types";
    public static final String EXTRA_KEY_SCOPE = "scope";

    public static final String QUICK_AUTH_FIDO2_DATA_KEY_NAME = "dataFido2";

    public static final String USER_MEDIATION_CONDITIONAL = "conditional";

    protected final Context   mContext;

    protected final IRestClient mRestClient;
    /**
     * Stays null until setSessionKeys is called. The list is passed as-is to every RestParams
     * built afterwards.
     */
    protected List<String> mSessionKeys = null;

    /**
     * Checks whether the authenticator identified by the given handle is listed in the
     * excluded authenticators of the extras.
     */
    public static boolean isExcludedAuthenticator(String handle, HashMap extras)
    {
        // With null extras or no exclusion key, the handle is never decoded, so a malformed handle
        // only fails when an exclusion list is present.
        if (extras != null && extras.containsKey(EXTRA_KEY_EXCLUDE_AUTHENTICATORS))
        {
            // The handle must be URL-safe Base64 of a JSON array with at least two elements.
            // Element 1 is compared with the exclusion list, so a handle that decodes to ["a","b"]
            // is matched against "b". Any other shape throws from the Base64 or Gson parsing.
            String byteString = new String(Base64.decode(handle.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
            String authAaguid = JsonParser.parseString(byteString).getAsJsonArray().get(1).getAsString();
            if (extras.containsKey(EXTRA_KEY_EXCLUDE_AUTHENTICATORS))
            {
                String excludeAuthenticators = (String) extras.get(EXTRA_KEY_EXCLUDE_AUTHENTICATORS);
                if (excludeAuthenticators != null)
                {
                    // The extras value must be a JSON array of strings, such as ["b","c"].
                    // Matching is exact and case-sensitive, and it stops at the first hit.
                    JsonArray excludeAuthsJsonArray = JsonParser.parseString(excludeAuthenticators).getAsJsonArray();
                    for (JsonElement excludeAuth : excludeAuthsJsonArray)
                    {
                        if (excludeAuth.getAsString().equals(authAaguid))
                            return true;
                    }
                }
            }
        }

        return false;
    }

    public IAppSDKPlus(AppSdkPlusConfig appSdkPlusConfig, Context context)
    {
        mAppSdkPlusConfig = appSdkPlusConfig;
        // Only the application context is kept, so this instance never holds on to an Activity
        // passed by the caller.
        mContext          = context.getApplicationContext();
        // A single REST client is built here and shared by every server call this instance makes.
        mRestClient       = RestClientFactory.getInstance().createRestClient(mContext, mAppSdkPlusConfig.restClientParams);
    }
    
    //
    // Registration Interface
    //

    /**
     * Returns an activity proxy for the given activity, or one created from the
     * application context if no activity is given.
     *
     * @param activity Activity passed by the caller
     * @return Valid ActivityProxy instance
     */

    public ActivityProxy createActivityProxy(Activity activity)
    {
        // A null activity falls back to a proxy on the application context. mContext is set in the
        // constructor, so the exception is only reachable if getApplicationContext returned null.
        if (activity == null)
        {
            if (mContext == null)
                throw new IllegalArgumentException("Either Activity or Context should be valid");
            return ActivityProxy.createFromAppContext(mContext, false);
        }
        return ActivityProxy.createFromActivity(activity);

    }

    /**
     * Register a new user or update an existing registration.
     *
     * @param proxy
     * @param userId Identify the user.
     * @param extras
     * @return AuthenticationData JSON block with authentication token.
     */

    public abstract AuthenticationData register(ActivityProxy proxy, SessionData userId, HashMap<String, String> extras);

    /**
     *
     * @param proxy
     * @param userId
     */
    public AuthenticationData register(ActivityProxy proxy, SessionData userId)
    {
        return register(proxy, userId, null);
    }

    /**
     * Register a new user or update an existing registration.
     *
     * @param activity
     * @param userId Identifies the user .
     * @param extras
     * @return AuthenticationData JSON block with authentication token.
     * @deprecated
     */

    @Deprecated
    public AuthenticationData register(Activity activity, SessionData userId, HashMap<String, String> extras)
    {
        // The deprecated Activity overloads own the proxy they create. It is always finished in
        // finally, even when the operation throws, so the proxy must not escape the call.
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            return register(proxy, userId, extras);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Register a new user or update an existing registration.
     *
     * @param activity
     * @param userId Identify the user.
     * @return AuthenticationData JSON block with authentication token.
     * @deprecated
     */

    @Deprecated
    public AuthenticationData register(Activity activity, SessionData userId)
    {
        return register(activity, userId, null);
    }

    /**
     * Update registration in server.
     *
     * @param proxy
     * @param userId
     * @param regId
     * @param regData
     * @param extras
     */

    public abstract void updateRegistration(ActivityProxy proxy, SessionData userId, String regId, RegData regData , HashMap<String, String> extras);

    /**
     * Update registration in server.
     *
     * @deprecated
     * @param activity
     * @param userId
     * @param regId
     * @param regData
     * @param extras
     */

    @Deprecated
    public void updateRegistration(Activity activity, SessionData userId, String regId, RegData regData, HashMap<String, String> extras)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            updateRegistration(proxy, userId, regId, regData, extras);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Delete all registrations of the user from the server.
     *
     * The SessionData should include the current user name and device ID.
     *
     * @param proxy
     * @param userId
     * @param extras
     */

    public abstract void deleteAllRegistrations(ActivityProxy proxy, SessionData userId, HashMap<String, String> extras);

    /**
     * Delete all registrations of the user from the server.
     *
     * The SessionData should include the current user name and device ID.
     *
     * @param activity
     * @param userId
     * @param extras
     * @deprecated
     */

    @Deprecated
    public void deleteAllRegistrations(Activity activity, SessionData userId, HashMap<String, String> extras)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            deleteAllRegistrations(proxy, userId, extras);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Delete one registration of the user from the server.
     *
     * The SessionData should include the current user name and device ID.
     *
     * @param proxy
     * @param userId
     * @param regId
     * @param extras
     */

    public abstract void deleteRegistration(ActivityProxy proxy, SessionData userId, String regId, HashMap<String, String> extras);

    /**
     *
     * @deprecated
     * @param activity
     * @param userId
     * @param regId
     * @param extras
     */

    @Deprecated
    public void deleteRegistration(Activity activity, SessionData userId, String regId, HashMap<String, String> extras)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            deleteRegistration(proxy, userId, regId, extras);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Return a list of current registrations of the user from the server.
     * <br>
     * <p>
     *     The SessionData should include the current user name and device ID.
     * </p>
     * <br>
     * <p>
     *     Each authenticator is returned with the "info" and "id" of its device.
     * </p>
     * @param userId
     * @param extras
     * @return JSONArray of the registrations of all protocol families.
     */

    public JSONArray getRegistrations(SessionData userId, HashMap<String, String> extras)
    {
        // This one request object is reused for every protocol family. setProtocolFamily changes
        // it in place before each toJSON call, so the correlation ID stays the same across all
        // families.
        RestRequest   request  = new RestRequest()
                .setOperation(OperationType.LIST_REG)
                .setCorrelationId(getCorrelationID(extras))
                ;

        RestParams restParams = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(userId)
                .setSessionKeys(mSessionKeys)
                .setExtras(extras)
                ;

        // This holds the last parsed response. If a later family fails, the error gets the
        // previous family's response ID. If the first request fails, no ID is attached.
        RestResponse response = null;
        JSONArray jarray = new JSONArray();

        try
        {
            // One request is sent per concrete protocol family. BOTH and NEITHER are combined
            // values, not families to query. Results are appended to one array in enum order, and
            // the first failing family aborts the rest.
            for (ProtocolType rawProtocolType : ProtocolType.values())
            {
                ProtocolType protocolType = rawProtocolType;

                if(protocolType == ProtocolType.BOTH || protocolType == ProtocolType.NEITHER)
                    continue;


                JsonObject responseJson = mRestClient.sendRequest(request.setProtocolFamily(protocolType.protocolName()).toJSON(), restParams);
                response = RestResponse.fromJSON(responseJson);
                // Besides filling jarray, this reports each family to the operation listener. A
                // caller with N families gets N onComplete callbacks before the array is returned.
                collectRegistrations(response.registrations, protocolType, extras, jarray);
            }
            return jarray;
        }
        catch(AppSDKException e)
        {
            // The operation type is always tagged before rethrowing, so callers can tell a listing
            // failure apart from others.
            if(response != null)
            {
                ErrorInfoHelper.setCorrelationID(e, response.id);
            }
            ErrorInfoHelper.setOperationType(e, OperationType.LIST_REG);
            throw e;
        }
    }

    /**
     * Authenticators are appended to chunkJArray as they are read, and a per-family copy goes to
     * the listener. If registrations is null, the listener still gets an empty array for this
     * family.
     */
    public final void collectRegistrations(JsonArray registrations, ProtocolType protocolType, HashMap extras, JSONArray chunkJArray)
    {
        JSONArray jarray = new JSONArray();
        if (registrations != null)
        {
            try
            {
                for (JsonElement reg : registrations)
                {
                    // A registration without a device object is a server error. The listener is
                    // told before the throw, and entries already appended to chunkJArray stay
                    // there.
                    JsonObject device = reg.getAsJsonObject().getAsJsonObject("device");
                    if (device == null)
                    {
                        OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.LIST_REG, new AppSDKException(ResultType.SERVER_ERROR), extras);
                        throw new AppSDKException(ResultType.SERVER_ERROR);
                    }
                    // Missing device fields become the literal "UNKNOWN" rather than being left
                    // out, so every returned entry carries both keys.
                    String deviceInfo = device.has("info") ? device.get("info").getAsString() : "UNKNOWN";
                    String deviceId = device.has("id") ? device.get("id").getAsString() : "UNKNOWN";
                    JsonArray authsJsonObject = reg.getAsJsonObject().getAsJsonArray("authenticators");

                    // A registration without an authenticators array is treated like a missing
                    // device: notify, then throw.
                    if (authsJsonObject == null)
                    {
                        OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.LIST_REG, new AppSDKException(ResultType.SERVER_ERROR), extras);
                        throw new AppSDKException(ResultType.SERVER_ERROR);
                    }
                    for (JsonElement auth : authsJsonObject)
                    {
                        JsonObject jauth = auth.getAsJsonObject();

                        // Every authenticator must carry a string handle. Without one, get returns
                        // null and the call throws before any exclusion check.
                        if (isExcludedAuthenticator(auth.getAsJsonObject().get("handle").getAsString(), extras))
                            continue;

                        // Each Gson object is copied into an org.json object. The same JSONObject
                        // instance is placed in both the caller's array and the per-family array.
                        JSONObject jObject = new JSONObject(jauth.toString());
                        // The device "info" and "id" overwrite any authenticator fields with the
                        // same names.
                        jObject.put("info", deviceInfo);
                        jObject.put("id", deviceId);
                        chunkJArray.put(jObject);
                        jarray.put(jObject);
                    }

                }
            }
            catch (JSONException e)
            {
                // Malformed JSON while copying is reported as a server error, with the parse
                // exception kept as the cause.
                OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.LIST_REG, new AppSDKException(ResultType.SERVER_ERROR), extras);
                throw new AppSDKException(ResultType.SERVER_ERROR,e);
            }
        }

        // onComplete runs only when every registration of the family parsed. Any throw above skips
        // it.
        IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
        operationData.registrations = jarray;
        operationData.protocolFamily = protocolType.protocolName();
        OperationResultListener.getInstance(mContext).onComplete(OperationResultListener.ListenerOperationType.LIST_REG, operationData, extras);
    }

    /**
     * Return a list of current registrations of the user from the server.
     * <br>
     * <p>
     *     The SessionData should include the current user name and device ID.
     * </p>
     * @param activity
     * @param userId
     * @param extras
     * @return JSONArray of the registrations of all protocol families.
     * @deprecated
     */

    @Deprecated
    public JSONArray getRegistrations(Activity activity, SessionData userId, HashMap<String, String> extras)
    {
        return getRegistrations(userId, extras);
    }

    /**
     * Request if there are any pending authentications for this user
     *
     * @param sessionData
     * @param extras
     * @return List of pending authentications
     */
    public List<PendingTransaction> getPendingAuths(SessionData sessionData, HashMap<String, String> extras)
    {
        RestRequest request = new RestRequest()
                .setOperation(OperationType.LIST_OOB_AUTH)
                .setCorrelationId(getCorrelationID(extras));

        RestParams restParams = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.authServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setExtras(extras)
                ;

        // Only the exact string "true" limits the query to this device and app. "TRUE", "1" or a
        // missing key list pending auths without that restriction.
        if(extras != null &&  extras.containsKey(EXTRA_KEY_CURRENT_DEVICE_ONLY) && "true".equals(extras.get(EXTRA_KEY_CURRENT_DEVICE_ONLY)))
        {
            // The device ID and the app name are computed on every call, not cached.
            request.setDeviceId(new DeviceIDUtil(mContext).getDeviceId())
                   .setAppName(new App().computeForThisApp(mContext).name);
        }
        RestResponse response = null;
        try
        {
            // Pending auths go to the auth server URL, unlike registration listing, which uses the
            // registration server URL.
            JsonObject responseJSon = mRestClient.sendRequest(request.toJSON(), restParams);
            response = RestResponse.fromJSON(responseJSon);

            return PendingTransaction.parseAll(response.pendingAuths);
        }
        catch(AppSDKException e)
        {
            // The correlation ID is copied from the server response only when parsing got that
            // far. The operation type is tagged either way.
            if(response != null)
                ErrorInfoHelper.setCorrelationID(e, response.id); // Set the correlation ID received from server
            ErrorInfoHelper.setOperationType(e, OperationType.LIST_OOB_AUTH);
            throw e;
        }
    }
    
    //
    // Authentication Interface
    //

    /**
     * One and only one authenticator will be chosen.
     *  <br>
     *  <p>
     *      The user will be asked to select if the current device has multiple registrations.
     *      The user can switch registrations after they are selected.
     *  </p>
     *   @param proxy
     *   @param userId identifies the user in SessionData.
     *   @param extras
     *   @return Successful Authentication will return JSON with authentication token.
     *   @deprecated
     * */

    @Deprecated
    public abstract AuthenticationData authenticate(ActivityProxy proxy, SessionData userId, HashMap<String, String> extras);

    /**
     * One and only one authenticator will be chosen.
     *  <br>
     *  <p>
     *      The user will be asked to select if the current device has multiple registrations.
     *      The user can switch registrations after they are selected.
     *  </p>
     *   @param proxy
     *   @param userId identifies the user in SessionData.
     *   @return Successful Authentication will return JSON with authentication token.
     *   @deprecated
     * */
    @Deprecated
    public AuthenticationData authenticate(ActivityProxy proxy, SessionData userId)
    {
        return authenticate(proxy, userId, null);
    }

    /**
     * One and only one authenticator will be chosen.
     *  <br>
     *  <p>
     *      The user will be asked to select if the current device has multiple registrations.
     *      The user can switch registrations after they are selected.
     *  </p>
     *   @param activity Activity for interaction with the user.
     *   @param userId identifies the user in SessionData.
     *   @param extras
     *   @return Successful Authentication will return JSON with authentication token.
     *   @deprecated
     * */

    @Deprecated
    public AuthenticationData authenticate(Activity activity, SessionData userId, HashMap<String, String> extras)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            return authenticate(proxy, userId, extras);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * One and only one authenticator will be chosen.
     *  <br>
     *  <p>
     *      The user will be asked to select if the current device has multiple registrations.
     *      The user can switch registrations after they are selected.
     *  </p>
     *   @param activity Activity for interaction with the user.
     *   @param userId identifies the user in SessionData.
     *   @return Successful Authentication will return JSON with authentication token.
     *   @deprecated
     * */

    @Deprecated
    public AuthenticationData authenticate(Activity activity, SessionData userId)
    {
        return authenticate(activity, userId, null);
    }

    /**
     * Check the current JWT against server-side policies.
     * If the policies fail then setErrorAttempt() is returned with the appropriate error code.
     * If the current registrations have expired then setRegistrationExpired() is called.
     *
     * @param proxy
     * @param extras
     * @param extraData
     * @deprecated
     */

    @Deprecated
    public abstract void checkAuthPossible(ActivityProxy proxy, SessionData extras, HashMap<String, String> extraData);

    /**
     * Check whether authentication is possible for the given user.
     *
     * @param proxy
     * @param userId
     * @param mobileNumber
     */

    public abstract void checkAuthPossible(ActivityProxy proxy, String userId, String mobileNumber);

    /**
     * Check the current JWT against server-side policies.
     * If the policies fail then setErrorAttempt() is returned with the appropriate error code.
     * If the current registrations have expired then setRegistrationExpired() is called.
     *
     * @param proxy
     * @param extras
     * @deprecated
     */
    @Deprecated
    public void checkAuthPossible(ActivityProxy proxy, SessionData extras)
    {
        checkAuthPossible(proxy, extras, null);
    }

    @Deprecated
    public void checkAuthPossible(ActivityProxy proxy, String userId)
    {
        checkAuthPossible(proxy, userId, null);
    }

    /**
     * Check the current JWT against server-side policies.
     * If the policies fail then setErrorAttempt() is returned with the appropriate error code.
     * If the current registrations have expired then setRegistrationExpired() is called.
     *
     * @param activity
     * @param extras
     * @param extraData
     * @deprecated
     */

    @Deprecated
    public void checkAuthPossible(Activity activity, SessionData extras, HashMap<String, String> extraData)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            checkAuthPossible(proxy, extras, extraData);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Check the current JWT against server-side policies.
     * If the policies fail then setErrorAttempt() is returned with the appropriate error code.
     * If the current registrations have expired then setRegistrationExpired() is called.
     *
     * @param activity
     * @param extras
     * @deprecated
     */

    @Deprecated
    public void checkAuthPossible(Activity activity, SessionData extras)
    {
        checkAuthPossible(activity, extras, null);
    }

    @Deprecated
    public void checkAuthPossible(Activity activity, String userId, String mobileNumber)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            checkAuthPossible(proxy, userId, mobileNumber);
        }
        finally
        {
            proxy.finish();
        }
    }

    @Deprecated
    public void checkAuthPossible(Activity activity, String userId)
    {
        checkAuthPossible(activity, userId, null);
    }

    /**
     * Clear local registrations.
     *
     * @param proxy
     * @param userId
     * @param mobileNumber
     */

    public abstract void clearLocalRegistrations(ActivityProxy proxy, String userId, String mobileNumber);

    /**
     * Clear local registrations.
     *
     * @param proxy
     * @param userId
     */

    public void clearLocalRegistrations(ActivityProxy proxy, String userId)
    {
        clearLocalRegistrations(proxy, userId, null);
    }

    /**
     * Clear local registrations.
     *
     * @param activity
     * @param userId
     * @param mobileNumber
     * @deprecated
     */

    @Deprecated
    public void clearLocalRegistrations(Activity activity, String userId, String mobileNumber)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            clearLocalRegistrations(proxy, userId, mobileNumber);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Clear local registrations.
     *
     * @param activity
     * @param userId
     * @deprecated
     */

    @Deprecated
    public void clearLocalRegistrations(Activity activity, String userId)
    {
        clearLocalRegistrations(activity, userId, null);
    }

    /**
     * Transaction Confirmation/Transaction Signing.
     *   @param activity
     *   @param userId identifies the user in SessionData.
     *   @param transactionText identifies the data to sign in SessionData.
     *   @param extras
     *   @return Successful Authentication will return JSON with authentication token.
     *   @deprecated
     * */

    @Deprecated
    public abstract AuthenticationData transact(ActivityProxy activity, SessionData userId, String transactionText, HashMap<String, String> extras);

    /**
     * Transaction Confirmation/Transaction Signing.
     *   @param activity
     *   @param userId identifies the user in SessionData.
     *   @param transactionText identifies the data to sign in SessionData.
     *   @return Successful Authentication will return JSON with authentication token.
     *   @deprecated
     * */

    @Deprecated
    public AuthenticationData transact(ActivityProxy activity, SessionData userId, String transactionText)
    {
        return transact(activity, userId, transactionText, null);
    }

    /**
     * Transaction Confirmation/Transaction Signing.
     *   @param activity
     *   @param userId identifies the user in SessionData.
     *   @param transactionText identifies the data to sign in SessionData.
     *   @return Successful Authentication will return JSON with authentication token.
     *   @deprecated
     * */
    @Deprecated
    public AuthenticationData transact(Activity activity, SessionData userId, String transactionText)
    {
        return transact(activity, userId, transactionText, null);
    }

    /**
     * Transaction Confirmation/Transaction Signing.
     *   @param activity
     *   @param userId
     *   @param transactionText
     *   @param extras
     *   @return Successful Authentication will return JSON with authentication token.
     * */

    @Deprecated
    public AuthenticationData transact(Activity activity, SessionData userId, String transactionText, HashMap<String, String> extras)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            return transact(proxy, userId, transactionText, extras);
        }
        finally
        {
            proxy.finish();
        }
     }

    /**
     * Check whether the transaction is possible.
     *   @param userId
     *   @param extras
     *   @param transactionText
     *   @param extraData
     *   @deprecated
     * */

    @Deprecated
    public abstract void checkTransPossible(ActivityProxy userId, SessionData extras, String transactionText, HashMap<String, String> extraData);

    /**
     * Check whether the transaction is possible.
     *   @param userId
     *   @param extras
     *   @param transactionText
     *   @deprecated
     * */

    @Deprecated
    public void checkTransPossible(ActivityProxy userId, SessionData extras, String transactionText)
    {
        checkTransPossible(userId, extras, transactionText, null);
    }

    /**
     * Check whether the transaction is possible.
     *   @param activity
     *   @param userId
     *   @param transactionText
     *   @param extras
     *   @deprecated
     * */

    @Deprecated
    public void checkTransPossible(Activity activity, SessionData userId, String transactionText, HashMap<String, String> extras)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            checkTransPossible(proxy, userId, transactionText, extras);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Check whether the transaction is possible.
     *   @param activity
     *   @param userId
     *   @param transactionText
     *   @deprecated
     * */

    @Deprecated
    public void checkTransPossible(Activity activity, SessionData userId, String transactionText)
    {
        checkTransPossible(activity, userId, transactionText, null);
    }

    /**
     * Check whether the device supports a platform authenticator.
     *
     * @param proxy
     */

    public abstract void hasPlatformAuthenticator( ActivityProxy proxy);

    /**
     * Check whether the device supports a platform authenticator.
     *
     * @param activity
     * @deprecated
     */

    @Deprecated
    public void hasPlatformAuthenticator( Activity activity)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            hasPlatformAuthenticator(proxy);
        }
        finally
        {
            proxy.finish();
        }
    }

    /**
     * Check if registration is possible.
     *
     * @param userId
     * @param extras
     * @param extraData
     */

    public abstract AuthenticationData checkRegPossible(ActivityProxy userId, SessionData extras, HashMap<String, String> extraData);

    /**
     * Check if registration is possible.
     *
     * @param activity
     * @param userId
     * @param extras
     * @deprecated
     */

    @Deprecated
    public AuthenticationData checkRegPossible(Activity activity, SessionData userId, HashMap<String, String> extras)
    {
        ActivityProxy proxy = createActivityProxy(activity);
        try
        {
            return checkRegPossible(proxy, userId, extras);
        }
        finally
        {
            proxy.finish();
        }
    }

    public void checkRegPossible(ActivityProxy userId, SessionData extras)
    {
        checkRegPossible(userId, extras, null);
    }

    /**
     * Check if registration is possible.
     *
     * @param activity
     * @param userId
     * @deprecated
     */

    @Deprecated
    public void checkRegPossible(Activity activity, SessionData userId)
    {
        checkRegPossible(activity, userId, null);
    }

    /**
     * Returns a fragment for registering the user.
     *
     * @param context
     * @param sessionData
     * @param options
     * @return The fragment.
     */

    public Fragment getRegistrationFragment(Context context, SessionData sessionData, HashMap<String, String> options)
    {
        // The result of this comparison is not used. The fragment is built the same way for every
        // protocol type.
        mAppSdkPlusConfig.protocolType.equals(ProtocolType.FIDO2);

        // Options pass through unchanged to the fragment request, together with the config this
        // instance holds.
        return RegistrationFragmentLauncher.getInstance().createFragment(new RegistrationFragmentRequest(sessionData, mAppSdkPlusConfig,options).withContext(context));
    }

    /**
     * Manage registrations of the user
     *
     * @param registrationContext
     * @param sessionData
     * @return Fragment
     */

    public Fragment manageRegistrations(Context registrationContext, SessionData sessionData)
    {
        return manageRegistrations(registrationContext, sessionData, null);
    }

    /**
     * Manage registrations of the user
     *
     * @param registrationContext
     * @param sessionData
     * @param extras
     * @return Fragment
     */
    public Fragment manageRegistrations(Context registrationContext, SessionData sessionData, HashMap<String, String> extras)
    {
        // A null extras value from the two-argument overload is passed through as null.
        return FragmentLauncher.getInstance().createFragment(new ManageRegistrationsRequest(mAppSdkPlusConfig, sessionData, extras).withContext(registrationContext));
    }

    /**
     * Returns a fragment listing the pending authentications of the user.
     *
     * @param context
     * @param sessionData
     * @param extras
     */

    public Fragment getPendingAuthsFragment(Context context, SessionData sessionData, HashMap<String, String> extras)
    {
        // The context argument is not passed to the request here, unlike the other fragment
        // factories.
        return ProviderHolder2.getModuleInstance().createRequest(new PendingAuthsFragmentRequest(mAppSdkPlusConfig, sessionData, extras));
    }

    /**
     * Fetches the user data from the server.
     *
     * @param sessionData
     * @return Server response as a JSON string
     */

    public String fetchUserData(SessionData sessionData)
    {
        return sendOperation(sessionData, OperationType.FETCH_USER_DATA);
    }

    @Deprecated
    public String fetchUserData(Activity activity, SessionData sessionData)
    {
        return fetchUserData(sessionData);
    }

    public void setSendDiscoveryInfo(boolean sendDiscoveryInfo)
    {
        // This changes the config object held by this instance and read by later requests built
        // from it.
        mAppSdkPlusConfig.sendDiscoveryInfo = sendDiscoveryInfo;
    }

    public String purgeUserData(SessionData sessionData)
    {
        return sendOperation(sessionData, OperationType.PURGE_USER_DATA);
    }

    @Deprecated
    public String purgeUserData(Activity activity, SessionData sessionData)
    {
        return purgeUserData(sessionData);
    }

    /**
     * Set the extension list
     *
     * @param extensions
     */
    public void setExtensions(IExtensionList extensions)
    {
        Gson gson = new Gson();
        // The extension names are serialized as a JSON array of strings into the shared
        // AppSDKConfig for this context. For example, ["a","b"] becomes the default for every user
        // of that config, not just this instance.
        JsonArray jsonArray = gson.toJsonTree(extensions.getExtensions(), new TypeToken<List<String>>() {}.getType()).getAsJsonArray();
        AppSDKConfig.getInstance(mContext).set(AppSDKConfig.Key.defaultExtensions, jsonArray);
    }

    /**
     * A missing, null-map or empty correlation ID gets a fresh random UUID on each call. Callers
     * that want one ID across several operations must pass it in extras.
     */
    public String getCorrelationID(HashMap<String,String> extras)
    {
        // If the key maps to a null value, isEmpty throws, because containsKey is true for a null
        // value.
        return (extras != null && extras.containsKey(EXTRA_KEY_CORRELATION_ID) && !extras.get(EXTRA_KEY_CORRELATION_ID).isEmpty())
                ? extras.get(EXTRA_KEY_CORRELATION_ID)
                : UUID.randomUUID().toString();
    }

    public void setSessionKeys(List<String> sessionKeys)
    {
        mSessionKeys = sessionKeys;
    }

    public final String sendOperation(SessionData sessionData, OperationType operationType)
    {
        // This request has no correlation ID and no extras, and it is always sent to the
        // registration server URL for both fetch and purge.
        JsonObject requestJSON = new RestRequest()
                .setOperation(operationType)
                .toJSON();

        RestParams restParams = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                ;

        // Failures from the REST client propagate without the operation type or correlation
        // tagging that the listing methods add.
        JsonObject responseJSON = mRestClient.sendRequest(requestJSON, restParams);
        RestResponse response = RestResponse.fromJSON(responseJSON);

        //Clear cached user details if user data deleted from cloud
        if ("4430".equals(response.statusCode)
                || ("4000".equals(response.statusCode) && operationType == OperationType.PURGE_USER_DATA))
        {
            // Only the currently active user's cache entry is cleared. With no active user,
            // nothing is cleared, but the listener is still notified.
            String userId = AppSDKPlus.getActiveUser();
            if (userId != null)
            {
                UserDataCache.getInstance(mContext).setUserData(userId, null);
            }
            // The listener receives DELETE_REG with empty operation data and null extras, so
            // listeners must tolerate both being empty.
            OperationResultListener.getInstance(mContext).onComplete(OperationResultListener.ListenerOperationType.DELETE_REG, new IOperationResultListener.OperationData(),null);
        }

        // The raw server response is returned whatever its status code. Callers must check the
        // status themselves.
        return responseJSON.toString();
    }

}
