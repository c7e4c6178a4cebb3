package com.dorrotro.android.client.appsdk;

import com.dorrotro.android.client.fidoagentapi.Extension;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.appsdk.jsonapi.App;
import com.dorrotro.android.client.appsdk.jsonapi.Device;
import com.dorrotro.android.client.appsdk.jsonapi.DiscoveryInfo;
import com.dorrotro.android.client.appsdk.jsonapi.Message;
import com.dorrotro.android.client.appsdk.jsonapi.Notify;
import com.dorrotro.android.client.appsdk.jsonapi.Protocol;
import com.dorrotro.android.client.appsdk.jsonapi.ProtocolMessage;
import com.dorrotro.android.client.appsdk.jsonapi.QuickAuthData;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.appsdk.jsonapi.Sdk;
import com.dorrotro.android.client.extension.ExtensionLoader;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.MobileServicesAvailabilityChecker;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;


@SuppressWarnings("unused")
public class AppSDK2 {
  public static final String CREDENTIAL_AVAILABILITY_ON_THIS_DEVICE = "OnThisDevice";
  public static final String CREDENTIAL_AVAILABILITY_MAYBE_ON_THIS_DEVICE = "MaybeOnThisDevice";
  public static final String CREDENTIAL_AVAILABILITY_HYBRID = "Hybrid";
  public static final String CREDENTIAL_AVAILABILITY_SECURITY_KEY = "SecurityKey";

  public static final String CLIENT_PROCESS_TIME = "clientProcessTime";
  public static final String INVALID_CLIENT_PROCESS = "invalidClientProcess";

  private static final String TAG = "AppSDK2";

  /**
   * Count of REG/AUTH operations in progress, shared by every instance. A value above 1 is only
   * logged as an overlap warning and never blocks a call.
   */
  public static final AtomicInteger ongoingOperations = new AtomicInteger(0);

  public final Context context;
  public final Tabulator tabulator = Tabulator.getInstance();

  public ProtocolType protocolType = ProtocolType.UAF;

  /**
   * Static, so the flag is process-wide. process() clears it while an INIT_REG or INIT_AUTH runs
   * and sets it again in its finally block.
   */
  public static boolean oobAutoStart = true;

  /**
   * Create instance of AppSDK2 with specified context.
   *
   * @param context Any Android Context instance.
   */
  @Deprecated
  public AppSDK2(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Initialize AppSDK 2 with a context and specified ProtocolType.
   *
   * @param context Any Android Context object.
   * @param protocolType Specifies which SDK to prepare for use.
   */
  public AppSDK2(Context context, ProtocolType protocolType) {
    this.context = context.getApplicationContext();
    this.protocolType = protocolType;
  }

  /**
   * Sets the protocol type to the one of the given SDK.
   * */
  @Deprecated
  public AppSDK2 addAppSDK(IAppSDK sdk) {
    protocolType = sdk.getProtocolType();

    return this;
  }

  /**
   * Method is used for creating FIDO requests that then can be sent to IDS server.
   *
   * @param operation the requested operation.
   * @param rpData FIDO request data
   * @return Produces ResponseData object, containing the FIDO request message.
   * response.status (ResultType)
   *              SUCCESS             If success.<p>
   *              NOT_INSTALLED       If there are no supported protocols on the device.<p>
  */
  public ResponseData initOperation(Operation operation, RPData rpData){
    ResponseData response = new ResponseData();

    // Stays true unless this call incremented ongoingOperations. The finally block reads it so
    // that it decrements only for a call that incremented, which keeps the counter balanced on
    // early returns and exceptions.
    boolean failedOverlappedOp = true;

    try {
      Logger.i(TAG, "Init called for operation: " + operation.name());

      // Policy-only checks are not counted as ongoing operations.
      if (!rpData.checkPolicy) {
        if (operation.equals(Operation.REG) || operation.equals(Operation.AUTH)) {
          failedOverlappedOp = false;
          // In initOperation the increment and the decrement in finally both happen within this
          // one call, so the counter is raised only while the request message is being built.
          int ongoingOps = ongoingOperations.incrementAndGet();

          if (ongoingOps > 1) {
            Logger.w(TAG, "Overlapping Init. Ongoing operations: " + ongoingOps);
          }
        }
      }

      // OOB operations require OOB data whose operation code matches the requested operation. Any
      // other operation must carry no OOB data. For example, OOB_AUTH with data "x|r|y" is
      // rejected because "r" maps to OOB_REG.
      if (operation.equals(Operation.OOB_AUTH) || operation.equals(Operation.OOB_REG)) {
        if (rpData.OOBData == null || rpData.OOBData.isEmpty()) {
          throw new IllegalArgumentException("OOB data not provided for OOB operation");
        }

        Operation oobOperation = parseOobOperation(rpData.OOBData);

        if (!operation.equals(oobOperation)) {
          throw new IllegalArgumentException("OOB data operation code does not match requested operation type");
        }
      } else {
        if (rpData.OOBData != null && !rpData.OOBData.isEmpty()) {
          throw new IllegalArgumentException("OOB data should not be provided for non OOB operation");
        }
      }

      Message mRequestMessage = buildRequestMessage(operation, rpData);

      Logger.i("ConfigReporter", "DeviceInfo : " + mRequestMessage.device.info);

      // An empty protocol list means no protocol SDK initialized or reported itself usable.
      // DELETE_REG still goes ahead by assuming UAF 1.0. Every other operation returns
      // NOT_INSTALLED without building a message.
      if (mRequestMessage.sdk.protocols.isEmpty() && protocolType != ProtocolType.NEITHER) {
        if (operation == Operation.DELETE_REG) {
          mRequestMessage.sdk.protocols.add(new Protocol(ProtocolType.UAF, "1.0"));
        } else {
          response.status = ResultType.NOT_INSTALLED;
          return response;
        }
      }
      // Only @Expose fields are serialized into the request sent to the server.
      Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
      String messageJson = gson.toJson(mRequestMessage, Message.class);

      // URL-safe Base64 without line breaks, so the message can travel in a URL or header
      // unchanged. process() decodes it with the URL_SAFE flag.
      String message = new String(
          Base64.encode(messageJson.getBytes(Charsets.utf8Charset), Base64.NO_WRAP | Base64.URL_SAFE),
          Charsets.utf8Charset);

      response.status = ResultType.SUCCESS;
      response.message = message;
    } catch (AppSDKException e) {
      Logger.e(TAG, e.getMessage());

      response.status = e.getResultType();

      if (e.getAdditionalData() != null) {
        if (response.additionalData == null) {
          response.additionalData = e.getAdditionalData();
        } else {
          // Adds the exception's extra entries into the existing additionalData object through its
          // entry set.
          response.additionalData.entrySet().addAll(e.getAdditionalData().entrySet());
        }
      }
    } finally {
      if (!failedOverlappedOp) {
        ongoingOperations.decrementAndGet();
      }
    }
    return response;
  }

  /**
   * Returns the device id provided by DeviceIDUtil.
   */
  public String getDeviceId() {
    return new DeviceIDUtil(context).getDeviceId();
  }

  /**
   * Method is used for validation and execution of the FIDO server responses.
   *
   * @param rpData the same object as used in initOperation method.
   * @param fidoServerMessage FIDO response received from the IDS server.
   */
  public ResponseData process(RPData rpData, String fidoServerMessage) {
    // The timer covers only real operations. It is ended in finally on every path, and only
    // INIT_AUTH and INIT_OOB_AUTH record the elapsed time.
    if (!rpData.checkPolicy) {
      tabulator.startTimer(CLIENT_PROCESS_TIME);
    }

    ResponseData response = new ResponseData();

    boolean failedOverlappedOp = true;

    try {
      // A missing server message, including the literal "undefined", is accepted only when
      // quickData is present. In that case an INIT_AUTH message is built locally instead.
      if (fidoServerMessage == null || fidoServerMessage.isEmpty() || fidoServerMessage.equals("undefined")) {
        if (rpData.quickData != null) {
          fidoServerMessage = createInitAuthMessage(rpData);
        } else {
          response.status = ResultType.INVALID_SERVER_RESPONSE;
          return response;
        }
      }

      Message mRequestMessage = new Message();
      Message mResponseMessage = new Message();
      FidoIn fidoIn = new FidoIn();

      String serverMessage = new String(Base64.decode(
          fidoServerMessage.getBytes(Charsets.utf8Charset), Base64.URL_SAFE),
          Charsets.utf8Charset);
      // Copies the decoded server JSON into a fresh Message.
      mRequestMessage.copy(new Gson().fromJson(serverMessage, Message.class));

      response.protocolFamily = ProtocolType.getByName(mRequestMessage.protocol);
      IAppSDK protocolProcessor = initProtocolSdk(response.protocolFamily);

      // valueOf throws IllegalArgumentException for an unknown operation name. That exception is
      // not caught here.
      Message.OperationID operation = Message.OperationID.valueOf(mRequestMessage.operation);

      if (!rpData.checkPolicy) {
        if (!operation.equals(Message.OperationID.DELETE_REG)) {
          // Extensions sent by the server are run in the finish phase, and their output goes into
          // the response message. DELETE_REG skips this step.
          runExtensions(mRequestMessage.extensions == null ? new ExtensionList()
                  : new ExtensionList(mRequestMessage.extensions),
              mResponseMessage,
              IExtensionProcessor.ExtensionOpType.finish,
              rpData.getCallerActivityProxy(context));
        }
      }

      // Only INIT_REG and INIT_AUTH raise the ongoing counter and pause OOB auto start. Both are
      // undone in finally.
      if (!rpData.checkPolicy
          && (operation.equals(Message.OperationID.INIT_REG)
          || operation.equals(Message.OperationID.INIT_AUTH))) {
        int ongoingOps = ongoingOperations.incrementAndGet();
        failedOverlappedOp = false;

        if (ongoingOps > 1) {
          Logger.w(TAG,"Overlapping process. Ongoing operations: " + ongoingOps);
        }

        enableOobAutoStart(false);
      }

      response.status = ResultType.SUCCESS;
      // populateRequest may lower the status to NOT_COMPATIBLE. In that case nothing below runs,
      // and the caller activity proxy is not finished.
      populateRequest(rpData, mRequestMessage, mResponseMessage, fidoIn, response);

      if (response.status == ResultType.SUCCESS) {
        Logger.i(TAG, "Processing " + operation);

        switch (operation) {
          case INIT_OOB_REG:
          case INIT_OOB_AUTH:
          case INIT_REG:
          case INIT_AUTH:
            attachPushNotification(mRequestMessage, mResponseMessage);
            fidoIn.fidoRequest = mRequestMessage.protocolMessage;
            mResponseMessage.server = mRequestMessage.server;

            FidoOut result = protocolProcessor.process(fidoIn);
            // Quick auth data is attached only when the caller supplied quickData and the protocol
            // SDK reports that quick mode is supported.
            if (rpData.quickData != null && result.isQuickSupported) {
              mResponseMessage.quickAuthData = selectQuickAuthData(operation, rpData);
            }

            response.status = result.fidoStatus;
            response.isPlatformAuthenticator = result.isPlatformAuthenticator;
            response.isSharedPasskey = result.isSharedPasskey;
            response.isHybrid = result.isHybrid;
            response.subSystem = result.subSystem;
            if (result.responseParams != null) {
              response.additionalData = JsonParser.parseString(result.responseParams).getAsJsonObject();
            }

            // The encoded response message and the device are set only on success. On failure,
            // only the status and flags come back.
            if (ResultType.SUCCESS.equals(result.fidoStatus)) {
              response.device = new Device(rpData.getCallerActivityProxy(context));
              mResponseMessage.protocolMessage = result.fidoResponse;
              String registrationData = new Gson().toJson(mResponseMessage, Message.class);
              response.message = new String(
                Base64.encode(registrationData.getBytes(Charsets.utf8Charset), Base64.NO_WRAP | Base64.URL_SAFE),
                Charsets.utf8Charset);
            }
            break;
          case FINISH_OOB_REG:
          case FINISH_OOB_AUTH:
          case FINISH_REG:
          case FINISH_AUTH:
            // A FINISH message can carry a follow-up DELETE_REG. When it does, that nested
            // protocol message is processed and its status is returned. Otherwise FINISH is simply
            // acknowledged.
            if (mRequestMessage.server != null
                && mRequestMessage.server.newOperation != null
                && mRequestMessage.server
                .newOperation
                .equals(Message.OperationID.DELETE_REG.name())
                && mRequestMessage.server.protocolMessage != null) {

              Logger.i(TAG, "Processing new operation DELETE_REG");

              fidoIn.fidoRequest = mRequestMessage.server.protocolMessage;
              FidoOut fidoOut = protocolProcessor.process(fidoIn);

              response.status = fidoOut.fidoStatus;
              response.subSystem = fidoOut.subSystem;
            } else {
              response.status = ResultType.SUCCESS;
            }
            break;
          case DELETE_REG:

            // Each protocol message is processed in turn. The first failure status and its
            // subSystem are kept, and later messages do not overwrite them. An empty or missing
            // list leaves the status at SUCCESS.
            if (mRequestMessage.protocolMessages != null
                && !mRequestMessage.protocolMessages.isEmpty()) {
              for (ProtocolMessage protocolMessage : mRequestMessage.protocolMessages) {
                String fidoIntent = Message.OperationID.DELETE_REG.name();

                // UAF processes deregistration as a generic "UAF_OPERATION" intent. FIDO2 receives
                // "DELETE_REG".
                if (protocolProcessor.getProtocolType() == ProtocolType.UAF) {
                  fidoIntent = "UAF_OPERATION";
                  fidoIn.uafIntent = fidoIntent;
                } else if (protocolProcessor.getProtocolType() == ProtocolType.FIDO2) {
                  fidoIn.uafIntent = fidoIntent;
                }

                fidoIn.fidoRequest = protocolMessage.protocolMessage;

                FidoOut fidoOut = protocolProcessor.process(fidoIn);

                if (ResultType.SUCCESS.equals(response.status)) {
                  response.status = fidoOut.fidoStatus;
                  response.subSystem = fidoOut.subSystem;
                }
              }
            }
            break;
          default:
            throw new IllegalArgumentException("Operation id " + operation + " is not supported");
        }

        if ((!rpData.checkPolicy)
            && ((operation == Message.OperationID.INIT_AUTH)
            || (operation == Message.OperationID.INIT_OOB_AUTH))) {
          tabulator.updateMetricTime(context, CLIENT_PROCESS_TIME);
        }

        // Releases the proxy created through getCallerActivityProxy. It is a no-op when the proxy
        // was supplied by the caller.
        rpData.finishActivity();
      }
    } catch (AppSDKException e) {
      Logger.e(TAG, e.getMessage());
      tabulator.updateMetric(context, INVALID_CLIENT_PROCESS);

      response.status = e.getResultType();

      if (e.getAdditionalData() != null) {
        if (response.additionalData == null) {
          response.additionalData = e.getAdditionalData();
        } else {
          response.additionalData.entrySet().addAll(e.getAdditionalData().entrySet());
        }
      }

      rpData.finishActivity();
    } finally {
      tabulator.endTimer(CLIENT_PROCESS_TIME);

      // Restores the state changed for INIT_REG and INIT_AUTH, even when processing failed.
      if (!failedOverlappedOp) {
        ongoingOperations.decrementAndGet();
        enableOobAutoStart(true);
      }
    }

    return response;
  }

  /**
   * Returns the UAF discovery data as a JSONObject, or null if it is not available.
   *
   * @param activity activity that calls AppSDK2 method
   * @return a JSONObject which contains the discovery data
   */

  @Deprecated
  public JSONObject discover(Activity activity) {
    // Wraps the Activity in a proxy for the duration of the call and always finishes it afterward.
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      return discover(callerActivityProxy);
    } finally {
      callerActivityProxy.finish();
    }
  }

  /**
   * Returns null when the protocol SDK cannot be initialized, when the type is not UAF, or when
   * discovery fails. Discovery data that is not valid JSON throws an AppSDKException.
   */
  public JSONObject discover(ActivityProxy callerActivityProxy) {
    IAppSDK protocolProcessor;

    try {
      protocolProcessor = initProtocolSdk(protocolType);
    } catch(AppSDKException e) {
      return null;
    }

    switch (protocolProcessor.getProtocolType()) {
      case UAF:
        FidoIn fidoIn = new FidoIn();
        fidoIn.uafIntent = "DISCOVER";
        fidoIn.setCallerActivityProxy(callerActivityProxy);

        FidoOut fidoOut = protocolProcessor.process(fidoIn);

        if (ResultType.SUCCESS.equals(fidoOut.fidoStatus)) {
          try {
            return new JSONObject(fidoOut.discoveryData);
          } catch (JSONException e) {
            throw new AppSDKException(ResultType.FAILURE,"Invalid Discovery Data", e);
          }
        }

        break;
      default:
        break;
    }

    return null;
  }

  /**
   * This method checks if the device has a platform authenticator.
   *
   * @param activity the activity that calls this method
   * @return true if the device has a platform authenticator
   */
  @Deprecated
  public boolean hasPlatformAuthenticator(Activity activity) {
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      return hasPlatformAuthenticator(callerActivityProxy);
    } finally {
      callerActivityProxy.finish();
    }
  }

  /**
   * This method checks if the device has a platform authenticator.
   *
   * @param callerActivityProxy represented activity that calls this method
   * @return true if the device has a platform authenticator
   */
  public boolean hasPlatformAuthenticator(ActivityProxy callerActivityProxy) {
    try {
      IAppSDK protocolProcessor = initProtocolSdk(protocolType);

      return protocolProcessor.hasPlatformAuthenticator(callerActivityProxy);
    } catch(AppSDKException e) {
      return false;
    }
  }

  /**
   * Clear local registrations on the device for specified AAID without checking with server.
   *
   * @param activity activity that calls this method
   * @param appId the application id, must not be null
   * @param aaid Authenticator id
   */
  @Deprecated
  public void clearLocalRegistrations(Activity activity, String appId, String aaid) {
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      clearLocalRegistrations(callerActivityProxy, appId, aaid);
    } finally {
      callerActivityProxy.finish();
    }
  }

  /**
   * Clear local registrations on the device for specified AAID without checking with server.
   *
   * @param callerActivityProxy activity that calls this method
   * @param appId the application id, must not be null
   * @param aaid Authenticator id
   */
  public void clearLocalRegistrations(ActivityProxy callerActivityProxy, String appId, String aaid) {
    // A null appId would be written into the Dereg request as text, so the call is refused here.
    if (appId == null) {
      Logger.e(TAG, "AppId is set null");
      return;
    }

    RPData rpData = new RPData();
    rpData.setCallerActivityProxy(callerActivityProxy);
    // Forces a full operation rather than a policy check, so DELETE_REG is processed for real.
    rpData.setCheckPolicy(false);

    rpData.channelBindings = new HashMap<>();
    rpData.channelBindings.put("serverEndPoint", null);
    rpData.channelBindings.put("tlsServerCertificate", null);
    rpData.channelBindings.put("cid_pubkey", null);
    rpData.channelBindings.put("tlsUnique", null);

    // The result is ignored. The call only runs the init path, whose output is not needed to build
    // the local deregistration.
    initOperation(Operation.DELETE_REG, rpData);

    // A hand-built DELETE_REG server message. The UAF Dereg request is embedded as an escaped JSON
    // string. An empty keyID, and an empty aaid when aaid is null, target that app's registrations
    // without naming one key. appId is inserted without escaping, so a quote inside it breaks the
    // JSON.
    String jsonMessage = "{"
        + "\"protocolMessages\":[{"
        + "\"protocol\":\"uaf_1.0\","
        + "\"protocolMessage\":\"[{"
        + "\\\"header\\\":{"
        + "\\\"upv\\\":{"
        + "\\\"major\\\":1,"
        + "\\\"minor\\\":0},"
        + "\\\"op\\\":\\\"Dereg\\\","
        + "\\\"appID\\\":\\\"" + appId + "\\\"},"
        + "\\\"authenticators\\\":[{"
        + "\\\"aaid\\\":\\\"" + (aaid == null ? "" : aaid) + "\\\","
        + "\\\"keyID\\\":\\\"\\\"}]"
        + "}]\"}],"
        + "\"version\":\"1.0\","
        + "\"operation\":\"DELETE_REG\","
        + "\"protocol\":\"uaf_1.0\""
        + "}";

    // Encoded the same way a server message would be, so process() can decode it as usual.
    process(rpData, new String(Base64.encode(jsonMessage.getBytes(Charsets.utf8Charset),
        Base64.NO_WRAP | Base64.URL_SAFE), Charsets.utf8Charset));
  }

  /**
   * Sets a signature on the registrations of the given app through the protocol SDK.
   *
   * @param activity An Activity instance.
   * @param appId   Relying party identifier.
   */
  @Deprecated
  public void autoSetSignature(Activity activity, String appId) {
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      autoSetSignature(callerActivityProxy, appId, null, null);
    } finally {
      callerActivityProxy.finish();
    }
  }

  public void autoSetSignature(ActivityProxy callerActivityProxy, String appId) {
    autoSetSignature(callerActivityProxy, appId, null, null);
  }

  /**
   * Sets a signature on the registrations of the given app through the protocol SDK.
   *
   * @param activity An Activity instance.
   * @param appId   Relying party identifier.
   * @param aaid    Target authenticator.
   */
  @Deprecated
  public void autoSetSignature(Activity activity, String appId, String aaid) {
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      autoSetSignature(callerActivityProxy, appId, aaid, null);
    } finally {
      callerActivityProxy.finish();
    }
  }

  /**
   * Sets a signature on the registrations of the given app through the protocol SDK.
   *
   * @param callerActivityProxy    An ActivityProxy instance.
   * @param appId   Relying party identifier.
   * @param aaid    Target authenticator.
   */
  public void autoSetSignature(ActivityProxy callerActivityProxy, String appId, String aaid) {
    autoSetSignature(callerActivityProxy, appId, aaid, null);
  }

  /**
   * Sets a signature on the registrations of the given app through the protocol SDK.
   * @deprecated instead use ActivityProxy
   *
   * @param activity An Activity instance.
   * @param appId   Relying party identifier.
   * @param aaid    Target authenticator.
   * @param keyIDs  List of keyIDs to set the signature.
   */
  @Deprecated
  public void autoSetSignature(Activity activity, String appId, String aaid, String[] keyIDs) {
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      autoSetSignature(callerActivityProxy, appId, aaid, keyIDs);
    } finally {
      callerActivityProxy.finish();
    }
  }

  /**
   * Sets a signature on the registrations of the given app through the protocol SDK.
   * @param callerActivityProxy    An ActivityProxy instance.
   * @param appId   Relying party identifier.
   * @param aaid    Target authenticator.
   * @param keyIDs  List of keyIDs to set the signature.
   */
  public void autoSetSignature(ActivityProxy callerActivityProxy,
                               String appId,
                               String aaid,
                               String[] keyIDs) {
    // Errors are logged and swallowed, so callers get no signal of failure.
    try {
      IAppSDK protocolProcessor = initProtocolSdk(protocolType);

      protocolProcessor.autoSetSignature(callerActivityProxy, appId, aaid, keyIDs);
    } catch (AppSDKException e) {
      Logger.e(TAG, "Error initializing Proxy", e);
    }
  }

  /**
   * Checks if authentication operation is possible for specified app on the current device.
   *
   * @param activity the activity that calls this method
   * @param appId application id
   * @return the result type reported by the protocol SDK
   */
  @Deprecated
  public ResultType checkAuthPossible(Activity activity, String appId) {
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      return checkAuthPossible(callerActivityProxy, appId, null);
    } finally {
      callerActivityProxy.finish();
    }
  }

  /**
   * Checks if authentication operation is possible for specified app and aaid on the current
   * device.
   *
   * @param activity the activity that calls this method
   * @param appId application id
   * @param aaid aaid (authenticator id)
   * @return the result type reported by the protocol SDK
   */
  @Deprecated
  public ResultType checkAuthPossible(Activity activity, String appId, String aaid) {
    ActivityProxy callerActivityProxy = ActivityProxy.createFromActivity(activity);

    try {
      return checkAuthPossible(callerActivityProxy, appId, aaid);
    } finally {
      callerActivityProxy.finish();
    }
  }

  /**
   * Checks if authentication operation is possible for specified app on the current device.
   *
   * @param callerActivityProxy the activity that calls this method
   * @param appId application id
   * @return the result type reported by the protocol SDK
   */
  
  public ResultType checkAuthPossible(ActivityProxy callerActivityProxy, String appId) {
    return checkAuthPossible(callerActivityProxy, appId, null);
  }

  /**
   * Checks if authentication operation is possible for specified app and aaid on current
   * device.
   *
   * @param callerActivityProxy the activity that calls this method
   * @param appId application id
   * @param aaid aaid (authenticator id)
   * @return the result type reported by the protocol SDK, or the error's result type if the SDK
   * could not be initialized
   */
  public ResultType checkAuthPossible(ActivityProxy callerActivityProxy, String appId, String aaid) {
    try {
      IAppSDK protocolProcessor = initProtocolSdk(protocolType);

      return protocolProcessor.checkAuthPossible(callerActivityProxy, appId, aaid);
    } catch (AppSDKException e) {
      Logger.e(TAG, "Error initializing Proxy", e);
      return e.getResultType();
    }
  }

  /**
   * Creates and initializes the SDK for the given protocol. ALREADY_INITIALIZED counts as success,
   * and any other result becomes an AppSDKException that carries that result.
   */
  public final IAppSDK initProtocolSdk(ProtocolType protocol) {
    IAppSDK protocolProcessor = AppSDKFactory.createInstance(protocol, context);
    ResultType result = protocolProcessor.init(context);

    if (result != ResultType.SUCCESS
        && result != ResultType.ALREADY_INITIALIZED) {
      throw new AppSDKException(result);
    }

    return protocolProcessor;
  }

  /**
   * Builds the client request. One Protocol entry is added for each protocol SDK in
   * protocolType.getList() that initializes and, for UAF, reports at least one supported version
   * through discovery. SDKs that fail are skipped silently.
   */
  public final Message buildRequestMessage(Operation operation, RPData rpData) {
    Message mRequestMessage = new Message();

    mRequestMessage.version = "1.0";
    mRequestMessage.sdk = new Sdk();
    mRequestMessage.sdk.version = "9.2.0.644";
    mRequestMessage.device = new Device(rpData.getCallerActivityProxy(context));

    App app = new App()
        .setQrSupported(rpData.qrSupported);

    mRequestMessage.app = app;

    if (rpData.remote) {
      app.computeForCallingApp(rpData.getCallerActivityProxy(context));
    } else {
      app.computeForThisApp(context);
    }

    // Init-phase extensions run only for real, non-delete operations. Their output is added to the
    // request message.
    if ((!rpData.checkPolicy)
        && (!operation.equals(Operation.DELETE_REG))) {
      runExtensions(new ExtensionList(),
          mRequestMessage,
          IExtensionProcessor.ExtensionOpType.init,
          rpData.getCallerActivityProxy(context));
    }

    mRequestMessage.oobData = rpData.OOBData;

    if (protocolType != ProtocolType.NEITHER) {
      Sdk sdk = mRequestMessage.sdk;
      ArrayList<Protocol> protocols = new ArrayList<>();

      // This loop variable shadows the protocolType field. Inside the loop, protocolType means the
      // current list element.
      for (ProtocolType protocolType : protocolType.getList()) {
        IAppSDK sdkProtocol;

        try {
          sdkProtocol = initProtocolSdk(protocolType);
        } catch (AppSDKException e) {
          continue;
        }

        Protocol protocol;

        switch (protocolType) {
          case UAF:
            FidoIn fidoIn = new FidoIn();
            fidoIn.uafIntent = "DISCOVER";
            fidoIn.setCallerActivityProxy(rpData.getCallerActivityProxy(context));
            fidoIn.remote = rpData.remote;

            FidoOut fidoOut = sdkProtocol.process(fidoIn);

            if (!ResultType.SUCCESS.equals(fidoOut.fidoStatus)) {
              continue;
            }

            DiscoveryInfo info = new Gson().fromJson(fidoOut.discoveryData, DiscoveryInfo.class);

            if (info.supportedUAFVersions.isEmpty()) {
              continue;
            }

            // With multi-protocol support every discovered UAF version is advertised. Otherwise
            // only "1.0" is.
            if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.multiProtocolSupport).getAsBoolean()) {
              protocol =  new Protocol(ProtocolType.UAF, info.supportedUAFVersions);
            } else {
               protocol =  new Protocol(ProtocolType.UAF, "1.0");
            }

            if (rpData.sendDiscoveryInfo) {
              protocol.setDiscoveryInfo(info);
            }

            // Finishes the proxy after UAF discovery. The next getCallerActivityProxy call creates
            // a new one, here or later in this method.
            rpData.finishActivity();

            break;
          case FIDO2:
            protocol =  new Protocol(ProtocolType.FIDO2, "1.0");

            break;
          case NEITHER:
            protocol =  new Protocol(ProtocolType.NEITHER, "");

            break;
          default:
            continue;
        }

        protocols.add(protocol);
      }

      sdk.protocols = protocols;
    } else {
      mRequestMessage.sdk.protocols = new ArrayList<>();
    }

    rpData.finishActivity();

    return mRequestMessage;
  }

  //Fills the response message header and the FIDO input from the server message.
  //Sets response.status to NOT_COMPATIBLE if the message version is not supported.
  public final void populateRequest(RPData rpData,
                                    Message mRequestMessage,
                                    Message mResponseMessage,
                                    FidoIn fidoIn,
                                    ResponseData response) {
    //Compare protocol version with server message. If not compatible, return an error.
    if (!mRequestMessage.version.equals("1.0")) {
      response.status = ResultType.NOT_COMPATIBLE;
      return;
    }

    // DELETE_REG is the only operation allowed without a top-level protocol.
    if (mRequestMessage.operation == null
        || (mRequestMessage.protocol == null
        && !mRequestMessage.operation.equals(Operation.DELETE_REG.name()))) {
      throw new AppSDKException(ResultType.PROTOCOL_ERROR, "Operation or protocol is null");
    }

    mResponseMessage.version = "1.0";
    mResponseMessage.sdk = new Sdk();
    mResponseMessage.sdk.version = "9.2.0.644";
    mResponseMessage.device = new Device(rpData.getCallerActivityProxy(context));

    App app = (rpData.remote
        ? new App().computeForCallingApp(rpData.getCallerActivityProxy(context))
        : new App().computeForThisApp(context))
        .setQrSupported(rpData.qrSupported);

    mResponseMessage.app = app;

    fidoIn.channelBindings = rpData.channelBindings;
    fidoIn.checkPolicyOnly = rpData.checkPolicy;
    fidoIn.origin = rpData.origin;
    fidoIn.setCallerActivityProxy(rpData.getCallerActivityProxy(context));
    fidoIn.remote = rpData.remote;
    fidoIn.extensions = new ExtensionList();
    fidoIn.sharedPasskeyEnabled = rpData.sharedPasskeyEnabled;

    fidoIn.preferImmediatelyAvailableCredentials = rpData.preferImmediatelyAvailableCredentials;
    fidoIn.fallbackToOlderFido2APIs = rpData.fallbackToOlderFido2APIs;

    // With shared passkeys enabled, the user names are deliberately withheld from the FIDO layer.
    if (!rpData.sharedPasskeyEnabled) {
      fidoIn.userDisplayName = rpData.userDisplayName;
      fidoIn.userName = rpData.userName;
    } else {
      Logger.i(TAG, "User sharedPasskeyEnabled set true no username will be provided to FIDO API");
    }

    List credentialAvailability = mRequestMessage.credentialAvailability;
    Boolean regUsedOnThisDevice = mRequestMessage.regUsedOnThisDevice;

    // Server-sent availability takes priority. Otherwise it is derived from regUsedOnThisDevice:
    // null gives an empty list, false gives MaybeOnThisDevice, and true gives OnThisDevice.
    if (credentialAvailability == null || credentialAvailability.isEmpty()) {
      if (regUsedOnThisDevice == null) {
        credentialAvailability = new ArrayList<>();
      } else if (!regUsedOnThisDevice) {
        credentialAvailability =
                Collections.singletonList(CREDENTIAL_AVAILABILITY_MAYBE_ON_THIS_DEVICE);
      } else {
        credentialAvailability =
                Collections.singletonList(CREDENTIAL_AVAILABILITY_ON_THIS_DEVICE);
      }
    }
    fidoIn.credentialAvailability = credentialAvailability;

    // Extensions from the default config are added before those from the caller. Each entry needs
    // id, data and fail_if_unknown, or the getAs calls throw.
    JsonElement configExtensions =
        AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.defaultExtensions);

    if (configExtensions != null) {
      JsonArray extensionsArray = configExtensions.getAsJsonArray();

      if (!extensionsArray.isEmpty()) {
        IExtensionList extensions = fidoIn.extensions;

        for (int i = 0; i < extensionsArray.size(); i++) {
          JsonObject extension = extensionsArray.get(i).getAsJsonObject();

          extensions.addExtension(
              extension.get("id").getAsString(),
              extension.get("data").getAsString(),
              extension.get("fail_if_unknown").getAsBoolean());
        }
      }
    }

    if (rpData.extensions != null) {
      JsonArray extensionsArray = new Gson()
          .toJsonTree(rpData.extensions.getExtensions(), new TypeToken<ArrayList<Extension>>() {}
              .getType()).getAsJsonArray();

      IExtensionList extensions = fidoIn.extensions;

      for (int i = 0; i < extensionsArray.size(); i++) {
        JsonObject extension = extensionsArray.get(i).getAsJsonObject();

        extensions.addExtension(
            extension.get("id").getAsString(),
            extension.get("data").getAsString(),
            extension.get("fail_if_unknown").getAsBoolean());
      }
    }

    // DELETE_REG keeps the protocol and intent that the caller sets per message.
    if (mRequestMessage.operation.equals(Operation.DELETE_REG.name())) return;

    mResponseMessage.protocol = mRequestMessage.protocol;

    String fidoIntent;

    // UAF uses a fixed intent, CHECK_POLICY or UAF_OPERATION. FIDO2 passes the operation name, for
    // example "INIT_AUTH", as the intent.
    switch (ProtocolType.getByName(mRequestMessage.protocol)) {
      case UAF:
        fidoIntent = fidoIn.checkPolicyOnly ? "CHECK_POLICY" : "UAF_OPERATION";
        fidoIn.uafIntent = fidoIntent;
        break;
      case FIDO2:
        fidoIntent = mRequestMessage.operation;
        fidoIn.uafIntent = fidoIntent;
        break;
      default:
        return;
    }
  }

  /**
   * Runs start and then finish over the same list. Only extensions that end up with data are
   * copied into the message, and the extension list is created lazily.
   */
  public final void runExtensions(ExtensionList extensions,
                                  Message mResponseMessage,
                                  IExtensionProcessor.ExtensionOpType extensionOpType,
                                  ActivityProxy callerActivityProxy) {
    HashMap<IExtensionProcessor.ExtProcParamKey, String> extParams = new HashMap<>();
    extParams.put(IExtensionProcessor.ExtProcParamKey.EXT_OP_TYPE, extensionOpType.name());

    ExtensionLoader extensionLoader = ExtensionLoader.getInstance(context);

    ExtensionManager extensionManager = new ExtensionManager(extensionLoader.loadExtensions());

    // The start phase may use the caller activity. finish then runs on the same list, so the
    // results of start are visible to it.
    extensionManager.start(extensions, extParams, callerActivityProxy);
    extensionManager.finish(extensions, extParams);

    List<Extension> finishedExtensions = extensions.getExtensions();

    for (Extension extension : finishedExtensions) {
      if (extension.getData() != null) {
        if (mResponseMessage.extensions == null) {
          mResponseMessage.extensions = new ArrayList<>();
        }

        mResponseMessage.extensions.add(extension);
      }
    }
  }

  public final void attachPushNotification(Message requestMessage, Message responseMessage) {
    // Push registration is attempted only when Google or Huawei mobile services are available. GMS
    // is checked first, and the Huawei branch runs only when GMS is absent.
    if (MobileServicesAvailabilityChecker.isGMSAvailable(context)) {
      String senderID = null;
      if (null != requestMessage.notify && null != requestMessage.notify.gcm) {
        senderID = requestMessage.notify.gcm.senderID;
      }

      // An FCM registration id is requested only when the server supplied a senderID.
      if (senderID != null && !senderID.isEmpty()) {
        Class<?> pushProcessorClass;
        try {
          // Loaded by reflection so the push module stays optional. If the class is absent, a
          // warning is logged and no notify block is sent.
          pushProcessorClass = Class.forName("com.dorrotro.android.client.appsdk.fcmpush.PushNotificationProcessor");
        } catch (ClassNotFoundException e) {
          Logger.w(TAG, "appsdk_fcm_push library is not added"
                  + " Firebase push notifications will not work", e);
          return;
        }

        try {
          Constructor<?> pushProcessorConstructor = pushProcessorClass.getConstructor(Context.class);
          Object pushProcessorInstance = pushProcessorConstructor.newInstance(context);
          Method getRegIdMethod = pushProcessorClass.getMethod("getRegId", String.class);
          String registrationId =
                  (String) getRegIdMethod.invoke(pushProcessorInstance, senderID);

          if (registrationId != null && !registrationId.isEmpty()) {
            responseMessage.notify = new Notify();
            responseMessage.notify.gcm = new Notify.NotificationID();
            responseMessage.notify.gcm.id = registrationId;
          }
        } catch (NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException e) {
          // The class exists but does not match the expected constructor or getRegId signature.
          // This is treated as a hard error.
          throw new RuntimeException("Failed to get PN registration ID", e);
        }
      }
    } else if (MobileServicesAvailabilityChecker.isHMSAvailable(context)) {
      Class<?> pushProcessorClass;
      try {
        pushProcessorClass = Class.forName("com.dorrotro.android.client.appsdk.hmspush.PushNotificationProcessor");
      } catch (ClassNotFoundException e) {
        Logger.w(TAG, "appsdk_hms_push library is not added"
                + " Firebase push notifications will not work", e);
        return;
      }

      try {
        Constructor<?> pushProcessorConstructor = pushProcessorClass.getConstructor(Context.class);
        Object pushProcessorInstance = pushProcessorConstructor.newInstance(context);
        // The HMS processor's getRegId takes no sender id, unlike the FCM one.
        Method getRegIdMethod = pushProcessorClass.getMethod("getRegId");
        String registrationId =
                (String) getRegIdMethod.invoke(pushProcessorInstance);

        if (registrationId != null && !registrationId.isEmpty()) {
          responseMessage.notify = new Notify();
          responseMessage.notify.hms = new Notify.NotificationID();
          responseMessage.notify.hms.id = registrationId;
        }
      } catch (NoSuchMethodException | InstantiationException
              | IllegalAccessException | InvocationTargetException e) {
        throw new RuntimeException("Failed to get PN registration ID", e);
      }
    }
  }

  /**
   * OOB data is made of frames separated by '|'. With two frames the operation code is the first
   * one, and with three or more it is the second. For example, "r|abc" yields OOB_REG and "x|a|y"
   * yields OOB_AUTH. Data with no '|' is rejected.
   */
  public static Operation parseOobOperation(String oobData) {
    String[] frames = oobData.split("\\|");

    String oobOperation;

    if (frames.length == 2) {
      oobOperation  = frames[0];
    } else if (frames.length > 2) {
      oobOperation = frames[1];
    } else {
      throw new AppSDKException(ResultType.SERVER_ERROR, "Invalid OOB data structure");
    }

    switch (oobOperation) {
      case "r":
        return Operation.OOB_REG;
      case "a":
        return Operation.OOB_AUTH;
      default:
        throw new AppSDKException(ResultType.SERVER_ERROR, "Not supported operation code in OOB data");
    }
  }

  /**
   * Caller quick auth data is used only for authentication operations that have non-empty data.
   * Every other case gets an empty QuickAuthData.
   */
  public static QuickAuthData selectQuickAuthData(Message.OperationID operation, RPData rpData) {
    if (operation == Message.OperationID.INIT_AUTH
            || operation == Message.OperationID.INIT_OOB_AUTH) {
      if (rpData.quickData.quickAuthData.isNotEmpty()) {
        return rpData.quickData.quickAuthData;
      }
    }

    return new QuickAuthData();
  }

  /**
   * Builds a server-style INIT_AUTH locally from quickData. A null aaid produces a FIDO2 request
   * with a 300000 ms (5 minute) timeout. Otherwise it produces a UAF request that accepts only the
   * given aaid and keyID. Calling this generates a new challenge as a side effect.
   */
  public static String createInitAuthMessage(RPData rpData) {
    QuickData quickData = rpData.quickData;
    quickData.generateChallenge();

    Message message = new Message();
    message.operation = Message.OperationID.INIT_AUTH.toString();
    message.version = "1.0";

    try {
      if (quickData.aaid == null) {
        message.protocol = new Protocol(ProtocolType.FIDO2, "1.0").protocolVersion;
        // The values are concatenated without JSON escaping.
        message.protocolMessage = "{"
                + "\"options\":{"
                + "\"challenge\":\"" + quickData.quickAuthData.challenge + "\""
                + ",\"timeout\":300000"
                + ",\"rpId\":\"" + quickData.appID + "\""
                + ",\"allowCredentials\":[{\"type\":\"public-key\",\"id\":\"" + quickData.keyID + "\"}]"
                + ",\"userVerification\":\"preferred\""
                + "}"
                + "}";
      } else {
        message.protocol = new Protocol(ProtocolType.UAF, "1.0").protocolVersion;
        message.protocolMessage = "["
                + "{\"header\":"
                + "{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\",\"appID\":\"" + quickData.appID + "\"}"
                + ",\"challenge\":\"" + quickData.quickAuthData.challenge + "\""
                + ",\"policy\":{\"accepted\":[[{"
                + "\"aaid\":[\"" + quickData.aaid + "\"]"
                + ",\"keyIDs\":[\"" + quickData.keyID + "\"]"
                + "}]]}"
                + "}"
                + "]";
      }
    } catch (IllegalArgumentException e) {
      throw new AppSDKException(ResultType.FAILURE, "Problem occurred during server message generation", e);
    }

    // URL-safe Base64 without line breaks over UTF-8 bytes, matching the URL_SAFE decode in
    // process().
    return Base64.encodeToString(new Gson().toJson(message).getBytes(Charsets.utf8Charset),
        Base64.NO_WRAP | Base64.URL_SAFE);
  }

  /**
   * Enables or disables OOB auto start.
   *
   * @param enable true to enable OOB auto start
   */
  public static void enableOobAutoStart(boolean enable) {
    oobAutoStart = enable;
  }

  /**
   * Checks if OOB auto start enabled.
   *
   * @return true if OOB auto start enabled
   */
  public static boolean isOobAutoStartEnabled() {
    return oobAutoStart;
  }

  /**
   * No longer does anything.
   */
  @Deprecated
  public void cancel() { }

  /**
   * Set Custom Device Id.
   *
   * @param value device id.
   */
  public void setDeviceId(String value) {
    DeviceIDUtil.setCustomDeviceID(value);
  }

  /**
   * FIDO operation types.
   */
  public enum Operation {
    REG, AUTH, OOB_REG, OOB_AUTH, DELETE_REG, UPDATE_REG, TRANSACT, CHECK_REG, CHECK_AUTH, CHECK_TRANSACT, UNKNOWN
  }

  /**
   * A class containing all necessary data for FIDO process operation.
   */
  public static class RPData {
    public Activity callerActivity;
    @Expose
    public String OOBData;
    @Expose
    public Map<String, String> channelBindings;
    @Expose
    public boolean checkPolicy;
    @Expose
    public String origin;
    public boolean qrSupported;
    public boolean remote;
    public String userDisplayName;
    public String userName;
    public IExtensionList extensions;
    public QuickData quickData;
    public boolean sendDiscoveryInfo = false;
    public boolean sharedPasskeyEnabled;

    public boolean preferImmediatelyAvailableCredentials = false;
    public boolean fallbackToOlderFido2APIs = true;

    /**
     * True means there is no proxy of our own to finish. getCallerActivityProxy clears it when it
     * creates a proxy.
     */
    public boolean proxyFinished = true;
    public ActivityProxy callerActivityProxy;

    /**
     * Constructs RPData object with default values.
     */
    public RPData() {
      // QR support depends only on whether one of the scanner classes is present.
      detectQrSupport();
      initChannelBindings();
    }

    public final void initChannelBindings() {
      channelBindings = new HashMap<>();
      channelBindings.put("serverEndPoint", null);
      channelBindings.put("tlsServerCertificate", null);
      channelBindings.put("cid_pubkey", null);
      channelBindings.put("tlsUnique", null);
    }

    public final void detectQrSupport() {
      qrSupported = true;

      try {
        Class.forName("com.dorrotro.android.client.appsdk.hmsscan.ScanQRFragment");
      } catch (ClassNotFoundException e) {
        try {
          Class.forName("com.dorrotro.android.client.oobsdk.vision.ScanQRFragment");
        } catch (ClassNotFoundException ex) {
          qrSupported = false;
        }
      }
    }

    /**
     * @param callerActivity Android Activity
     * @deprecated instead use ActivityProxy
     */
    @Deprecated
    public RPData setCallerActivity(Activity callerActivity) {
      this.callerActivity = callerActivity;
      return this;
    }

    public RPData setCallerActivityProxy(ActivityProxy activityProxy) {
      this.callerActivityProxy = activityProxy;
      return this;
    }

    /**
     * Marks the request as made on behalf of a calling app.
     * @param remote  boolean
     */
    public RPData setRemote(boolean remote) {
      this.remote = remote;
      return this;
    }

    /**
     * Enable or Disable policy check only mode.
     * @param checkPolicy boolean
     */
    public RPData setCheckPolicy(boolean checkPolicy) {
      this.checkPolicy = checkPolicy;
      return this;
    }

    /**
     * Include the UAF discovery info in the request protocols.
     * @param value boolean
     */
    public RPData setSendDiscoveryInfo(boolean value) {
      sendDiscoveryInfo = value;
      return this;
    }

    /**
     * Set shared passkey in rp data
     * @param sharedPasskeyEnabled boolean to set shared passkey
     */
    public RPData setSharedPasskeyEnabled(boolean sharedPasskeyEnabled) {
      this.sharedPasskeyEnabled = sharedPasskeyEnabled;
      return this;
    }

    /**
     * Prefer immediately available credentials.
     * @param immediatelyAvailableCredential boolean
     */
    public RPData setPreferImmediatelyAvailableCredential(boolean immediatelyAvailableCredential) {
      this.preferImmediatelyAvailableCredentials = immediatelyAvailableCredential;
      return this;
    }

    /**
     * Allow to fallback on FIDO2 older apis
     * @param fallbackToOlderFido2APIs boolean
     */
    public RPData setFallbackOlderFido(boolean fallbackToOlderFido2APIs) {
      this.fallbackToOlderFido2APIs = fallbackToOlderFido2APIs;
      return this;
    }

    /**
     * Finishes only a proxy created by getCallerActivityProxy, and then drops it. A proxy set
     * through setCallerActivityProxy is never finished here.
     */
    public void finishActivity() {
      if (proxyFinished) return;

      callerActivityProxy.finish();
      callerActivityProxy = null;
      proxyFinished = true;
    }

    /**
     * Creates the proxy lazily, from the deprecated callerActivity when one is set and from the
     * app context otherwise, and marks it as owned so finishActivity will finish it.
     */
    public ActivityProxy getCallerActivityProxy(Context context) {
      if (callerActivityProxy == null) {
        proxyFinished = false;
        callerActivityProxy = null != callerActivity
            ? ActivityProxy.createFromActivity(callerActivity)
            : ActivityProxy.createFromAppContext(context, false);
      }

      return callerActivityProxy;
    }
  }

  public static class ResponseData {
    @Expose
    public ResultType status;
    @Expose
    public String message;
    public ProtocolType protocolFamily;
    @Expose
    public Device device;
    @Expose
    public JsonObject additionalData;

    @Expose
    public boolean isPlatformAuthenticator;

    @Expose
    public boolean isSharedPasskey;

    @Expose
    public boolean isHybrid;

    public AppSDKException.SubSystem subSystem;

      /**
       * Generates a registration name from the authenticator info extension or the UI config texts.
       *
       * @param regInfo registration info.
       * @param context Android context.
       */
    public String generateRegName(JsonObject regInfo, Context context) {
      String regName;
      List<String> levels;
      int resId;
      String id;

      // A platform authenticator named by a dorrotro.AuthenticatorInfo extension takes the name
      // "<device info> <title>". Otherwise the name is a UI config text chosen by passkey kind.
      if (isPlatformAuthenticator) {
        if (regInfo != null && regInfo.has("exts")) {
          JsonArray exts = regInfo.getAsJsonArray("exts");

          for (JsonElement extension : exts) {
            JsonObject extensionObj = extension.getAsJsonObject();

            if (!extensionObj.get("id").getAsString().equals("dorrotro.AuthenticatorInfo")) {
              continue;
            }

            JsonObject data = new Gson().fromJson(extensionObj.get("data").getAsString(),
                JsonObject.class);

            // Requires device to be set, which process() does only on a successful INIT.
            return device.info
                + " "
                + data.get("title").getAsString();
          }
        }

        if (isSharedPasskey) {
          if (isHybrid) {
            levels = UIConfigTags.LEVELS_FIDO_VIEW;
            resId = R.string.nnl_hybrid_key_name;
            id = "hybrid_key_name";
          } else {
            levels = UIConfigTags.LEVELS_FIDO_VIEW;
            resId = R.string.nnl_passkey_name_on_google_password_manager;
            id = "passkey_name_on_google_password_manager";
          }
        } else {
          levels = UIConfigTags.LEVELS_FIDO_VIEW;
          resId = R.string.nnl_passkey_name_on_local_android;
          id = "passkey_name_on_local_android";
        }
      } else {
        levels = UIConfigTags.LEVELS_FIDO_VIEW;
        resId = R.string.nnl_security_key_name;
        id = "security_key_name";
      }

      regName = UiConfig.getText(context, levels, id, resId);

      boolean serverNamingEnabled = AppSDKConfig.getInstance(context)
          .get(AppSDKConfig.Key.serverNamingEnabled).getAsBoolean();

      // Config texts may hold "server|local" pairs. When server naming is off, the second part is
      // used, for example "A|B" gives "B". A text without '|' is kept whole.
      if (!serverNamingEnabled) {
        String[] names = regName.split("\\|");

        if (names.length > 1) {
          regName = names[1];
        }
      }

      return regName;
    }
  }
}
