package com.dorrotro.android.client.oobsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.RestClientFactory;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.HashMap;

/** Entry point for processing incoming Out of Band messages. */
public class OobReceiver {
    public static final String OOB_PREFS = "OOBPreferences";
    public static final String NNL_SDK_CONFIG = "nnl_sdk_config";
    public static final String APPLINK_DATA = "link_data";
    public static final String PROCESS_MESSAGE = "process_message";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String VERSION = "version";
    public static final String OOB_EXTRAS_REST_FACTORY_PARAM = "oob_rest_factory_param";
    public static final String OOB_EXTRAS_OPTIONS = "options";
    public static final String OOB_EXTRAS_REMOTE = "remote";
    public static final String NOTIFICATION_ID = "notification_id";

    public static OobReceiver sInstance;

    /** Listener called to get the result of the OOB processing. */
    public interface ICompletionListener {
        /**
         * @deprecated use the {@link OobReceiver.ICompletionListener#onComplete(ActivityProxy, ResultType, String, AppSDK2.Operation)} instead
         */
        @Deprecated
        default void onComplete(Activity activity, ResultType result, String refId, AppSDK2.Operation operation) {
            // Implementations must override one of the two onComplete overloads; reaching this
            // default means neither was overridden.
            throw new UnsupportedOperationException();
        }

        /**
         * Forwards the result to {@link #onComplete(Activity, ResultType, String, AppSDK2.Operation)}.
         */
        default void dispatchComplete(Activity activity, ResultType result, String refId, AppSDK2.Operation operation) {
            onComplete(activity, result, refId, operation);
        }

        /**
         * The method called when the result is received.
         * @param activity The Activity proxy which OobReceiver used to get the result
         * @param result The success or error result.
         * @param refId The transaction ID.
         * @param operation The completed operation.
         */
        default void onComplete(ActivityProxy activity, ResultType result, String refId, AppSDK2.Operation operation) {
            // Resolving the worker Activity blocks until the proxy's Activity runs the command, so
            // this overload must not be called on the main thread.
            Activity owner = activity.getWorkerActivity();
            Handler handler = new Handler(Looper.getMainLooper());

            // The callback is re-posted to the main looper, so the deprecated Activity overload
            // always runs on the UI thread even when the result comes from a worker thread.
            handler.post(() -> ICompletionListener.this.dispatchComplete(owner, result, refId, operation));
        }
    }

    public interface IStartListener {
        /**
         * The method called when the OOB processing starts.
         * @param activity The Activity
         * @param messageType The type of the message - APPLINK, push message, or QR code
         * @param message The message
         */
        boolean onStart(Activity activity, MessageType messageType, String message);
    }

    /** Listener called after setting the configuration. */
    public interface ConfigurationListener {
        /**
         * The method is called if the configuration was saved successfully.
         */
        void configurationDidSave();
        /**
         * The method is called if the configuration was rejected.
         */
        void configurationWasIncorrect();
    }

    public AppSDK2 appSDK2 = null;

    public ConfigurationListener configurationListener;
    public ICompletionListener completionListener;
    public IStartListener startListener;
    public String registrationUrl = null;
    public String authenticationUrl = null;

    /** A type of the messages OobReceiver can process. */
    public enum MessageType { OOB_PUSH_NOTIFICATION, OOB_QR_CODE, OOB_APPLINK };

    /**
     * Gets the OOB Receiver
     * @return OobReceiver instance
     */
    public synchronized static OobReceiver instance() {
        // Lazily created under the class lock, so concurrent first calls still share a single
        // receiver.
        if (sInstance == null) {
            sInstance = new OobReceiver();
        }

        return sInstance;
    }

    public boolean areUrlsSet() {
        // setURLs enforces that both URLs are set together, so checking both is a consistency
        // guard rather than a partial-state case.
        return (registrationUrl != null && authenticationUrl != null);
    }

    /** Gets the {@link AppSDK2} instance. */
    public AppSDK2 getAppSDK2() { return  appSDK2; }

    /** Gets the {@link ICompletionListener} instance. */
    public OobReceiver.ICompletionListener getCompletionListener() { return  completionListener; }

    /** Gets the configuration stored in the OOB preferences. */
    public JsonObject getCustomConfig(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(OOB_PREFS, Context.MODE_PRIVATE);
        String configStr = prefs.getString(OobReceiver.NNL_SDK_CONFIG, "{}");
        // An absent preference falls back to an empty JSON object, so callers get an empty config
        // instead of null.
        return JsonParser.parseString(configStr).getAsJsonObject();
    }

    /** Gets the {@link OobReceiver.IStartListener} instance. */
    public IStartListener getStartListener() { return  startListener; }

    /**
     * Process a configuration.
     * If the process successful then call the {@link ConfigurationListener} if it is set.
     * @param context Application context.
     * @param message A configuration JSON string.
     * @return Returns {@code false} if the message is not a configuration.
     */
    public boolean processConfig(Context context, String message) {
        JsonObject config;
        try {
            // A non-JSON message, or JSON that is not an object, means this is not a
            // configuration, and false lets the caller treat it as another message type.
            config = JsonParser.parseString(message).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return false;
        }

        try {
            // From here on the message counts as a configuration, so every failure reports through
            // configurationWasIncorrect and still returns true.
            if (!config.has(VERSION)) {
                throw new AppSDKException(ResultType.INVALID_QR);
            }
            SharedPreferences prefs = context.getSharedPreferences(OOB_PREFS, Context.MODE_PRIVATE);
            JsonObject storedConfig = JsonParser.parseString(prefs.getString(NNL_SDK_CONFIG, "{}")).getAsJsonObject();

            // A stored config pins its version: a new config is accepted only when its version
            // string matches, e.g. stored "2" rejects incoming "3".
            if (storedConfig.has(VERSION) && !storedConfig.get(VERSION).getAsString().equals(config.get(VERSION).getAsString())) {
                throw new AppSDKException(ResultType.INVALID_QR);
            }
            // apply() writes asynchronously, but later reads in the same process see the new value
            // immediately.
            prefs.edit().putString(NNL_SDK_CONFIG, message).apply();

            if (configurationListener != null) {
                configurationListener.configurationDidSave();
            }
        } catch (JsonParseException | AppSDKException e) {
            if (configurationListener != null) {
                configurationListener.configurationWasIncorrect();
            }
        }
        return true;
    }

    /**
     * Sets the default configuration.
     * @param context The application context.
     * @param message A configuration JSON string.
     */
    public void setDefaultConfig(Context context, String message) {
        SharedPreferences prefs = context.getSharedPreferences(OOB_PREFS, Context.MODE_PRIVATE);
        JsonObject storedConfig = JsonParser.parseString(prefs.getString(NNL_SDK_CONFIG, "{}")).getAsJsonObject();
        JsonObject defaultConfig = JsonParser.parseString(message).getAsJsonObject();
        // The default is skipped only when a non-empty stored config has an equal version element;
        // a stored config without a version element is overwritten by the default.
        if((storedConfig.size() > 0) && storedConfig.has(VERSION) &&
                storedConfig.get(VERSION).equals(defaultConfig.get(VERSION))) {
            return;
        }
        prefs.edit().putString(NNL_SDK_CONFIG, message).apply();
    }

   /**
     * Processes the QR message and call the OOB processor.
     * @param activity The Activity proxy that this method uses to get the Activity for {@link AppSDK2}
     * @param qrMessage The QR message.
     * @param params The name value map of parameters needed for processing incoming messages
     * @return The result of OOB processing
     */
    public AuthenticationData processOob(ActivityProxy activity, String qrMessage, HashMap<String, String> params) {
        OOBRequestProcessor oobRequestProcessor = new OOBRequestProcessor();
        // A null params map yields a null factory parameter rather than a lookup failure.
        oobRequestProcessor
                .setRestClient(RestClientFactory.getInstance().createRestClient(activity.getApplicationContext(), params == null ? null : params.get(OOB_EXTRAS_REST_FACTORY_PARAM)))
                .setURLs(registrationUrl, authenticationUrl);
        // Parsing happens before the flow runs, so a malformed QR message fails before any network
        // call.
        OOBRequestProcessor.OobData oobData = oobRequestProcessor.parseQrMessage(qrMessage);

        return oobRequestProcessor.runOobFlow(activity, oobData, params);
    }


    /**
     * Processes the QR message and call the OOB processor.
     * @param activity The Activity proxy that this method uses to get the Activity for {@link AppSDK2}
     * @param qrMessage The QR message.
     * @param listener callback - optional
     */
    public void processMessage(ActivityProxy activity, String qrMessage, ICompletionListener listener) {
        processMessage(activity, qrMessage, listener, null);
    }

    /**
     * Processes the QR message and call the OOB processor.
     * @param activity The Activity proxy that this method uses to get the Activity for {@link AppSDK2}
     * @param encodedMessage The QR message.
     * @param listener callback - optional
     * @param params parameters
     */
    public void processMessage(ActivityProxy activity, String encodedMessage, ICompletionListener listener, HashMap<String, String> params) {
        OOBRequestProcessor oobRequestProcessor = new OOBRequestProcessor();
        oobRequestProcessor
                .setRestClient(RestClientFactory.getInstance().createRestClient(activity.getApplicationContext(), params == null ? null : params.get(OOB_EXTRAS_REST_FACTORY_PARAM)))
                .setURLs(registrationUrl, authenticationUrl);
        oobRequestProcessor.processMessage(activity, encodedMessage, listener, params);
    }

    /**
     * Sets the {@link AppSDK2} instance.
     * @param appSDK2 Created {@link AppSDK2} instance.
     */

    public void setAppSDK2(AppSDK2 appSDK2) { this.appSDK2 = appSDK2; }

    /**
     * Sets the {@link ICompletionListener} instance.
     * @param listener the {@link ICompletionListener} instance.
     */
    public OobReceiver setCompletionListener(ICompletionListener listener) {
        completionListener = listener;
        return this;
    }

    /**
     * Sets the {@link ConfigurationListener} instance.
     * @param listener The {@link ConfigurationListener} instance.
     */
    public void setConfigurationListener(ConfigurationListener listener) {
        configurationListener = listener;
    }

    public OobReceiver setStartListener(IStartListener onStart) {
        this.startListener = onStart;
        return this;
    }

    /**
     * Sets the Registration_URL and the Authentication_URL.
     * @param registrationUrl The registration URL
     * @param authenticationUrl The authentication URL
     */
    public void setURLs(String registrationUrl, String authenticationUrl) {
        // Exactly one URL being null is rejected; both null is allowed and clears the URLs.
        if ((registrationUrl == null && authenticationUrl != null) || (registrationUrl != null && authenticationUrl == null)) {
            throw new IllegalArgumentException("Registration and authentication URLs should be both provided or both not provided");
        }

        this.registrationUrl = registrationUrl;
        this.authenticationUrl = authenticationUrl;
    }
}
