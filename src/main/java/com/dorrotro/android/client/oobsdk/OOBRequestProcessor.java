/*
 * Runs out-of-band registration and authentication against a REST server together with the local
 * AppSDK2 engine. parseQrMessage turns scanned text into an OobData holding the operation, server
 * URL, message and reference id. processMessage only hands the content, this processor, the
 * listener and the params to a ProcessQRTask. runOobFlow makes the two round trips: an INIT
 * request built from AppSDK2.initOperation, local processing of the reply by processResponse, then
 * a FINISH request, or a CANCEL request when local processing fails. setRestClient must be called
 * before any request is sent. setURLs, when given non-null values, overrides the server URL taken
 * from the QR. Failures surface as AppSDKException carrying a ResultType.
 */
package com.dorrotro.android.client.oobsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.jsonapi.Message;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.IRestClient;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.RestParams;
import com.dorrotro.android.client.appsdk_plus.RestRequest;
import com.dorrotro.android.client.appsdk_plus.RestResponse;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("MissingPermission")
public class OOBRequestProcessor
{
   /**
    * Parsed QR content. operation stays UNKNOWN until parseQrMessage sets it, and oobRefId can be
    * replaced by later server replies during runOobFlow.
    */
   public static class OobData
   {
      public String oobRefId;
      public AppSDK2.Operation operation = AppSDK2.Operation.UNKNOWN;
      public String oobData;
      public String serverUrl;
   }

   /**
    * WITH_RESPONSE makes processResponse treat a SUCCESS without an outgoing message as failure;
    * WITHOUT_RESPONSE accepts it.
    */
   public enum CommandMode{ WITH_RESPONSE, WITHOUT_RESPONSE };

   /**
    * Used by runOobFlow and sendCancelRequest; null until setRestClient is called.
    */
   public IRestClient restClient;
   public final Tabulator tabulator;
   /**
    * When non-null, this and authServerUrl replace the server URL parsed from the QR for the
    * matching operation.
    */
   public String registrationServerUrl = null;
   public String authServerUrl = null;

   public OOBRequestProcessor()
   {
      tabulator = Tabulator.getInstance();
   }

   public void setURLs(String registrationServerUrl, String authServerUrl)
   {
      this.registrationServerUrl = registrationServerUrl;
      this.authServerUrl = authServerUrl;
   }

   /**
    * Returns this so it can be chained after construction.
    */
   public OOBRequestProcessor setRestClient(final IRestClient restClient)
   {
      this.restClient = restClient;
      return this;
   }

   public void processMessage(final ActivityProxy activityProxy, final String qrData, final OobReceiver.ICompletionListener listener) {
      processMessage(activityProxy, qrData, listener, null);
   }

   public void processMessage(final ActivityProxy activityProxy, final String qrData, final OobReceiver.ICompletionListener listener, final HashMap<String, String> params)
   {
      new ProcessQRTask()
             .setCompletionListener(listener)
             .setProcessor(this)
             .setQrContent(qrData)
             .setParams(params)
             .execute(activityProxy);
   }

   /**
    * Builds the RP data from the raw QR message and the remote flag, then asks AppSDK2 to start
    * the operation. Any status other than SUCCESS is collapsed into a FAILURE exception. The
    * returned message becomes the body of the INIT request.
    */
   public static String initOobOperation(ActivityProxy activityProxy, AppSDK2.Operation operation, String oobData, boolean remote)
   {
      final AppSDK2.RPData rpData = new AppSDK2.RPData();
      rpData.remote = remote;
      rpData.OOBData = oobData;
      rpData.setCallerActivityProxy(activityProxy);
      final AppSDK2 appSdk = OobReceiver.instance().getAppSDK2();
      final AppSDK2.ResponseData responseData = appSdk.initOperation(operation, rpData);

      if (responseData.status != ResultType.SUCCESS)
         throw new AppSDKException(ResultType.FAILURE);

      return responseData.message;
   }

   public static void setOobDomainExtension(AppSDK2.RPData rpData, String serverUrl)
   {
      String domain = null;

      try {
         String[] parts = new URI(serverUrl).getHost().split("[.]");// WARNING: 1.2.3.com  -> display "3.com" as RP domain

         if (parts.length > 1) {
            domain = parts[parts.length - 2] + "." + parts[parts.length - 1];// For subdomains only the last two labels are kept
         }
      } catch (URISyntaxException e) {
         Logger.e("OOBRequestProcessor", "unable to get domain for URL :" + serverUrl, e);
      }

      if (rpData.extensions == null) {
         rpData.extensions = new ExtensionList();
      }

      if (domain == null)
         return;

      // The domain is stored base64url-encoded, without padding or line wraps, under the
      // "dorrotro.oobdomain" extension.
      String strEncoded = new String(Base64.encode(domain.getBytes(Charsets.utf8Charset), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), Charsets.utf8Charset);
      rpData.extensions.addExtension("dorrotro.oobdomain", strEncoded, false);
   }

   /**
    * Sequence: the INIT request, local processing of the server's challenge, a CANCEL request on
    * local failure, the FINISH request, then processing of the server's final message. It ends by
    * building AuthenticationData and notifying OperationResultListener. JSON errors map to
    * SERVER_ERROR and illegal arguments to FAILURE.
    */
   public final AuthenticationData runOobFlow(final ActivityProxy activityProxy, final OobData oobData, final HashMap<String, String> params)
   {
      AuthenticationData authData;
      RestResponse restResponse = null;
      final boolean remote;

      try
      {
         final Context context = activityProxy.getApplicationContext();

         // Only the presence of the "remote" key counts; its value is ignored.
         remote = params != null && params.containsKey("remote");

         // Timers run only for authentication, but the finally block ends all three for every
         // operation and on every exit path.
         if (oobData.operation == AppSDK2.Operation.OOB_AUTH)
         {
            tabulator.startTimer("authTime");
            tabulator.startTimer("initAuthTime");
         }

         RestRequest initRequest = new RestRequest();
         if (params != null)
         {
            String options = params.get("options");
            if (options != null)
               initRequest.setOptionsData(JsonParser.parseString(options).getAsJsonObject());
         }

         // The operation name is built from a prefix. For example, OOB_AUTH gives INIT_OOB_AUTH.
         // If no such constant exists, valueOf throws IllegalArgumentException, which is reported
         // as FAILURE.
         restResponse = RestResponse.fromJSON(restClient.sendRequest(initRequest.
                 setOperation(OperationType.valueOf("INIT_" + oobData.operation.toString())).
                 setRequest(initOobOperation(activityProxy, oobData.operation, oobData.oobData, remote)).setOobRefId(oobData.oobRefId).
                 toJSON(), new RestParams().setServerUrl(oobData.serverUrl).setExtras(params)).toString());

         // Network time is the client-measured span minus the server's processing time. For
         // example, 900 measured and 350 on the server records 550.
         if (oobData.operation == AppSDK2.Operation.OOB_AUTH && restResponse.serverProcessingTime != null)
         {
            long initAuthTime = tabulator.updateMetricTime(context, "initAuthTime");
            tabulator.updateMetric(context, "networkTime", initAuthTime - restResponse.serverProcessingTime);
         }

         // This status code is mapped straight to CANCELED before the message is examined.
         if ("4450".equals(restResponse.statusCode))
            throw new AppSDKException(ResultType.CANCELED);

         if (restResponse.message == null)
         {
            throw new AppSDKException(ResultType.SERVER_ERROR);
         }

         final String rawRestResponse = restResponse.message;
         // The server message is base64url JSON. An "oobRefId" in it replaces the one from the QR,
         // and that value is used for the FINISH and CANCEL requests.
         final String decodedRawRestResponse = new String(Base64.decode(rawRestResponse.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
         final JsonObject restResponseJsonObject = JsonParser.parseString(decodedRawRestResponse).getAsJsonObject();

         if (restResponseJsonObject.has("oobRefId"))
            oobData.oobRefId = restResponseJsonObject.get("oobRefId").getAsString();

         AppSDK2.RPData rpData = new AppSDK2.RPData();
         rpData.remote = remote;
         AppSDKPlus.initRpDataWithExtras(rpData, params);

         // The domain is derived from the QR's server URL only when OobReceiver has no URLs
         // configured.
         if (!OobReceiver.instance().areUrlsSet())
         {
            //even if we do not have RP domain set for OOB project, lets try to set it from internet link
            setOobDomainExtension(rpData, oobData.serverUrl);
         }

         AppSDK2.ResponseData responseData;

         // remove both reads the flag and strips it from params, so it is not sent as an extra
         // with later requests. A "true" value skips local processing and is treated as CANCELED,
         // which leads to a cancel request.
         if ((params == null) || !"true".equals(params.remove("cancelPendingAuth")))
         {
            responseData = processResponse(activityProxy, CommandMode.WITH_RESPONSE, restResponse.message, rpData);
         }
         else
         {
            responseData = new AppSDK2.ResponseData();
            responseData.status = ResultType.CANCELED;
            responseData.subSystem = AppSDKException.SubSystem.NON_FIDO;
         }

         String regName;

         // The server is told to cancel before the local status, with its subsystem, is thrown to
         // the caller.
         if (responseData.status != ResultType.SUCCESS)
         {
            sendCancelRequest(oobData, restResponse.message, params);
            throw new AppSDKException(responseData.status).setSubSystem(responseData.subSystem);
         }

         if (oobData.operation == AppSDK2.Operation.OOB_AUTH)
         {
            tabulator.startTimer("finishAuthTime");
         }

         // An explicit "registrationName" param takes precedence over the name generated from the
         // response's additional data.
         if (params != null && params.containsKey("registrationName"))
            regName = params.get("registrationName");
         else
           regName = responseData.generateRegName(responseData.additionalData, context);

         RestRequest finishRequest = new RestRequest();
         if (params != null)
         {
            String options = params.get("options");
            if (options != null)
               finishRequest.setOptionsData(JsonParser.parseString(options).getAsJsonObject());
         }

         // The FINISH request carries the message produced locally by processResponse and the
         // possibly updated reference id.
         restResponse = RestResponse.fromJSON(restClient.sendRequest(finishRequest
                 .setOperation(OperationType.valueOf("FINISH_" + oobData.operation.toString()))
                 .setRequest(responseData.message)
                 .setOobRefId(oobData.oobRefId)
                 .setAuthenticatorName(regName)
                 .toJSON(), new RestParams().setServerUrl(oobData.serverUrl).setExtras(params)).toString());

         if (oobData.operation == AppSDK2.Operation.OOB_AUTH && restResponse.serverProcessingTime != null)
         {
            long finishAuthTime = tabulator.updateMetricTime(context, "finishAuthTime");
            tabulator.updateMetric(context, "networkTime", finishAuthTime - restResponse.serverProcessingTime);
         }

         // The server's final message is handed to AppSDK2 without expecting an outgoing reply,
         // and its resulting status is not checked.
         if(restResponse.message != null)
         {
            processResponse(activityProxy, CommandMode.WITHOUT_RESPONSE, restResponse.message, null);

         }

         if (restResponse.additionalInfo != null && restResponse.additionalInfo.has("oobRefId"))
            oobData.oobRefId = restResponse.additionalInfo.get("oobRefId").getAsString();

         // The overall outcome is the server's result type; any non-SUCCESS value is thrown.
         ResultType resultType = restResponse.getResultType();

         if (resultType != ResultType.SUCCESS)
            throw new AppSDKException(resultType);

         authData = new AuthenticationData();
         authData.additionalInfo = restResponse.additionalInfo;

         // Decode and parse the base64 encoded profile data to get info like username etc
         final String base64EncodedProfileData = restResponse.message;

         // Only "userName" is taken from the decoded profile JSON; profileData stays null when it
         // is absent.
         if (base64EncodedProfileData != null)
         {
            final String decodedProfileData = new String(Base64.decode(base64EncodedProfileData.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
            final JsonObject jsonObject = JsonParser.parseString(decodedProfileData).getAsJsonObject();

            if (jsonObject.has("userName"))
            {
               authData.profileData = new HashMap<>();
               authData.profileData.put("userName", jsonObject.get("userName").getAsString());
            }
         }

         tabulator.updateMetricTime(context, "authTime");

         authData.oobRefId = oobData.oobRefId;
         authData.operation = oobData.operation;

         IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
         // The protocol family is read from the "protocol" field of the locally produced response
         // message, not from the server reply.
         operationData.protocolFamily = ProtocolType.getByName(
         JsonParser.parseString(
                 new String(
                         Base64.decode(responseData.message.getBytes(Charsets.utf8Charset), Base64.URL_SAFE),
                         Charsets.utf8Charset
                 )
         ).getAsJsonObject().get("protocol").getAsString()
         ).protocolName();

         operationData.additionalInfo = authData.additionalInfo;
         operationData.quickData = authData.quickData;
         if(authData.profileData != null)
            operationData.username = authData.profileData.get("userName");
         operationData.authenticatorAttachment = responseData.isPlatformAuthenticator ? "platform" : "cross-platform";

         // Every operation other than OOB_REG is reported as AUTH.
         OperationResultListener.ListenerOperationType lot = OperationResultListener.ListenerOperationType.AUTH;
         if (oobData.operation.equals(AppSDK2.Operation.OOB_REG))
            lot = OperationResultListener.ListenerOperationType.REG;

         OperationResultListener.getInstance(context).onComplete(lot, operationData, params);
      }
      catch (final JsonParseException e)
      {
         throw new AppSDKException(ResultType.SERVER_ERROR, "Failed to parse the JSON", e);
      }
      catch (final IllegalArgumentException e)
      {
         throw new AppSDKException(ResultType.FAILURE, "Failed due to illegal arguments", e);
      }
      finally {
         tabulator.endTimer("initAuthTime");
         tabulator.endTimer("finishAuthTime");
         tabulator.endTimer("authTime");
      }

      return authData;
   }

   public final OobData parseQrMessage(String qrMessage)
   {
      if (qrMessage == null || qrMessage.isEmpty()) {
         throw new AppSDKException(ResultType.INVALID_QR,
                 "There is no QR message");
      }

      if (URLUtil.isValidUrl(qrMessage) && !qrMessage.contains("|")) {
         final String qrTag = "nnl-oobdata=";

         if (!qrMessage.contains(qrTag)) {
            throw new AppSDKException(ResultType.INVALID_QR, "Invalid Encoding");
         }

         try {
            qrMessage = URLDecoder.decode(qrMessage.split(qrTag)[1], "UTF-8");
         } catch (UnsupportedEncodingException e) {
            throw new AppSDKException(ResultType.INVALID_QR, "Invalid Encoding", e);
         }
      }

      final OobData oobData = new OobData();
      oobData.oobData = qrMessage;
      // Trailing empty fields are dropped by split, so "r|" has one part and fails as INVALID_QR.
      final String[] qrParts = qrMessage.split("\\|");

      if (qrParts.length == 2)
      {
         switch (qrParts[0]) {
            case "r":
               oobData.operation = AppSDK2.Operation.OOB_REG;
               break;
            case "a":
               oobData.operation = AppSDK2.Operation.OOB_AUTH;
               break;
            default:
               // Any operation letter other than "r" or "a" is reported as SERVER_ERROR, not
               // INVALID_QR.
               throw new AppSDKException(ResultType.SERVER_ERROR);
         }
      }
      else if (qrParts.length > 2)
      {
         oobData.serverUrl = qrParts[0];

         switch (qrParts[1]) {
            case "r":
               oobData.operation = AppSDK2.Operation.OOB_REG;
               break;
            case "a":
               oobData.operation = AppSDK2.Operation.OOB_AUTH;
               break;
            default:
               throw new AppSDKException(ResultType.SERVER_ERROR);
         }

         if (qrParts.length > 3) {
            oobData.oobRefId = qrParts[3];
         }
      }
      else
      {
         throw new AppSDKException(ResultType.INVALID_QR, "Invalid QR message format");
      }

      // A configured URL for the parsed operation overrides any URL found in the QR.
      if (oobData.operation == AppSDK2.Operation.OOB_REG && this.registrationServerUrl != null)
         oobData.serverUrl = this.registrationServerUrl;
      else if (oobData.operation == AppSDK2.Operation.OOB_AUTH && this.authServerUrl != null)
         oobData.serverUrl = this.authServerUrl;

      return oobData;
   }

   /**
    * Reads server.nnlData from the base64url JSON challenge message. If it is missing or empty, no
    * request is sent. Otherwise a CANCEL request for the operation is sent with that data and the
    * current reference id, and its response is ignored.
    */
   public final void sendCancelRequest(final OobData oobData, final String message, HashMap<String, String> params)
   {
      final String base64EncodedProfileData = message;

      final String decodedProfileData = new String(Base64.decode(base64EncodedProfileData.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
      String nnlData = new Gson().fromJson(decodedProfileData, Message.class).server.nnlData;

      if (nnlData == null || nnlData.isEmpty())
         return;

      RestRequest cancelRequest = new RestRequest();
      if (params != null)
      {
         String options = params.get("options");
         if (options != null)
            cancelRequest.setOptionsData(JsonParser.parseString(options).getAsJsonObject());
      }

      restClient.sendRequest(cancelRequest.setOperation(OperationType.valueOf("CANCEL_" + oobData.operation.toString()))
      .setNnlData(nnlData)
      .setOobRefId(oobData.oobRefId)
      .toJSON(), new RestParams().setServerUrl(oobData.serverUrl).setExtras(params));
   }

   /**
    * Fills four channel-binding keys with null values, then lets AppSDK2 process the server
    * message. The listed user and authenticator statuses, plus cancellation and NO_MATCH, are
    * returned unchanged. SUCCESS is returned unless WITH_RESPONSE has no outgoing message. Every
    * other case becomes FAILURE. For example, SUCCESS with a null message in WITH_RESPONSE mode
    * returns FAILURE.
    */
   public static AppSDK2.ResponseData processResponse(final ActivityProxy activityProxy, final CommandMode commandMode, final String serverMessage, final AppSDK2.RPData rpData)
   {
      // The WITHOUT_RESPONSE call passes null, so a fresh RPData is built. A caller's RPData is
      // changed in place.
      final AppSDK2.RPData data = (rpData != null) ? rpData : new AppSDK2.RPData();

      data.setCallerActivityProxy(activityProxy);
      data.channelBindings = new HashMap<>();
      data.channelBindings.put("serverEndPoint", null);
      data.channelBindings.put("tlsServerCertificate", null);
      data.channelBindings.put("cid_pubkey", null);
      data.channelBindings.put("tlsUnique", null);
      final AppSDK2 appSdk = OobReceiver.instance().getAppSDK2();
      final AppSDK2.ResponseData responseData = appSdk.process(data, serverMessage);

      switch (responseData.status)
      {
         case  USER_NOT_ENROLLED:
         case  USER_LOCKOUT:
         case  AUTHENTICATOR_UNAVAILABLE:
         case  USER_NOT_RESPONSIVE:
         case  KEY_DISAPPEARED_PERMANENTLY:
         case  CANCELED:
         case  SYSTEM_CANCELED:
         case  NO_MATCH:
            return responseData;
         case  SUCCESS:
            if (commandMode == CommandMode.WITH_RESPONSE && responseData.message == null)
               break;
            return responseData;
         default:
            break;
      }

      // Any other status is reported as FAILURE
      responseData.status = ResultType.FAILURE;

      return responseData;
   }
}
