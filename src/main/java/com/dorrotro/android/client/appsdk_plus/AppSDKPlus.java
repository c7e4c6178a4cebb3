/*
 * Runs registration, authentication, transaction, QR out-of-band, update and delete flows by
 * pairing a local client layer (clientApi) with a server reached through mRestClient. Most flows
 * share one shape. RPData is built from caller extras, clientApi creates a request, and a
 * RestRequest plus RestParams (server URL, session data, session keys) is sent. The parsed
 * RestResponse message goes back into clientApi.processResponse, and two-step flows then send a
 * finish request the same way. Outcomes go to the OperationResultListener singleton, and
 * AppSDKException failures are tagged with operation type and correlation ID, then rethrown.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.KeyLock;
import com.dorrotro.android.client.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppSDKPlus extends IAppSDKPlus
{
    /**
     * Metric keys for the Tabulator. The three *_TIME names are timers started and ended around
     * authentication steps, and the INVALID_* names are counters bumped when an init or finish
     * step fails.
     */
    public static final String FINISH_AUTH_TIME = "finishAuthTime";
    public static final String INIT_AUTH_TIME = "initAuthTime";
    public static final String AUTH_TIME = "authTime";
    public static final String NETWORK_TIME = "networkTime";
    public static final String INVALID_INIT_AUTH = "invalidInitAuth";
    public static final String INVALID_FINISH_AUTH = "invalidFinishAuth";
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Process-wide user name shared by every instance through the static getter and setter.
     */
    public static String activeUser = null;

    /**
     * Shared timing store, used only by performAuthentication in this class.
     */
    public final Tabulator metrics = Tabulator.getInstance();

    /**
     * Local client layer that builds protocol requests and consumes server messages. It is created
     * with the configured protocol type, and its AppSDK2 is passed to the OobReceiver singleton in
     * the constructor.
     */
    public final ClientAPI clientApi;



    public AppSDKPlus(AppSdkPlusConfig appSdkPlusConfig, Context context)
    {
        super(appSdkPlusConfig, context);
        clientApi = new ClientAPI(mContext, appSdkPlusConfig.protocolType);
        com.dorrotro.android.client.oobsdk.OobReceiver.instance().setAppSDK2(clientApi.appSdk);
    }

    public AppSdkPlusConfig getAppSdkPlusConfig()
    {
        return mAppSdkPlusConfig;
    }

    /**
     * The extensions map becomes the attributes of createQRCodeSession, so its qrType, qrWebUrl
     * and oobRefId entries shape the request. For registration no notification text is sent, and
     * the request goes to regServerURL.
     */
    public QRCodeSession getQRCodeForReg(SessionData sessionData, HashMap<String, String> extensionsData)
    {
        return createQRCodeSession(sessionData, AppSDK2.Operation.OOB_REG, extensionsData);
    }

    /**
     * Auth variant of the QR flow. Here the authNotificationText entry is also forwarded, and the
     * request goes to authServerURL.
     */
    public QRCodeSession getQRCodeForAuth(SessionData sessionData, HashMap<String, String> extensionsData)
    {
        return createQRCodeSession(sessionData, AppSDK2.Operation.OOB_AUTH, extensionsData);
    }

    /**
     * Policy-only check. With checkPolicy true, performAuthentication returns null once the client
     * layer has processed the init response, so no finish request is sent and no listener is
     * called.
     */
    @Override
    @Deprecated
    public void checkAuthPossible(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> attributes)
    {
        AppSDK2.RPData rpData = createRpData(activityProxy, true, mAppSdkPlusConfig.remote, attributes);
        performAuthentication(sessionData, null, rpData, attributes);
    }

    /**
     * Delegates straight to clientApi with no server round trip, unlike the deprecated overload
     * that contacts authServerURL.
     */
    @Override
    public void checkAuthPossible(ActivityProxy activityProxy, String userName, String displayName)
    {
        clientApi.checkAuthPossible(activityProxy, userName, displayName);
    }

    @Override
    public void hasPlatformAuthenticator(ActivityProxy activityProxy)
    {
        clientApi.hasPlatformAuthenticator(activityProxy);
    }

    /**
     * Same policy-only flow as the deprecated checkAuthPossible, but the transaction ID is sent in
     * the init request. A null or empty ID fails before any RPData is built.
     */
    @Override
    @Deprecated
    public void checkTransPossible(ActivityProxy activityProxy, SessionData sessionData, String transactionId, HashMap<String, String> attributes)
    {
        if (transactionId == null || transactionId.isEmpty())
            throw new IllegalArgumentException("TransactionID could not be null or empty");

        AppSDK2.RPData rpData = createRpData(activityProxy, true, mAppSdkPlusConfig.remote, attributes);
        performAuthentication(sessionData, transactionId, rpData, attributes);
    }

    /**
     * Runs registration with checkPolicy true, so performRegistration stops after the first server
     * round trip. It returns AuthenticationData holding the client's additional data, or null when
     * the client returned none.
     */
    @Override
    public AuthenticationData checkRegPossible(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> attributes)
    {
        AppSDK2.RPData rpData = createRpData(activityProxy, true, mAppSdkPlusConfig.remote, attributes);
        return performRegistration(sessionData, rpData, attributes);
    }

    /**
     * Full authentication with checkPolicy false. The steps are the init request (skipped when the
     * client layer produces none), local processing and the finish request; AuthenticationData is
     * built from the finish response.
     */
    @Override
    @Deprecated
    public AuthenticationData authenticate(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> attributes)
    {
        AppSDK2.RPData rpData = createRpData(activityProxy, false, mAppSdkPlusConfig.remote, attributes);
        return performAuthentication(sessionData, null, rpData, attributes);
    }

    /**
     * Transaction confirmation reuses the authentication flow, placing the transaction ID in both
     * the init and the finish request.
     */
    @Override
    @Deprecated
    public AuthenticationData transact(ActivityProxy activityProxy, SessionData sessionData, String transactionId, HashMap<String, String> attributes)
    {
        if (transactionId == null || transactionId.isEmpty())
            throw new IllegalArgumentException("TransactionID could not be null or empty");

        AppSDK2.RPData rpData = createRpData(activityProxy, false, mAppSdkPlusConfig.remote, attributes);
        return performAuthentication(sessionData, transactionId, rpData, attributes);
    }

    /**
     * Full two-step registration. The returned data carries the session data and additional info
     * from the finish exchange.
     */
    @Override
    public AuthenticationData register(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> attributes)
    {
        AppSDK2.RPData rpData = createRpData(activityProxy, false, mAppSdkPlusConfig.remote, attributes);
        return performRegistration(sessionData, rpData, attributes);
    }

    @Override
    public void clearLocalRegistrations(ActivityProxy activityProxy, String userName, String displayName)
    {
        clientApi.clearLocalRegistrations(activityProxy, userName, displayName);
    }

    /**
     * An explicit handle is required here because performDeleteRegistration treats a null or empty
     * ID as delete-all.
     */
    @Override
    public void deleteRegistration(ActivityProxy activityProxy, SessionData sessionData, String handle, HashMap<String, String> attributes)
    {
        if (handle == null || handle.isEmpty())
            throw new AppSDKException(ResultType.FAILURE, "Registration ID could not be empty");

        performDeleteRegistration(activityProxy, sessionData, handle, attributes);
    }

    /**
     * A null registration ID makes performDeleteRegistration omit the handle. Unless the protocol
     * type is BOTH, the request names the protocol family instead.
     */
    @Override
    public void deleteAllRegistrations(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> attributes)
    {
        performDeleteRegistration(activityProxy, sessionData, null, attributes);
    }

    /**
     * Sends one request to regServerURL carrying the client-built UPDATE_REG request, the
     * registration handle and the new registration data. Any result other than SUCCESS becomes
     * SERVER_ERROR. Only AppSDKException failures reach the listener, as RENAME_REG, and the
     * server's reply message is not passed back to clientApi.
     */
    @Override
    public void updateRegistration(
        ActivityProxy activityProxy,
        SessionData sessionData,
        String registrationId,
        RegData regData,
        HashMap<String, String> attributes)
    {

        RestResponse restResponse = null;
        // Declared outside the try so the catch can tag the exception with it.
        OperationType operationType = OperationType.UPDATE_REG;

        try
        {
            AppSDK2.RPData rpData = createRpData(activityProxy, false, mAppSdkPlusConfig.remote, attributes);
            String request = clientApi.createRequest(AppSDK2.Operation.UPDATE_REG, rpData);
            JsonObject requestJson = new RestRequest()
                .setOperation(operationType)
                .setRequest(request)
                .setHandle(registrationId)
                .setRegData(regData.toJsonArray())
                .setProtocolFamily(mAppSdkPlusConfig.protocolType.protocolName())
                .setCorrelationId(getCorrelationID(attributes))
                .toJSON();
            RestParams restParams = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setExtras(attributes);

            String response = mRestClient.sendRequest(requestJson, restParams).toString();
            restResponse = RestResponse.fromJSON(response);

            if (restResponse.getResultType() != ResultType.SUCCESS)
            {
                throw new AppSDKException(ResultType.SERVER_ERROR);
            }

            IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
            operationData.handle = registrationId;

            OperationResultListener.getInstance(mContext).onComplete(OperationResultListener.ListenerOperationType.RENAME_REG, operationData, attributes);
        }
        catch (AppSDKException e)
        {
            // restResponse is still null when the failure came before a response was parsed, so no
            // correlation ID can be attached then.
            if (restResponse != null)
            {
                ErrorInfoHelper.setCorrelationID(e, restResponse.id);
            }
            ErrorInfoHelper.setOperationType(e, operationType);
            OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.RENAME_REG, e, attributes);
            throw e;
        }
    }

    /**
     * Client-side discovery only. The result is logged and returned unchanged.
     */
    public JSONObject discover(ActivityProxy activityProxy)
    {
        JSONObject discoveryData = clientApi.discover(activityProxy);
        Logger.i("AppSDKPlus", "Discovery Data: " + discoveryData);
        return discoveryData;
    }

    /**
     * Wraps the Activity in a temporary proxy and finishes that proxy in the finally block, so it
     * is released whether discovery returns or throws.
     */
    @Deprecated
    public JSONObject discover(Activity activity)
    {
        ActivityProxy activityProxy = createActivityProxy(activity);
        try
        {
            return discover(activityProxy);
        }
        finally
        {
            activityProxy.finish();
        }
    }

    /**
     * Starts an out-of-band session. OOB_REG goes to regServerURL as START_OOB_REG, and every
     * other operation goes to authServerURL as START_OOB_AUTH. The response must be SUCCESS, carry
     * raw data or a status handle, and include a QR image; otherwise SERVER_ERROR propagates
     * without correlation data. Only IllegalArgumentException is converted, into INVALID_QR
     * carrying the correlation ID, extra error info, status code and operation type.
     */
    public final QRCodeSession createQRCodeSession(SessionData sessionData, AppSDK2.Operation op, HashMap<String, String> attributes)
    {
        RestResponse restResponse = null;
        OperationType operationType = null;
        String serverUrl = null;
        String statusCode = null;

        try
        {
            if (op.equals(AppSDK2.Operation.OOB_REG))
            {
                operationType = OperationType.START_OOB_REG;
                serverUrl = mAppSdkPlusConfig.regServerURL;
            }
            else
            {
                operationType = OperationType.START_OOB_AUTH;
                serverUrl = mAppSdkPlusConfig.authServerURL;
            }

            QRType qrType = null;
            String qrWebUrl = null;
            if (attributes != null)
            {
                // QRType.valueOf throws IllegalArgumentException for a name that matches no
                // constant exactly, for example "app_any_rp". The catch below turns that into
                // INVALID_QR.
                if (attributes.containsKey("qrType"))
                    qrType = QRType.valueOf(attributes.get("qrType"));

                if (attributes.containsKey("qrWebUrl"))
                    qrWebUrl = attributes.get("qrWebUrl");
            }

            RestRequest restRequest = new RestRequest()
                .setOperation(operationType)
                .setOobMode(true, qrType, qrWebUrl, true)
                .setCorrelationId(getCorrelationID(attributes));

            if (attributes != null && attributes.containsKey("oobRefId"))
            {
                restRequest.setOobRefId(attributes.get("oobRefId"));
            }

            // Only auth sessions send a notification text. It is passed even when the key is
            // absent, and the value is then null.
            if (attributes != null && operationType == OperationType.START_OOB_AUTH)
            {
                restRequest.setAuthNotificationText(attributes.get("authNotificationText"));
            }

            RestParams restParams = new RestParams()
                .setServerUrl(serverUrl)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys);

            // Unlike the other flows, these params carry no extras.
            String response = mRestClient.sendRequest(restRequest.toJSON(), restParams).toString();
            restResponse = RestResponse.fromJSON(response);
            statusCode = restResponse.statusCode;
            if (restResponse.getResultType() != ResultType.SUCCESS)
                throw new AppSDKException(ResultType.SERVER_ERROR);

            // the response needs raw data or a status handle, and a QR image
            if (restResponse.modeResult.rawData != null || restResponse.oobStatusHandle != null)
            {
                String url = restResponse.modeResult.qrCode.qrImage;
                if (url != null)
                {
                }
                else
                {
                    Logger.e("AppSDKPlus", "Server Error");
                    throw new AppSDKException(ResultType.SERVER_ERROR);
                }
            }
            else
            {
                Logger.e("AppSDKPlus", "Server Error");
                throw new AppSDKException(ResultType.SERVER_ERROR);
            }
            // The session receives this instance, the chosen server URL, the rest client, the
            // status handle and the attributes map, so later calls can reuse the same endpoint and
            // client.
            return new QRCodeSession(this, sessionData, restResponse.modeResult, op, restResponse.oobStatusHandle, serverUrl, mRestClient, attributes);
        }
        catch (IllegalArgumentException ex)
        {
            // statusCode is null here when the failure came before a response was parsed, such as
            // an unknown qrType.
            AppSDKException ae = new AppSDKException(ResultType.INVALID_QR, "Failed to create bitmap", ex);
            if (restResponse != null)
            {
                ErrorInfoHelper.setCorrelationID(ae, restResponse.id);
                ErrorInfoHelper.setAdditionalErrorInfo(ae, restResponse.additionalErrorInfo);
            }
            ErrorInfoHelper.setServerStatusCode(ae, statusCode);
            ErrorInfoHelper.setOperationType(ae, operationType);
            throw ae;
        }
    }

    /**
     * Two-step registration. The init request goes to regServerURL, and its message is handed to
     * clientApi.processResponse, whose output message becomes the finish request. With
     * rpData.checkPolicy set, the flow stops after the local step. A failure in either step is
     * tagged with the step reached (INIT_REG or FINISH_REG) and the latest response's correlation
     * ID, reported to the listener as REG, and rethrown. KeyLock is unlocked on every exit.
     */
    public final AuthenticationData performRegistration(SessionData sessionData, AppSDK2.RPData rpData, HashMap<String, String> attributes)
    {
        RestResponse restResponse = null, finishRestResponse = null;
        AuthenticationData authenticationData = new AuthenticationData();
        OperationType operationType = null;
        JsonObject finishOpRequest = null;

        try
        {
            String request = clientApi.createRequest(AppSDK2.Operation.REG, rpData);
            // operationType tracks the step reached so the catch reports INIT_REG or FINISH_REG.
            operationType = OperationType.INIT_REG;
            JsonObject requestJson = new RestRequest()
                .setOperation(operationType)
                .setDisplayName(rpData.userDisplayName)
                .setCorrelationId(getCorrelationID(attributes))
                .setRequest(request)
                .toJSON();
            RestParams restParams = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setExtras(attributes);

            String response = mRestClient.sendRequest(requestJson, restParams).toString();
            restResponse = RestResponse.fromJSON(response);

            String statusCode = restResponse.statusCode;

            String message = restResponse.message;
            // A SUCCESS result with no message is also a server error, because processResponse
            // needs the message.
            if (restResponse.getResultType() != ResultType.SUCCESS || message == null)
            {
                // construct exception and set values from restResponse and throw
                AppSDKException ex = new AppSDKException(ResultType.SERVER_ERROR);
                ErrorInfoHelper.setServerStatusCode(ex, statusCode);
                ErrorInfoHelper.setAdditionalErrorInfo(ex, restResponse.additionalErrorInfo);
                throw ex;
            }
            else
            {
                // Channel bindings are read from restParams after the send and copied into rpData
                // before local processing.
                rpData.channelBindings = restParams.getChannelBindings();

                String regName;

                // enable KeyLock before calling clientApi
                if (!rpData.checkPolicy) {
                    KeyLock.getInstance().activate();
                }
                AppSDK2.ResponseData responseData = clientApi.processResponse(rpData, message);
                message = responseData.message;
                if (rpData.checkPolicy)
                {
                    if (responseData.additionalData != null)
                    {
                        authenticationData.additionalInfo = responseData.additionalData;
                    }
                    else
                    {
                        // Null tells the caller the client produced no additional data for the
                        // policy check.
                        authenticationData = null;
                    }
                    return authenticationData;
                }

                // A caller-supplied registrationName wins. Otherwise the name is generated from
                // the client's additional data.
                if(attributes != null && attributes.containsKey("registrationName"))
                {
                    regName = attributes.get("registrationName");
                }
                else
                {
                    regName = responseData.generateRegName(responseData.additionalData, mContext);
                }

                operationType = OperationType.FINISH_REG;

                finishOpRequest = new RestRequest()
                    .setOperation(operationType)
                    .setAuthenticatorName(regName)
                    .setRequest(message)
                    .toJSON();

                RestParams finishRestParams = new RestParams()
                    .setServerUrl(mAppSdkPlusConfig.regServerURL)
                    .setSessionData(sessionData)
                    .setSessionKeys(mSessionKeys)
                    .setExtras(attributes);

                String finishResString = mRestClient.sendRequest(finishOpRequest, finishRestParams).toString();
                finishRestResponse = RestResponse.fromJSON(finishResString);

                String finishResponseData = finishRestResponse.message;
                // The finish message is fed back to the client layer before the result type is
                // checked, so the client sees the server's reply even when the step failed.
                if (finishResponseData != null)
                {
                    // Bindings from the finish exchange replace the earlier ones only when
                    // present.
                    if (finishRestParams.getChannelBindings() != null)
                    {
                        rpData.channelBindings = finishRestParams.getChannelBindings();
                    }

                    clientApi.processResponse(rpData, finishResponseData);
                }

                statusCode = finishRestResponse.statusCode;

                if (finishRestResponse.getResultType() != ResultType.SUCCESS)
                {
                    // construct exception set values from restResponse and throw
                    AppSDKException ex = new AppSDKException(finishRestResponse.getResultType());
                    // For status 4402 the exception also carries the facet ID computed for the
                    // configured protocol. UAF and FIDO2 each use their own helper, and any other
                    // protocol type leaves it null.
                    if("4402".equals(finishRestResponse.statusCode))
                    {
                        String facetId = null;
                        switch (mAppSdkPlusConfig.protocolType)
                        {
                            case UAF:
                                facetId = AppUtils.computeUafFacetId(mContext, null);
                                break;
                            case FIDO2:
                                facetId = AppUtils.computeFido2FacetID(mContext, null);
                        }
                        ErrorInfoHelper.setFacetId(ex, facetId);
                    }
                    ErrorInfoHelper.setServerStatusCode(ex, statusCode);
                    ErrorInfoHelper.setAdditionalErrorInfo(ex, finishRestResponse.additionalErrorInfo);
                    throw ex;
                }

                // Quick data is parsed from the finish message only when the caller asked for it
                // through quickAuthEnable or quickAuthData.
                if (rpData.quickData != null && finishResponseData != null) {
                    authenticationData.quickData = QuickData.fromServer(finishResponseData, mContext);
                }

                authenticationData.sessionData = finishRestParams.getSessionData();
                authenticationData.additionalInfo = finishRestResponse.additionalInfo;
                authenticationData.isPlatformAuthenticator = responseData.isPlatformAuthenticator;

                IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
                operationData.protocolFamily = responseData.protocolFamily.protocolName();
                operationData.additionalInfo = authenticationData.additionalInfo;
                operationData.quickData = authenticationData.quickData;
                // For example, isPlatformAuthenticator true reports "platform" and false reports
                // "cross-platform".
                operationData.authenticatorAttachment = (authenticationData.isPlatformAuthenticator) ? "platform" : "cross-platform";

                // For the web protocol family with quick data, a default key name is written into
                // the caller's own attributes map, but only when none is set; a caller value such
                // as "myKey" is kept.
                if ("web".equals(operationData.protocolFamily) && authenticationData.quickData != null && !attributes.containsKey("quickAuthDataKeyName")) {
                    attributes.put("quickAuthDataKeyName", "dataFido2");
                }
                OperationResultListener.getInstance(mContext).onComplete(OperationResultListener.ListenerOperationType.REG, operationData, attributes);
                return authenticationData;
            }
        } catch (AppSDKException e)
        {
            // the latest server response carries the correlation ID
            RestResponse lastResponse = finishRestResponse != null ? finishRestResponse : restResponse;
            if (lastResponse != null)
            {
                ErrorInfoHelper.setCorrelationID(e, lastResponse.id);
            }
            ErrorInfoHelper.setOperationType(e, operationType);
            OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.REG, e, attributes);
            throw e;
        }
        finally
        {
            // Runs after success, after the checkPolicy return and after failure alike, including
            // paths where KeyLock was never activated.
            KeyLock.getInstance().unlock();
        }
    }

    /**
     * Two-step authentication or transaction. If clientApi.createRequest returns null, the init
     * round trip is skipped and processResponse receives null; otherwise the init response must be
     * SUCCESS with a message. The finish request goes to the decoded returnURL, falling back to
     * authServerURL. It carries the additional data, state cookie and TLS certificate from the
     * init exchange. The overall, init and finish timers are ended in finally on every exit.
     */
    public final AuthenticationData performAuthentication(SessionData sessionData, String transactionId, AppSDK2.RPData rpData, HashMap<String, String> attributes)
    {
        // Starts as an empty response rather than null, so the returnURL read and the correlation
        // lookup in the catch still work when the init step is skipped.
        RestResponse restResponse = new RestResponse();
        RestParams restParams = new RestParams();
        AuthenticationData authenticationData = new AuthenticationData();
        // Policy checks are not timed; AUTH_TIME starts only for real authentications.
        if (!rpData.checkPolicy)
            metrics.startTimer(AUTH_TIME);
        OperationType operationType = null;

        try
        {
            boolean initRequestSkipped;
            String initResponseData;

            String request = clientApi.createRequest(AppSDK2.Operation.AUTH, rpData);

            // A null request from the client layer is the signal to skip the init round trip.
            initRequestSkipped = request == null;

            if (!initRequestSkipped)
            {
                operationType = OperationType.INIT_AUTH;

                JsonObject initAuthRequestJson = new RestRequest()
                    .setOperation(operationType)
                    .setRequest(request)
                    .setTransactionId(transactionId)
                    .setCorrelationId(getCorrelationID(attributes))
                    .toJSON();

                restParams = new RestParams()
                    .setServerUrl(mAppSdkPlusConfig.authServerURL)
                    .setSessionData(sessionData)
                    .setSessionKeys(mSessionKeys)
                    .setExtras(attributes);

                if (!rpData.checkPolicy)
                    metrics.startTimer(INIT_AUTH_TIME);

                String initAuthResponse = mRestClient.sendRequest(initAuthRequestJson, restParams).toString();
                restResponse = RestResponse.fromJSON(initAuthResponse);

                if (!rpData.checkPolicy)
                {
                    // NETWORK_TIME is the value returned by updateMetricTime minus the
                    // server-reported processing time; for example 420 and 150 record 270. It is
                    // not recorded when the server sends no processing time.
                    long now = metrics.updateMetricTime(mContext, INIT_AUTH_TIME);
                    Long time = restResponse.serverProcessingTime;
                    if (time != null)
                        metrics.updateMetric(mContext, NETWORK_TIME, now - time);
                }

                ResultType resultType = restResponse.getResultType();
                if (resultType != ResultType.SUCCESS)
                {
                    // construct exception and set values from restResponse and throw
                    AppSDKException ex = new AppSDKException(resultType);
                    ErrorInfoHelper.setServerStatusCode(ex, restResponse.statusCode);
                    ErrorInfoHelper.setAdditionalErrorInfo(ex, restResponse.additionalErrorInfo);
                    throw ex;
                }

                initResponseData = restResponse.message;
                // An init response without a message fails as INVALID_SERVER_RESPONSE, which the
                // catch counts as INVALID_INIT_AUTH.
                if (initResponseData == null)
                    throw new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);

                if (restParams.getChannelBindings() != null)
                    rpData.channelBindings = restParams.getChannelBindings();
            } else // no init request
            {
                initResponseData = null;
            }

            // enable KeyLock before calling clientApi
            if (!rpData.checkPolicy)
                KeyLock.getInstance().activate();

            AppSDK2.ResponseData responseData = clientApi.processResponse(rpData, initResponseData);
            String finishRequest = responseData.message;

            // Returns before any finish request, while the finally block still ends the timers and
            // unlocks KeyLock.
            if (rpData.checkPolicy)
            {
                return null;
            }

            String tlsCert = null;
            String additionalData = null;
            List<String> stateCookie = null;

            // Without an init exchange there is no TLS certificate, additional data or state
            // cookie to forward, so they stay null.
            if (!initRequestSkipped)
            {
                tlsCert = restParams.getTlsCert();
                additionalData = restResponse.additionalData;
                stateCookie = restParams.getStateCookie();
            }


            // returnURL from the server response, if present, is the server URL for the finish request
            // decode the URL
            String url;
            try
            {
                // Decoding turns an escaped value such as "a%2Fb" into "a/b". Java guarantees
                // UTF-8 support, so the catch only maps the checked exception to
                // INVALID_SERVER_RESPONSE.
                url = restResponse.returnURL != null ? URLDecoder.decode(restResponse.returnURL, "UTF-8") : null;
            }
            catch (UnsupportedEncodingException e)
            {
                AppSDKException ex = new AppSDKException(ResultType.INVALID_SERVER_RESPONSE, e);
                throw ex;
            }

            // A null or empty returnURL falls back to the configured auth server.
            if (url == null || url.isEmpty())
                url = mAppSdkPlusConfig.authServerURL;

            // From here on, a failure is counted as INVALID_FINISH_AUTH.
            operationType = OperationType.FINISH_AUTH;

            JsonObject finishAuthRequestJson = new RestRequest().setOperation(operationType)
                    .setRequest(finishRequest)
                    .setAdditionalData(additionalData)
                    .setTransactionId(transactionId)
                    .toJSON();

            restParams = new RestParams()
                .setServerUrl(url)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setStateCookie(stateCookie)
                .setTlsCert(tlsCert)
                .setExtras(attributes);

            // Started without a checkPolicy test because policy checks have already returned
            // above.
            metrics.startTimer(FINISH_AUTH_TIME);

            String finishResString = mRestClient.sendRequest(finishAuthRequestJson, restParams).toString();
            restResponse = RestResponse.fromJSON(finishResString);

            long now = metrics.updateMetricTime(mContext, FINISH_AUTH_TIME);
            Long time = restResponse.serverProcessingTime;
            if (time != null)
                metrics.updateMetric(mContext, NETWORK_TIME, now - time);

            String finishResData = restResponse.message;
            // As in registration, the finish message is processed locally before the result type
            // is checked.
            if (finishResData != null)
            {
                if (restParams.getChannelBindings() != null)
                    rpData.channelBindings = restParams.getChannelBindings();
                clientApi.processResponse(rpData, finishResData);
            }

            String statusCode = restResponse.statusCode;

            ResultType resultType = restResponse.getResultType();
            if (resultType != ResultType.SUCCESS)
            {
                // construct exception set values from restResponse and throw
                AppSDKException ex = new AppSDKException(resultType);
                if("4402".equals(statusCode))
                {
                    String facetId = null;
                    switch (mAppSdkPlusConfig.protocolType)
                    {
                        case UAF:
                            facetId = AppUtils.computeUafFacetId(mContext, null);
                            break;
                        case FIDO2:
                            facetId = AppUtils.computeFido2FacetID(mContext, null);
                    }
                    ErrorInfoHelper.setFacetId(ex, facetId);
                }
                ErrorInfoHelper.setServerStatusCode(ex, statusCode);
                ErrorInfoHelper.setAdditionalErrorInfo(ex, restResponse.additionalErrorInfo);
                throw ex;
            }

            if (rpData.quickData != null && finishResData != null)
                authenticationData.quickData = QuickData.fromServer(finishResData, mContext);

            authenticationData.sessionData = restParams.getSessionData();
            authenticationData.additionalInfo = restResponse.additionalInfo;
            // The server-reported user name is exposed as profileData "userName". profileData
            // stays unset when none is returned.
            if (restResponse.userName != null)
            {
                authenticationData.profileData = new HashMap<>();
                authenticationData.profileData.put("userName", restResponse.userName);
            }

            // The whole-call duration is recorded only on success; failure paths just end the
            // timer.
            metrics.updateMetricTime(mContext, AUTH_TIME);

            IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
            operationData.protocolFamily = responseData.protocolFamily.protocolName();
            operationData.additionalInfo = authenticationData.additionalInfo;
            operationData.quickData = authenticationData.quickData;
            operationData.username = restResponse.userName;
            OperationResultListener.getInstance(mContext).onComplete(OperationResultListener.ListenerOperationType.AUTH, operationData, attributes);

            return authenticationData;
        }
        catch (AppSDKException e)
        {
            // Counts the failure against the step reached. If createRequest throws, or local
            // processing fails after a skipped init, operationType is still null and neither
            // counter changes.
            if (operationType == OperationType.INIT_AUTH)
                metrics.updateMetric(mContext, INVALID_INIT_AUTH);
            if (operationType == OperationType.FINISH_AUTH)
                metrics.updateMetric(mContext, INVALID_FINISH_AUTH);

            ErrorInfoHelper.setOperationType(e, operationType);

            if (restResponse != null)
            {
                ErrorInfoHelper.setCorrelationID(e, restResponse.id);
            }
            OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.AUTH, e, attributes);
            throw e;
        }
        finally
        {
            // All three timers are ended here whether or not each one was started.
            KeyLock.getInstance().unlock();
            metrics.endTimer(INIT_AUTH_TIME);
            metrics.endTimer(FINISH_AUTH_TIME);
            metrics.endTimer(AUTH_TIME);
        }
    }

    /**
     * Single-request deletion against regServerURL. The client-built DELETE_REG request is sent
     * with either a registration handle or, for delete-all, an optional protocol family. The
     * response status code decides the outcome before the message is handed to clientApi, where a
     * NOT_INSTALLED result is tolerated. Success and AppSDKException failures are reported to the
     * listener as DELETE_REG.
     */
    public final void performDeleteRegistration(ActivityProxy activityProxy, SessionData sessionData, String registrationId, HashMap<String, String> attributes)
    {
        RestResponse restResponse = null;

        try
        {
            AppSDK2.RPData rpData = createRpData(activityProxy, false, mAppSdkPlusConfig.remote, attributes);

            RestRequest requestJson = new RestRequest()
                .setOperation(OperationType.DELETE_REG)
                .setCorrelationId(getCorrelationID(attributes));

            RestParams restParams = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setExtras(attributes);

            String request = clientApi.createRequest(AppSDK2.Operation.DELETE_REG, rpData);
            requestJson.setRequest(request);

            if (registrationId != null && !registrationId.isEmpty())
                requestJson.setHandle(registrationId);
            else
            {
                // On the delete-all path, a protocol family is added only for a single-protocol
                // configuration.
                if (!mAppSdkPlusConfig.protocolType.equals(ProtocolType.BOTH))
                    requestJson.setProtocolFamily(mAppSdkPlusConfig.protocolType.protocolName());
            }

            String response = mRestClient.sendRequest(requestJson.toJSON(), restParams).toString();
            restResponse = RestResponse.fromJSON(response);

            // Examples: a null status gives INVALID_SERVER_RESPONSE, "4430" gives
            // SERVER_USER_NOT_FOUND, "4000" or "4003" continue, and any other code such as "4402"
            // gives SERVER_ERROR.
            if (restResponse.statusCode == null)
            {
                AppSDKException ex = new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);
                throw ex;
            }
            else{
                if (restResponse.statusCode.equals("4430")) // 4430 - No such user
                {
                    AppSDKException ex = new AppSDKException(ResultType.SERVER_USER_NOT_FOUND);
                    throw ex;
                }
                else if(!(restResponse.statusCode.equals("4000") || restResponse.statusCode.equals("4003"))) // only 4000 and 4003 are accepted
                {
                    AppSDKException ex = new AppSDKException(ResultType.SERVER_ERROR);
                    throw ex;
                }
            }

            String finishResString = restResponse.message;
            // Even an accepted status code needs a message, because the client layer must process
            // it.
            if (finishResString == null)
                throw new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);

            try
            {
                clientApi.processResponse(rpData, finishResString);
            }
            // NOT_INSTALLED is ignored here, any other failure is rethrown
            catch (AppSDKException e)
            {
                if (!e.getResultType().equals(ResultType.NOT_INSTALLED))
                    throw e;
            }

            IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
            // handle is null for delete-all, so listeners get no handle in that case.
            operationData.handle = registrationId;

            OperationResultListener.getInstance(mContext).onComplete(OperationResultListener.ListenerOperationType.DELETE_REG, operationData, attributes);
        }
        catch (AppSDKException e)
        {
            if (restResponse != null)
            {
                ErrorInfoHelper.setCorrelationID(e, restResponse.id);
            }
            ErrorInfoHelper.setOperationType(e, OperationType.DELETE_REG);
            OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.DELETE_REG, e, attributes);
            throw e;
        }
    }

    /**
     * A new DeviceIDUtil is built on each call from this instance's context.
     */
    public String getDeviceId()
    {
        return new DeviceIDUtil(mContext).getDeviceId();
    }

    public static String getActiveUser()
    {
        return activeUser;
    }

    public static void setActiveUser(String userName)
    {
        activeUser = userName;
    }

    /**
     * Copies recognized caller extras into RPData, and a null map leaves rpData untouched. Absent
     * keys leave the matching fields as they were, except qrSupported, which becomes false unless
     * the value is exactly "true". quickAuthEnable "true" takes precedence over quickAuthData, so
     * with both present a fresh empty QuickData is used.
     */
    public static void initRpDataWithExtras(AppSDK2.RPData rpData, HashMap<String, String> extras)
    {
        if (extras == null)
            return;

        if (extras.containsKey("userDisplayName"))
            rpData.userDisplayName = extras.get("userDisplayName");

        if (extras.containsKey("userName"))
            rpData.userName = extras.get("userName");

        rpData.qrSupported = "true".equals(extras.get("qrSupported"));

        // The value must be JSON array text, e.g. "[]". Gson throws on malformed text, and
        // getAsJsonArray throws when the text parses to anything else.
        if (extras.containsKey("extensions"))
            rpData.extensions = new ExtensionList(JsonParser.parseString(extras.get("extensions")).getAsJsonArray());

        if ("true".equals(extras.get("quickAuthEnable")))
            rpData.quickData = new QuickData();
        else if (extras.containsKey("quickAuthData"))
            rpData.quickData = QuickData.fromJson(extras.get("quickAuthData"));

        // Only the exact value "conditional" enables shared passkeys; other values leave the
        // default.
        if ("conditional".equals(extras.get("userMediation")))
            rpData.setSharedPasskeyEnabled(true);

        if ("true".equals(extras.get("preferImmediatelyAvailableCredentials")))
            rpData.setPreferImmediatelyAvailableCredential(true);

        // Only the exact string "false" switches the fallback off; any other value keeps the
        // RPData default.
        if ("false".equals(extras.get("fallbackToOlderFido2APIs")))
            rpData.setFallbackOlderFido(false);
    }

    /**
     * checkPolicy true makes the register and authenticate flows stop after local processing of
     * the init response. Callers in this class pass the configured remote flag.
     */
    public static AppSDK2.RPData createRpData(ActivityProxy activityProxy, boolean checkPolicy, boolean remote, HashMap<String, String> extras)
    {
        AppSDK2.RPData rpData = new AppSDK2.RPData()
            .setCallerActivityProxy(activityProxy)
            .setCheckPolicy(checkPolicy)
            .setRemote(remote);

        initRpDataWithExtras(rpData, extras);

        return rpData;
    }

    public static final String DESCRIPTION = "description";
    public static final String AUTHENTICATOR_NAME = "authenticatorName";
    public static final String LAST_USED_TIMESTAMP = "lastUsedTimeStamp";
    public static final String INFO = "info";
    public static final String ID = "id";
    public static final String HANDLE = "handle";

    /**
     * Constant names must match a caller's qrType attribute exactly, because createQRCodeSession
     * parses it with valueOf.
     */
    public enum QRType
    {
        APP_RP_SPECIFIC,
        APP_ANY_RP,
        UNIVERSAL_RP_SPECIFIC,
        UNIVERSAL_ANY_RP
    }

}
