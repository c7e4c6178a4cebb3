/*
 * Connects a WebView page to the app SDKs: the object is exposed to page JavaScript as NNLAppSdk,
 * which calls initOperation, process or deleteSession. Each request runs in a BaseTask. The task
 * parses the JSON argument, stamps it with the origin recorded in onPageFinished and the caller
 * activity or proxy, calls AppSDK2 or IAppSDK, and hands the result to a ResultSink. Listeners
 * wired by the activity or proxy init overloads forward sink results to the send methods, which
 * call back into the page by evaluating callbackName(status, message). One of those overloads must
 * run before any bridge call. callbackName is a single field shared by all tasks, so a result goes
 * to whichever name was stored last.
 */
package com.dorrotro.android.client.appsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrotro.android.client.appsdk.common.WebRequestParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.BaseTask;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;

import unnamed.ResultSink;
import unnamed.SdkCallbackRegistry;

/**
 * The WebAppSDK is requires to perform FIDO operations using javascript.
 *
 */
public class WebAppSDK {

    public final IAppSDK appSdk;
    public final AppSDK2 appSdk2;
    /**
     * Written by each task from the page's argument and read by the send methods; while it is null
     * or not a dotted identifier, no callback is evaluated.
     */
    public String callbackName = null;
    public WebView webView;
    public String injectedScript;
    /**
     * Created by init(WebView); holds the origin that onPageFinished records and that tasks copy
     * into each request.
     */
    public WebRequestParams requestParams = null;
    /**
     * Only one of activity and activityProxy is set by the init overloads; tasks use activityProxy
     * when it is non-null.
     */
    public Activity activity = null;
    public ActivityProxy activityProxy = null;
    /**
     * Application context taken from the activity or proxy; used for message lookup, reading the
     * raw script and initialising IAppSDK.
     */
    public Context context = null;
    /**
     * Passed as the ValueCallback to evaluateJavascript so the script's return value is discarded.
     */
    public static void ignoreResult(final String ignored) {
    }

    private static String jsString(final String value) {
        // Gson writes a String as a quoted JSON literal with escapes, e.g. a"b becomes "a\"b".
        // This lets a message be spliced into the generated script as a single string argument.
        return new Gson().toJson(value);
    }

    private static boolean isCallbackName(final String name) {
        // Accepts a dotted path of identifiers: "app.onResult" matches, while "cb()" or "a..b" do
        // not.
        return name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    public WebAppSDK(IAppSDK appSdk, AppSDK2 appSdk2) {
        this.appSdk = appSdk;
        this.appSdk2 = appSdk2;
    }

    /**
     * Invoked by JavaScript application to call Web App ClientSDK.
     * <p>
     * Deletes cookies specific to the app.
     */
    @JavascriptInterface
    public void deleteSession() {
        // Clears every cookie in the process-wide CookieManager, not just this page's. The null
        // callback means no completion notice is wanted.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Converts the result type integer value to a locale specific message text.
     * <p>
     * Invoked by JavaScript application to call Web App ClientSDK.
     *
     * @param resultTypeInt an integer representing ResultType.
     * @return the locale specific message text.
     * @see ResultType
     */
    @JavascriptInterface
    public String getResultType(final int resultTypeInt) {
        ResultType result = null;
        // Maps an ordinal back to its ResultType; an out-of-range value such as 99 or -1 finds
        // nothing and falls back to FAILURE.
        for (ResultType type : ResultType.values()) {
            if (type.ordinal() == resultTypeInt) {
                result = type;
                break;
            }
        }
        if (result == null) {
            result = ResultType.FAILURE;
        }
        return result.getMessage(context);
    }

    /**
     * Sets caller's activity.
     * <p>
     * Call this method from the Android activity associated with the web page being displayed.
     *
     * @param activity an activity.
     */
    @Deprecated
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(final Activity activity, final WebView webView) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }
        this.activity = activity;
        context = this.activity.getApplicationContext();
        // Wires each sink to its sender so a result delivered by a task reaches the page; these
        // observers are added again on every call to this overload.
        initOperationSink.observeForever((s) -> {
            sendInitOperationResult((String)s);
        });
        processV2Sink.observeForever((s) -> {
            sendProcessV2Result((String)s);
        });
        fidoSink.observeForever((out) -> {
            sendFidoResult((FidoOut) out);
        });
        init(webView);
    }

    /**
     * Sets caller's minimal activity proxy.
     * Call this method from the Android activity associated with the web page being displayed.
     * Use this method instead of {@link #init(Activity, WebView)} in case when caller has no Activity
     * @param activityProxy minimal Activity proxy representing caller to be used internally by SDK
     * @param callbackRegistry registry the result callbacks are registered with
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(ActivityProxy activityProxy, WebView webView, SdkCallbackRegistry callbackRegistry) {
        if (activityProxy == null) {
            throw new IllegalArgumentException();
        }

        this.activityProxy = activityProxy;
        context = this.activityProxy.getApplicationContext();
        // Same wiring as the activity overload, but the listeners are registered through the
        // caller's registry.
        initOperationSink.register(callbackRegistry, (s) -> {
            sendInitOperationResult((String)s);
        });
        processV2Sink.register(callbackRegistry, (s) -> {
            sendProcessV2Result((String)s);
        });
        fidoSink.register(callbackRegistry, (out) -> {
            sendFidoResult((FidoOut) out);
        });
        init(webView);
    }

    /**
     * Enables JavaScript, DOM storage and cookies on the web view and exposes this object to it as NNLAppSdk.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(final WebView webView) {
        // Fresh params on each init, so no origin is held until onPageFinished records one.
        requestParams = new WebRequestParams();
        this.webView = webView;
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches the @JavascriptInterface methods under this global name.
        this.webView.addJavascriptInterface(this, "NNLAppSdk");
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled for this particular WebView, in addition to the global
        // accept flag.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        CookieManager.setAcceptFileSchemeCookies(true);
    }

    public void onPageFinished(WebView view, final String url) {
        // The whole URL passed in becomes the origin stamped on later requests.
        requestParams.setOrigin(url);
        if (injectedScript == null) {
            // The script is read once and cached; if reading yields null, it is retried on the
            // next page load.
            injectedScript = WebRequestParams.readRawFile(context, "injectedappsdk");
        }
        if (injectedScript != null) {
            Logger.i("WebAppSDK", "onPageFinished (" + url + "): " + "Inject injectedappsdk.js");
            // Injected on every finished page, since each navigation starts with a fresh
            // JavaScript context.
            view.evaluateJavascript(injectedScript, WebAppSDK::ignoreResult);
        }
    }

    // --------------------------------------------------------------------------------------------
    // InitOperation

    public final ResultSink initOperationSink = new ResultSink();

    public final void sendInitOperationResult(String jsonString) {
        if (callbackName != null && isCallbackName(callbackName)) {
            final Gson gson = JsonObjectAdapter.GsonBuilder().create();
            AppSDK2.ResponseData responseData = gson.fromJson(jsonString, AppSDK2.ResponseData.class);
            // Null becomes an empty string and newlines are stripped before the message is
            // embedded.
            responseData.message = responseData.message == null ? "" : responseData.message.replace("\n", "");
            // For example, status ordinal 0 with message ok and callbackName app.cb gives
            // app.cb(0,"ok").
            String javascript = callbackName + "(" + responseData.status.ordinal() + "," + jsString(responseData.message) + ")";
            webView.evaluateJavascript(javascript, WebAppSDK::ignoreResult);
        }
    }

    /**
     * Invoked by JavaScript application to call Web App ClientSDK.
     * Starts the named operation with the given relying party data.
     */
    @JavascriptInterface
    public void initOperation(final String operation, final String rpDataJson, String callbackName) {
        // Thrown on the bridge thread back to the page when neither init overload has set a
        // caller.
        if (activity == null && activityProxy == null) {
            throw new IllegalArgumentException("Init not called");
        }
        initOperationTask task = new initOperationTask(initOperationSink);
        task.execute(operation, rpDataJson, callbackName);
    }

    public class initOperationTask extends BaseTask<Object> {

        public final ResultSink sink;

        public initOperationTask(final ResultSink sink) {
            this.sink = sink;
        }

        @Override
        public void doInBackground(Object... params) {
            // Without AppSDK2, the task ends before storing callbackName or delivering, so the
            // page gets no callback.
            if (appSdk2 == null) {
                return;
            }
            String operationStr = (String) params[0];
            String rpDataJson = (String) params[1];
            callbackName = (String) params[2];

            // valueOf throws for a name that is not an Operation constant; that exception reaches
            // handleException.
            AppSDK2.Operation op = AppSDK2.Operation.valueOf(operationStr);
            Gson gson = JsonObjectAdapter.GsonBuilder().create();
            AppSDK2.RPData rpData = gson.fromJson(rpDataJson, AppSDK2.RPData.class);
            // The page's URL overrides any origin supplied in the JSON.
            rpData.origin = requestParams.getOrigin();
            if (activityProxy != null) {
                rpData.setCallerActivityProxy(activityProxy);
            }
            else {
                rpData.setCallerActivity(activity);
            }
            // Sent to the sink as JSON; its listener parses it back in sendInitOperationResult to
            // build the callback.
            AppSDK2.ResponseData responseData = appSdk2.initOperation(op, rpData);

            String jsonString = gson.toJson(responseData);
            sink.deliver(jsonString);
        }

        @Override
        public void handleException(RuntimeException e, Object... params) {
            // Only logs, so the sink gets nothing and the page's callback is never invoked for
            // this request.
            Logger.e("WebAppSDK", e.getMessage());
        }
    }


    // --------------------------------------------------------------------------------------------
    // Process

    public final ResultSink processV2Sink = new ResultSink();

    /**
     * Invoked by JavaScript application to call Web App ClientSDK.
     * Performs operation specified in the request.
     */
    @JavascriptInterface
    public void process(String rpDataJson, String proto, String callbackName) {
        if (activity == null && activityProxy == null) {
            throw new IllegalArgumentException("Init not called");
        }
        processV2Async task = new processV2Async(processV2Sink);
        task.execute(rpDataJson, proto, callbackName);
    }

    /**
     * Builds the same callbackName(ordinal, "message") call as sendInitOperationResult, from the
     * response of process(rpData, proto).
     */
    public final void sendProcessV2Result(String jsonString) {
        if (callbackName != null && isCallbackName(callbackName)) {
            final GsonBuilder builder = JsonObjectAdapter.GsonBuilder();
            Gson gson = builder.create();
            AppSDK2.ResponseData responseData = gson.fromJson(jsonString, AppSDK2.ResponseData.class);
            if (responseData.message != null) {
                responseData.message = responseData.message.replace("\n", "");
            }
            else {
                responseData.message = "";
            }
            String javascript = callbackName + "(" + responseData.status.ordinal() + "," + jsString(responseData.message) + ")";

            webView.evaluateJavascript(javascript, WebAppSDK::ignoreResult);
        }
    }

    public class processV2Async extends BaseTask<Object> {

        public final ResultSink sink;

        public processV2Async(final ResultSink sink) {
            this.sink = sink;
        }

        @Override
        public void doInBackground(Object... params) {
            if (appSdk2 == null) {
                return;
            }

            String rpDataJson = (String) params[0];
            String proto = (String) params[1];
            // Overwrites the shared name, so the callback used is the one from the most recently
            // started task.
            callbackName = (String) params[2];
            final Gson gson = JsonObjectAdapter.GsonBuilder().create();
            AppSDK2.RPData rpData = gson.fromJson(rpDataJson, AppSDK2.RPData.class);
            rpData.origin = requestParams.getOrigin();
            if (activityProxy != null) {
                rpData.setCallerActivityProxy(activityProxy);
            }
            else {
                rpData.setCallerActivity(activity);
            }
            // The proto string is passed through to AppSDK2 unchanged.
            AppSDK2.ResponseData responseData = appSdk2.process(rpData, proto);

            String jsonString = gson.toJson(responseData);
            sink.deliver(jsonString);
        }

        @Override
        public void handleException(RuntimeException e, Object... params) {
            // As in initOperationTask, failures are only logged and the page receives no callback.
            Logger.e("WebAppSDK", e.getMessage());
        }
    }

    public final ResultSink fidoSink = new ResultSink();

    public final void sendFidoResult(FidoOut out) {
        if (callbackName != null && isCallbackName(callbackName)) {
            // Both arguments are passed as strings: the status's string form and the response
            // text. A null fidoResponse arrives as the text "null".
            String javascript = callbackName + "(" +
                    jsString(String.valueOf(out.fidoStatus)) + "," +
                    jsString(String.valueOf(out.fidoResponse)) +
                    ")";
            webView.evaluateJavascript(javascript, WebAppSDK::ignoreResult);
        }
    }

    /**
     * Invoked by JavaScript application to call Web App ClientSDK.
     * Performs operation specified in the request.
     */
    @JavascriptInterface
    public void process(String msg, String callbackName) {
        // Guards on either caller being set, then starts the task; otherwise it throws back to the
        // page.
        if (activity != null || activityProxy != null) {
            new processAsync(fidoSink).execute(msg, callbackName);
        }
        else {
            throw new IllegalArgumentException("Init not called");
        }
    }

    /**
     * Processes a FIDO message given as JSON through the IAppSDK and delivers the FidoOut result.
     */
    public class processAsync extends BaseTask<Object> {

        public final ResultSink sink;

        public processAsync(final ResultSink sink) {
            this.sink = sink;
        }

        @Override
        public void doInBackground(Object... params) {
            String uafMsgV0 = (String) params[0];
            // Stores the callback name for sendFidoResult before any processing, so it is set even
            // if processing later fails.
            callbackName = (String) params[1];
            final Gson gson = JsonObjectAdapter.GsonBuilder().create();
            FidoIn fidoIn = gson.fromJson(uafMsgV0, FidoIn.class);
            fidoIn.origin = requestParams.getOrigin();
            // When the page sends no channel bindings, a map with these four keys, all null, is
            // supplied instead.
            if (fidoIn.channelBindings == null) {
                fidoIn.channelBindings = new HashMap<String, String>();
                fidoIn.channelBindings.put("serverEndPoint", null);
                fidoIn.channelBindings.put("tlsServerCertificate", null);
                fidoIn.channelBindings.put("cid_pubkey", null);
                fidoIn.channelBindings.put("tlsUnique", null);
            }

            // IAppSDK is initialised on every request; ALREADY_INITIALIZED counts as success, so
            // repeated calls still proceed.
            ResultType result = appSdk.init(context);
            if (result == ResultType.SUCCESS || result == ResultType.ALREADY_INITIALIZED) {
                if (activityProxy != null) {
                    fidoIn.setCallerActivityProxy(activityProxy);
                }
                else {
                    fidoIn.setCallerActivity(activity);
                }
                FidoOut fidoOut = appSdk.process(fidoIn);
                sink.deliver(fidoOut);
            }
            else {
                Logger.e("WebAppSDK", "Failed to initialize IAppSDK. Error " + result);
                // On init failure, a FidoOut carrying only FAILURE is delivered, so the page still
                // gets a callback with a "null" response.
                FidoOut fidoOut = new FidoOut();
                fidoOut.fidoStatus = ResultType.FAILURE;
                sink.deliver(fidoOut);
            }
        }

        @Override
        public void handleException(final RuntimeException e, final Object... params) {
            // Logs only; unlike an init failure, no FidoOut is delivered.
            Logger.e("WebAppSDK", e.getMessage());
        }
    }
}
