/*
 * Bridges App SDK calls to a UAF client that runs either in this process or in a separate
 * installed app. In remote mode, init chooses a client package and transport once per process,
 * through selectIpcClient. It stores that choice in the static selectedIpc pair, which
 * createClient reads later. For service clients, init also blocks on initSemaphore until
 * callbackHandler gets a message on the main looper. process checks a FidoIn, rewrites its request
 * JSON through augmentMessage, wraps it in an Intent, sends it through the client from
 * createClient and waits for the reply. checkAuthPossible builds a fixed CHECK_POLICY request on
 * top of process, and autoSetSignature calls it repeatedly to choose which app signature AppUtils
 * keeps.
 */
package com.dorrotro.android.client.appsdk.uaf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.commlib.UafAidlCommClient;
import com.dorrotro.android.client.appsdk.commlib.UafIntentCommClient;
import com.dorrotro.android.client.appsdk.commlib.UafLocalCommClient;
import com.dorrotro.android.client.appsdk.common.AppSdkBase;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.SelectFromDialogActivity;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkAidl;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkIntent;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import com.dorrotro.android.client.fidoagentapi.internal.UAFIntentType;
import com.dorrotro.android.client.fidoagentapi.internal.UAFMessage;

/**
 * UAF implementation of the App SDK. Forwards UAF requests to the selected FIDO client.
 */
public class UafAppSDKProxy extends AppSdkBase
{
    /**
     * Prefix for log lines and part of the timer name that process starts and stops in tabulator.
     */
    public final String logTag2 = "UafAppSDKProxy";
    /**
     * process starts a timer here on entry and ends it in a finally block, so the timing is closed
     * on early returns and on exceptions too.
     */
    public final Tabulator tabulator = Tabulator.getInstance();

    /**
     * Process-wide remote client choice, shared by every instance: first holds an IpcType, second
     * the client's package name. Null means no choice yet. init fills it under the class lock and
     * clears it when the service init fails, so a later init selects again. createClient reads it
     * without a null check, so remote requests depend on init having set it.
     */
    public static Pair selectedIpc = null;

    /**
     * Starts with zero permits and fair ordering, so acquire in init waits until handleCallback
     * releases a permit.
     */
    public final Semaphore initSemaphore = new Semaphore (0, true);
    /**
     * Bound to the main looper, so handleCallback runs on the main thread rather than on the
     * thread waiting in init.
     */
    public final Handler callbackHandler = new Handler (Looper.getMainLooper(), this::handleCallback);

    /**
     * UafAppSDKProxy constructor
     * @param clientLocation Location of client, it can be local or remote.
     */
    public UafAppSDKProxy (IAppSDK.ClientLocation clientLocation) {
        super();
        mClientLocation = clientLocation;
        // Only local mode logs here; remote client selection is left to init.
        if (clientLocation == IAppSDK.ClientLocation.LOCAL_CLIENT)
        {
            Logger.i(UafAppSDKProxy.class.getSimpleName(),"Using Local client");
        }
    }

    /**
     * Clears the shared choice so the next remote init calls selectIpcClient again, which shows
     * the chooser dialog when several clients are installed.
     */
    public static void resetSelectedMfac() {
        selectedIpc = null;
    }

    /**
     * Returns status of platform authenticator.
     *
     * @param caller activity of caller
     * @return always true
     */
    @Override
    public boolean hasPlatformAuthenticator (ActivityProxy caller)
    {
        return true;
    }

    /**
     * Init internal variables and select the client used for communication.
     *
     * @param baseContext Context to access the operating system.
     * @return result of the initialization
     */
    @Override
    public ResultType init(Context baseContext){

        // The base init runs first and only its SUCCESS continues, so a second init returns
        // ALREADY_INITIALIZED without selecting a client again.
        ResultType status = super.init(baseContext);
        ResultType resultType = status;

        if (status == ResultType.ALREADY_INITIALIZED){
            Logger.i(UafAppSDKProxy.class.getSimpleName(),"UafAppSDKProxy init: "+status);
            return status;
        }

        if (status != ResultType.SUCCESS){
            Logger.e(UafAppSDKProxy.class.getSimpleName(),"UafAppSDKProxy AppSDKBase init failed with an error: "+status.toString());
            return status;
        }

        // Remote mode has up to two steps: an AIDL init for service clients, then an intent init
        // for every remote client. Local mode needs no IPC and succeeds at once.
        switch (mClientLocation) {
            case REMOTE_CLIENT:
                // Select the commclient to be used
                Pair currentIpc = selectedIpc;
                // Double-checked selection: the unlocked read skips the lock once a choice exists.
                // The recheck under the class lock lets concurrent inits run selectIpcClient at
                // most once and share its result. Null after selection means no client package was
                // found, reported as NOT_INSTALLED.
                if (null == currentIpc) {
                    synchronized (UafAppSDKProxy.class) {
                        if (null == selectedIpc)
                            selectedIpc = selectIpcClient();
                        currentIpc = selectedIpc;
                        if (null == currentIpc)
                            return ResultType.NOT_INSTALLED;
                    }
                }

                Logger.i("ConfigReporter", "Client: " + ((IpcType)currentIpc.first).name() + "/" + ((String)currentIpc.second));
                // The package name is captured here, so the intent step below still has it even
                // after a branch clears selectedIpc.
                final String localSelectedIpc = (String)currentIpc.second;
                if (((IpcType) currentIpc.first).equals(IpcType.Service)) {
                    Logger.i(UafAppSDKProxy.class.getSimpleName(), "Trying initialize appsdk with AIDL");
                    // The AIDL init gets the main-looper handler. The thread then blocks on the
                    // semaphore and continues only after some message reaches handleCallback. An
                    // interrupt turns the result into FAILURE.
                    resultType = UafAppSdkAidl.Instance().init(baseContext.getApplicationContext(), callbackHandler, localSelectedIpc);
                    try {
                        initSemaphore.acquire();
                    } catch (InterruptedException e) {
                        Logger.w(UafAppSDKProxy.class.getSimpleName(), "Error while initializing App SDK with AIDL", e);
                        resultType = ResultType.FAILURE;
                    }
                    // A failed service init clears the shared choice so the next init selects
                    // again, and it reports NOT_COMPATIBLE whatever the underlying status was.
                    if (resultType != ResultType.SUCCESS) {
                        selectedIpc = null;
                        return ResultType.NOT_COMPATIBLE;
                    }
                }

                // Intent clients reach this step directly, with resultType still holding SUCCESS
                // from the base init. Service clients reach it only after the AIDL step succeeded.
                if (resultType == ResultType.SUCCESS) {
                    Logger.i(UafAppSDKProxy.class.getSimpleName(), "Trying initialize appsdk with Intents");
                    resultType = ResultType.fromOutcome(UafAppSdkIntent.instance().init(baseContext, null, localSelectedIpc));
                }

                // isInitialized is set only when every step returned SUCCESS; otherwise the
                // failing status is returned and the flag stays unchanged.
                if (resultType == ResultType.SUCCESS) {
                    isInitialized = true;
                }
                break;
            case LOCAL_CLIENT:
                Logger.i(UafAppSDKProxy.class.getSimpleName(),"Init done, returning SUCCESS");
                isInitialized = true;
                resultType = ResultType.SUCCESS;
                break;
            default:
                // A location other than the two handled ones throws instead of returning with no
                // client set up.
                Logger.e(UafAppSDKProxy.class.getSimpleName(),"Invalid client location parameter");
                throw new IllegalArgumentException("Invalid client location parameter");
        }

        return resultType;
    }

    /**
     * Ignores the message content and releases one permit, waking an init blocked in acquire.
     * Returning false lets the Handler go on to its own message handling as well.
     */
    public final boolean handleCallback(Message msg){
        initSemaphore.release();
        return false;
    }

    /**
     * Method for sending REG, AUTH, DEREG and others UAF requests.
     *
     * @param fidoInput UAF request to process
     * @return return FIDO response
     * */
    @Override
    public FidoOut process(FidoIn fidoInput) {
        tabulator.startTimer(logTag2 + ":uafProxy.process");
        try {
            assertState();
            // Requests with sharedPasskeyEnabled get NO_MATCH before any other check.
            if (fidoInput.sharedPasskeyEnabled){
                return new FidoOut().setStatus(ResultType.NO_MATCH);
            }
            if (fidoInput.uafIntent == null){
                return new FidoOut().setStatus(ResultType.PROTOCOL_ERROR);
            }
            // Only the DISCOVER, UAF_OPERATION and CHECK_POLICY intent strings pass. Anything else
            // returns FAILURE without contacting a client.
            if (!fidoInput.uafIntent.equals(UAFIntentType.DISCOVER.toString()) &&
                    !fidoInput.uafIntent.equals(UAFIntentType.UAF_OPERATION.toString()) &&
                    !fidoInput.uafIntent.equals(UAFIntentType.CHECK_POLICY.toString())) {

                return new FidoOut().setStatus(ResultType.FAILURE);
            }
            Gson gson = new GsonBuilder().create();
            Intent intent = new Intent();
            // The extras are the intent type and a UAFMessage as JSON whose uafProtocolMessage is
            // the augmented request. The channel bindings as JSON are added only when present, and
            // a remote extra with an empty value only when fidoInput.remote is set.
            intent.putExtra("UAFIntentType", fidoInput.uafIntent);
            UAFMessage message = new UAFMessage();
            // Besides the rewritten JSON, augmentMessage reports whether every header op is Dereg,
            // which createClient uses to pick the transport.
            UafAppSDKProxy.AugmentedMessage augmentedMessage = augmentMessage(fidoInput);
            message.uafProtocolMessage = augmentedMessage.uafMessage;
            intent.putExtra("message", gson.toJson(message));
            Map<String, String> channelBindings = fidoInput.channelBindings;

            if (channelBindings != null) {
                intent.putExtra("channelBindings", gson.toJson(channelBindings));
            }

            if (fidoInput.remote) {
                intent.putExtra("remote", "");
            }

            ICommunicationClient client = createClient(fidoInput, augmentedMessage);
            if (client == null) {
                return new FidoOut().setStatus(ResultType.NOT_INSTALLED);
            }

            // The request goes out with a CommunicationResponse callback, and waitForResponse then
            // supplies the output, so process returns only once a result is available.
            client.sendRequest("MFAC:NNL", null, intent, new CommunicationResponse());

            FidoOut output = waitForResponse();
            // The result is flagged as a platform authenticator exactly when the client runs in
            // this process.
            if (mClientLocation == IAppSDK.ClientLocation.LOCAL_CLIENT)
                output.isPlatformAuthenticator = true;
            else
                output.isPlatformAuthenticator = false;

            output.subSystem = AppSDKException.SubSystem.UAF;
            output.isQuickSupported = true;
            // finishActivity runs only on this path; the early returns above and any exception
            // skip it.
            fidoInput.finishActivity();
            return output;
        } finally {
            tabulator.endTimer(logTag2 + ":uafProxy.process");
        }
    }

    public final ICommunicationClient createClient(FidoIn fidoIn, AugmentedMessage augmentedMessage) {
        ICommunicationClient client = null;
        switch (mClientLocation){
            case LOCAL_CLIENT:
                try {
                    // Local mode needs the processor class to be loadable and instantiable. If the
                    // reflection fails, it logs and client stays null, which process reports as
                    // NOT_INSTALLED.
                    Class.forName("com.dorrotro.android.uaf.framework.service.UafIntentProcessor").newInstance();
                    client = new UafLocalCommClient(mContext, fidoIn.getCallerActivityProxy());
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    Logger.e(logTag2,"Error instantiating uaf local client",e);
                }
                break;
            case REMOTE_CLIENT:
                // For service clients, AIDL is used only for requests that need no UI:
                // CHECK_POLICY, DISCOVER, or a message whose every header op is Dereg. Other
                // requests, and all requests to Intent clients, go through UafIntentCommClient
                // with the caller's activity.
                boolean forceAidl = false;
                if (((IpcType)selectedIpc.first).equals(IpcType.Service)) {
                    if (UAFIntentType.CHECK_POLICY.toString().equals(fidoIn.uafIntent)) {
                        Logger.i(logTag2, "The request is silent: CHECK_POLICY");
                        forceAidl = true;
                    } else
                    if (UAFIntentType.DISCOVER.toString().equals(fidoIn.uafIntent)) {
                        Logger.i(logTag2, "The request is silent: DISCOVER");
                        forceAidl = true;
                    } else
                    if (augmentedMessage.onlyDereg) {
                        Logger.i(logTag2, "The request is silent: Dereg");
                        forceAidl = true;
                    } else {
                        Logger.i(logTag2, "Fallback to Intent");
                    }
                }
                if (forceAidl) {
                    Logger.i(logTag2, "Use AIDL");
                    client = new UafAidlCommClient(mContext);
                } else {
                    client = new UafIntentCommClient(mContext, fidoIn.getCallerActivityProxy());
                }
                break;
        }
        return client;
    }

    /**
     * Result of augmentMessage. uafMessage stays null when fidoRequest is null. onlyDereg starts
     * true and can only turn false, so it stays true for a null request or for headers that have
     * no op.
     */
    public static class AugmentedMessage {
        public String uafMessage = null;
        public boolean onlyDereg = true;
    }

    /**
     * The request must be a JSON array of objects; Gson's getAsJsonArray and getAsJsonObject throw
     * when the text or an element has another shape. Changes are made on the parsed tree, which is
     * serialized again at the end.
     */
    public static AugmentedMessage augmentMessage(FidoIn fidoInput) {
        AugmentedMessage result = new AugmentedMessage();
        if (fidoInput.fidoRequest == null) {
            return result;
        }

        JsonArray regRequests = JsonParser.parseString(fidoInput.fidoRequest).getAsJsonArray();
        for(JsonElement regRequest: regRequests){
            JsonObject object = regRequest.getAsJsonObject();
            // The username is replaced only when the request already has that key. A non-empty
            // userName wins over a non-empty userDisplayName; if both are null or empty, the
            // original value is kept.
            JsonElement usernameJson = object.get("username");
            if (usernameJson != null) {
                if (fidoInput.userName != null && !fidoInput.userName.isEmpty())
                    object.addProperty("username", fidoInput.userName);
                else if (fidoInput.userDisplayName != null && !fidoInput.userDisplayName.isEmpty())
                    object.addProperty("username", fidoInput.userDisplayName);
            }

            if (regRequest.getAsJsonObject().has("header")) {
                JsonObject object1 = regRequest.getAsJsonObject().get("header").getAsJsonObject();

                // Caller extensions are appended to header.exts, which is created when missing,
                // and existing entries are kept first. For example, exts [A] with extensions [B,
                // C] becomes [A, B, C].
                IExtensionList list = fidoInput.extensions;
                if (list != null && list.getExtensions() != null) {
                    JsonElement extension = object1.get("exts");
                    if (extension == null) {
                        object1.add("exts", new JsonArray());
                    }

                    Gson gson = new Gson();

                    JsonArray extension2 = gson.toJsonTree(list.getExtensions(), new TypeToken<List<com.dorrotro.android.client.fidoagentapi.Extension>>() {}
                            .getType()).getAsJsonArray();

                    JsonArray targetArray = object1.get("exts").getAsJsonArray();
                    targetArray.addAll(extension2);
                }
                // One non-Dereg op makes the flag false for good, while headers without op leave
                // it unchanged. For example, ops Dereg then Reg give false, and ops Dereg then
                // Dereg give true.
                if (result.onlyDereg && object1.has("op")) {
                    result.onlyDereg = "Dereg".equals(object1.get("op").getAsString());
                }
            }
        }
        result.uafMessage = regRequests.toString();
        return result;
    }

    /**
     * Transport for a remote client: Service goes through the AIDL client, Intent through the
     * intent client.
     */
    public enum IpcType {
        Intent,
        Service;
    }

    /**
     * Candidates come from the intent client's module list. The AIDL list is read only when the
     * useAidlService config value is true; otherwise it stays empty and every choice becomes
     * Intent.
     */
    public final Pair selectIpcClient() {
        ActivityProxy callerActivityProxy = ActivityProxy.createFromAppContext(mContext,false);

        ICommunicationClient[] clientPools = {
                new UafAidlCommClient(mContext),
                new UafIntentCommClient(mContext, (ActivityProxy) null)
        };

        String[] aidlIpcSet = new String[0];

        if (AppSDKConfig.getInstance(mContext).get(AppSDKConfig.Key.useAidlService).getAsBoolean()) {
            aidlIpcSet = clientPools[0].getServiceModuleList(null);
        }

        ArrayList<String> clientSet2 = new ArrayList<>(Arrays.asList(clientPools[1].getServiceModuleList(null)));

        // convert to human-readable comm client name
        ArrayList<String> clientSet3 = new ArrayList<>();

        // Create a packageManager Object
        PackageManager pm = mContext.getPackageManager();

        // Packages the PackageManager cannot resolve are removed through the iterator, and a label
        // is added only for packages kept. This keeps clientSet3 aligned index by index with
        // clientSet2, so a dialog index picks the matching package.
        for (Iterator<String> i1 = clientSet2.iterator(); i1.hasNext();) {
            String client = null;

            try {
                ApplicationInfo appInfo;
                client = i1.next();

                appInfo = pm.getApplicationInfo(client, 0);
                if (appInfo == null) {
                    i1.remove();
                }
                else
                    clientSet3.add((String) pm.getApplicationLabel(appInfo));
            }
            catch (PackageManager.NameNotFoundException e) {
                i1.remove();
                Logger.e(logTag2, "No application with " + client + " found", e);
            }
        }

        // With no installed client the result is null, which init reports as NOT_INSTALLED.
        if (clientSet2.isEmpty())
            return null;

        int idx = 0;

        // A single candidate is used without asking. With several, the dialog's result is used as
        // an index when it is non-null and non-negative, else the first entry is used. For
        // example, with three clients, 2 picks the third and -1 picks the first.
        if (clientSet2.size() != 1) {
            Intent selectFromDialogIntent = new Intent(mContext, SelectFromDialogActivity.class);
            selectFromDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            selectFromDialogIntent.putStringArrayListExtra("DIALOGLIST", clientSet3);

            selectFromDialogIntent.putExtra("DIALOGTITLEID",
                                            UiConfig.getText(mContext,
                                                             UIConfigTags.LEVELS_SELECT_FIDO_CLIENT_VIEW,
                                                             "select_fido_client_title",
                                                             R.string.nnl_appsdk_select_fido_client));
            Integer result = (Integer)callerActivityProxy.startActivityForResult(selectFromDialogIntent, null);
            if (result != null && result >= 0)
                idx = result;
        }
        // The choice is Service only when the chosen package also appears in the AIDL module list.
        if (Arrays.asList(aidlIpcSet).contains(clientSet2.get(idx)))
            return new Pair(IpcType.Service, clientSet2.get(idx));
        else
            return new Pair(IpcType.Intent, clientSet2.get(idx));
    }

    // Check for available authenticators.

    /**
     * Gets ResultType which indicates if AUTH can be performed.
     * @param appActivity Activity context of the calling app. This activity will be used to start activity and to retrieve the result.
     * @param appID ID of application.
     * @return status of the CHECK_POLICY request
     */
    @Override
    public ResultType checkAuthPossible(ActivityProxy appActivity, String appID)
    {
        // A null policy makes the overload below use its built-in policy.
        return checkAuthPossible(appActivity, appID, null);
    }

    /**
     * Gets ResultType which indicates if AUTH can be performed.
     * @param appActivity Activity context of the calling app. This activity will be used to start activity and to retrieve the result.
     * @param appID ID of application.
     * @param policy policy to be checked; a default policy is used if null
     * @return status of the CHECK_POLICY request
     */
    @Override
    public ResultType checkAuthPossible(ActivityProxy appActivity, String appID, String policy)
    {
        FidoIn in = new FidoIn();
        // Builds a single Auth request with the appID (empty when null), a fixed challenge and
        // serverData, and either the given policy or a default one accepting UAFV1TLV with
        // algorithms 1 through 9. The policy text is inserted as raw JSON, so it must itself be a
        // JSON object.
        in.fidoRequest = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\",\"appID\":\"" +
                ((appID == null) ? "" : appID) + "\"," + "\"serverData\":\"any\"},\"challenge\":" +
                "\"n_1rVKXiuEof6V9sjESwmMVmqXqEH7tWx2FWjAoZoMQ\",\"policy\":" +
                ((policy == null) ? "{\"accepted\":[[{\"assertionSchemes\": " + "[\"UAFV1TLV\"], " +
                "\"authenticationAlgorithms\":[1, 2, 3, 4, 5, 6, 7, 8, 9] }]]}" : policy) + "}]";
        in.checkPolicyOnly = true;
        in.uafIntent = "CHECK_POLICY";
        in.setCallerActivityProxy(appActivity);
        // Goes through process as CHECK_POLICY, which uses AIDL for service clients, and returns
        // only the status.
        FidoOut out = process(in);
        return out.fidoStatus;
    }

    /**
     * Auto set facet id, with prioritySignatures == null.
     *
     * @param callerActivity       Activity of the calling app. This activity will be used to start activity and to retrieve the result.
     * @param appID                ID of application.
     * @param prioritySignature    signature string used if no signature has registrations
     */
    @Override
    public void autoSetSignature(ActivityProxy callerActivity, String appID, String prioritySignature)
    {
        autoSetSignature(callerActivity, appID, prioritySignature, null);
    }

    /**
     * Convinience method for autoSetSignature, with prioritySignature and prioritySignatures == null
     *
     * @param callerActivity       Activity of the calling app. This activity will be used to start activity and to retrieve the result.
     * @param appID                ID of application.
     */
    @Override
    public void autoSetSignature(ActivityProxy callerActivity, String appID)
    {
        autoSetSignature(callerActivity, appID, null, null);
    }

    /**
     * Auto set facet id. Tries the app's signatures matching prioritySignatures first, then all app signatures,
     * and uses the first one for which an authenticator can accept this AppID. Otherwise prioritySignature,
     * or the first app signature, is used.
     *
     * @param callerActivity       Activity of the calling app. This activity will be used to start activity and to retrieve the result.
     * @param appID                ID of application.
     * @param prioritySignature    signature string used if no signature has registrations
     * @param prioritySignatures   array with signature strings as ordered list of search priorities
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Override
    public void autoSetSignature(ActivityProxy callerActivity, String appID, String prioritySignature, String[] prioritySignatures) {
        // Signatures are read from the calling app's own package. If the package lookup fails, it
        // logs and returns with the current signature left as it was.
        String selfPackageName = callerActivity.getApplicationContext().getPackageName();
        PackageInfo packageInfo;

        try {
            packageInfo = callerActivity.getApplicationContext().getPackageManager().getPackageInfo(selfPackageName, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.e(logTag2, "Failed to get signature for " + selfPackageName, e);
            return;
        }


        // First pass: for each alias in order, an app signature equal to it is set globally and
        // tested with checkAuthPossible, and the first SUCCESS ends the method. Aliases that match
        // no app signature are skipped. For example, aliases [X, Y] with app signatures [Y, Z]
        // test only Y here.
        Signature[] signatures = packageInfo.signatures;
        if (prioritySignatures != null) {
            for (String alias : prioritySignatures) {
                for (Signature signature : signatures) {
                    Signature priority = new Signature(alias);
                    if (signature.equals(priority)) {
                        AppUtils.setSignature(signature);
                        ResultType result = checkAuthPossible(callerActivity, appID);
                        if (result == ResultType.SUCCESS) {
                            Logger.i(logTag2, "Priority signature has registrations. Using facet ID: " + AppUtils.computeUafFacetId(callerActivity.getApplicationContext(), null));
                            return;
                        }
                    }
                }
            }
        }

        // Second pass tests every app signature in package order, including ones already tried in
        // the first pass, and stops at the first SUCCESS.
        for (Signature signature : signatures) {
            AppUtils.setSignature(signature);
            ResultType result = checkAuthPossible(callerActivity, appID);
            if (result == ResultType.SUCCESS) {
                Logger.i(logTag2, "Nonpriority signature has registrations. Using facet ID: " + AppUtils.computeUafFacetId(callerActivity.getApplicationContext(), null));
                return;
            }
        }

        // When no signature succeeds, the last tested signature is replaced with the
        // prioritySignature string if given, otherwise with the first app signature.
        if (prioritySignature != null) {
            AppUtils.setSignature(prioritySignature);
            Logger.i(logTag2, "No registrations found. Using default facet ID: " + AppUtils.computeUafFacetId(callerActivity.getApplicationContext(), null));
        } else {
            AppUtils.setSignature(signatures[0]);
            Logger.i(logTag2, "No registrations found. Using first facet ID: " + AppUtils.computeUafFacetId(callerActivity.getApplicationContext(), null));
        }
    }

    /**
     * Returns whether this proxy is for UAF or U2F.
     *
     * @return protocol type
     */
    @Override
    public ProtocolType getProtocolType()
    {
        return ProtocolType.UAF;
    }
}
