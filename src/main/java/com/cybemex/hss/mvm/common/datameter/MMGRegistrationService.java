/*
 * Queues and performs a device registration with a remote gateway, reporting device, SIM, push and
 * data-meter details and remembering what was sent, so later runs can tell whether anything
 * changed. Work enters through enqueueRegistration as an intent. onHandleWork passes it through
 * processRegistration, the connectivity gates and retryRegistration to sendRegistration.
 * sendRegistration asks checkRegistrationState for a reason code, builds the JSON POST through
 * createRequestForUrl and populateRequest, runs it in executeRequest and hands the reply to
 * handleResponse. The shared settings store holds the snapshot written by saveRegistrationState,
 * the retry counter, the app version that counter belongs to and a throttle time; together these
 * decide whether later work is sent, retried or dropped.
 */
package com.cybemex.hss.mvm.common.datameter;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseJobIntentService;
import unnamed.ConfigProvider;
import unnamed.ConnectivityUtils;
import unnamed.DataMeterState;
import unnamed.DeviceIdUtil;
import unnamed.PermissionUtil;
import unnamed.PushSettings;
import unnamed.SettingsStore;
import unnamed.SsoTokenTask;

public class MMGRegistrationService extends BaseJobIntentService {

    /**
     * onHandleWork processes only intents carrying this action; an intent with any other action is
     * ignored without a trace.
     */
    private static final String ACTION_MMG_REGISTRATION = "com.cybemex.hss.mvm.common.datameter.action.MMG_REGISTRATION";

    /**
     * Extra keys written by enqueueRegistration and read back in onHandleWork, so both sides must
     * use the same constants; the pending intent extra may hold null.
     */
    private static final String EXTRA_PENDING_INTENT = "com.cybemex.hss.mvm.common.datameter.extra.PENDING_INTENT";
    private static final String EXTRA_TRIGGER_EVENT_CODE = "triggerEventCode";
    private static final String EXTRA_EXPERIENCE = "experience";
    private static final String EXTRA_ENGAGE_USER_ID = "engageUserId";
    private static final String EXTRA_MVM_USER_ID = "mvmUserId";

    /**
     * Chooses the SSO-token path and the '4G' device type in populateRequest. onCreate recomputes
     * it from the LTE checks each time a service instance is created, so the initial true only
     * holds until then. Being static, the value is shared by every caller in the process.
     */
    public static boolean legacyMode = true;
    /**
     * Process-wide cache filled lazily by getSettings; every read and write in this class goes
     * through this one store.
     */
    public static SettingsStore settingsStore = null;

    /*
     * A reason code is the trigger code with one of the exit codes below added to it.
     */
    private static final int EVENT_RETURN = 0;
    /**
     * Event offsets occupy the hundreds and thousands digits, so extractCode("eventCode") can
     * recover them after a trigger is added: 102000 / 100 = 1020, % 100 = 20, * 100 = 2000.
     */
    private static final int EVENT_SIM_CHANGED = 2000;
    private static final int EVENT_TOKEN_REFRESH = 3000;
    private static final int EVENT_CONTACTS_PERMISSION_CHANGED = 4000;
    private static final int EVENT_EREG_CHANGED = 5000;
    private static final int EVENT_VERSION_CHANGED = 6000;
    private static final int EVENT_DM_NOT_ENABLED = 7000;
    private static final int EVENT_DM_FLAG_SET = 8000;
    /**
     * Added when no "registered" key exists yet, before any other state is compared.
     */
    private static final int EVENT_DO_NO_NEEDS_DATA = 1000;
    /**
     * Still recoverable after a trigger is added: 11100 / 100 = 111, % 100 = 11, * 100 = 1100,
     * which is how handleResponse and createRequestForUrl recognise it.
     */
    private static final int EXPERIENCE_CHANGED = 1100;
    /**
     * A gateway statusCode equal to this value makes handleResponse set the retry counter straight
     * to maxTryCount, which blocks retries until the app version changes.
     */
    private static final int MMG_RESERVED_CODE = 19999;

    /**
     * Caps both the stored retryCounter, checked by retryRegistration and handleResponse, and the
     * per-instance ssoAttempts.
     */
    private final static int maxTryCount = 5;
    /**
     * Once fetched, the token stays on the instance. Later requests built by the same service
     * object, such as the second gateway request in sendRegistration, reuse it without a new
     * fetch.
     */
    public String ssoToken = null;
    /**
     * Counts fetch attempts on this instance, whether or not they succeed; after five,
     * populateRequest stops fetching and sends whatever ssoToken holds.
     */
    public int ssoAttempts = 0;
    public SsoTokenTask ssoTokenTask;
    /**
     * Set from the intent extra in onHandleWork and read by retryRegistration, so it belongs to
     * the work item currently running.
     */
    private PendingIntent pendingIntent = null;

    public MMGRegistrationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The LTE-capable test runs only when the LTE-device test is false, so legacyMode ends up
        // true if either test holds.
        legacyMode = ConnectivityUtils.isLteDevice(this);
        if (!legacyMode) {
            legacyMode = ConnectivityUtils.isLteCapable(this);
        }
    }

    /**
     * Uses the stored experience, or "MobileFirst" when none is saved, and passes no pending
     * intent, so nothing is notified when this work finishes.
     */
    public static void enqueueDefaultRegistration(Context context, int triggerEventCode, String waptIdentifier, String mvmUserId) {
        enqueueRegistration(context, null, triggerEventCode,
                getSettings(context).optString("experience", "MobileFirst"), waptIdentifier, mvmUserId);
    }

    /**
     * Packs the arguments into extras that onHandleWork reads back, then queues the intent under
     * one fixed job id shared by every call.
     */
    public static void enqueueRegistration(Context context, PendingIntent pendingIntent, int triggerEventCode, String experience, String waptIdentifier, String mvmUserId) {
        Intent intent = new Intent(context, MMGRegistrationService.class);
        intent.setAction(ACTION_MMG_REGISTRATION);

        intent.putExtra(EXTRA_TRIGGER_EVENT_CODE, triggerEventCode);
        intent.putExtra(EXTRA_EXPERIENCE, experience);
        intent.putExtra(EXTRA_ENGAGE_USER_ID, waptIdentifier);
        intent.putExtra(EXTRA_MVM_USER_ID, mvmUserId);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);

        BaseJobIntentService.enqueueWork(context, MMGRegistrationService.class, 70707, intent);
    }

    /**
     * Accepts a statusCode given as a JSON string or an integer: "0" and 0 both yield 0. "abc", a
     * missing key, a null response or any other value type, such as a decimal number, yield
     * defaultCode.
     */
    public static int parseStatusCode(JSONObject response, int defaultCode) {
        if (response == null) {
            return defaultCode;
        }
        if (response.has("statusCode")) {
            try {
                Object statusCode = response.get("statusCode");
                if (statusCode instanceof String) {
                    try {
                        return Integer.parseInt((String) statusCode);
                    } catch (NumberFormatException e) {
                        return defaultCode;
                    }
                }
                if (statusCode instanceof Integer) {
                    return (Integer) statusCode;
                }
            } catch (JSONException e) {
            }
        }
        return defaultCode;
    }

    /**
     * Compares the current device state with the snapshot stored by saveRegistrationState and
     * returns the trigger plus the offset of the first difference, or 0 when nothing calls for a
     * request. Branch order sets priority: with trigger 100000, a changed SIM hash returns 102000
     * even if the push token also changed. A missing "registered" key returns trigger + 1000
     * before anything else is checked.
     */
    public static int checkRegistrationState(Context context,
                                             int triggerEventCode, String experience,
                                             String waptIdentifier, String mvmUserId) {
        String scooter;
        // The hashed current number and the live push token are compared below against the stored
        // "mdnFingerprint" and the stored token hash.
        scooter = MMGReceiver.getHashedPhoneNumber(context, null);
        String peach = getFcmToken();

        if(!getSettings(context).contains("registered")){
            // Is this the first registration?
            return (triggerEventCode + EVENT_DO_NO_NEEDS_DATA);
        }else if (triggerEventCode == 100000) {
            // state checks are skipped for this trigger
        } else if( !TextUtils.isEmpty(scooter) && !scooter.equals(getSettings(context).getString("mdnFingerprint"))){
            // An empty number hash never counts as a change, so a missing number alone does not
            // force a new registration.
            return triggerEventCode + EVENT_SIM_CHANGED;
        } else if(!experience.equals(getSettings(context).optString("experience", "Legacy"))){
            if(DataMeterState.isDataMeterActive(context)){
                return triggerEventCode + EXPERIENCE_CHANGED;
            }else{
                getSettings(context).putString("experience", experience, true);
            }
        } else if (DataMeterState.isDataMeterActive(context) && !DataMeterState.isDataMeterOptedIn(context)) {
            return triggerEventCode + EVENT_DM_NOT_ENABLED;
        } else if (getSettings(context).getBoolean("dmRemoved")){
            return triggerEventCode + EVENT_DM_FLAG_SET;
        } else if(peach != null && !MMGReceiver.sha256Hash(peach).equals(getSettings(context).getString("pushToken"))){
            getSettings(context).remove("clearGCMToken");
            return triggerEventCode + EVENT_TOKEN_REFRESH;
        } else if( PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != getSettings(context).getInt("phoneStatePermission")){
            return triggerEventCode + EVENT_CONTACTS_PERMISSION_CHANGED;
        } else if(isPushEnabled(context) != getSettings(context).getBoolean("pushEnabled")){
            return triggerEventCode + EVENT_EREG_CHANGED;
        } else if (!String.valueOf(Build.VERSION.RELEASE).equals(getSettings(context).getString("deviceOSVersion"))) {
            // Offset 9000 is used when the OS release string differs from the saved one.
            return triggerEventCode + 9000;
        } else if(!ConnectivityUtils.getAppVersion(context, context.getClass()).equals(getSettings(context).getString("appVersion"))){
            return triggerEventCode + EVENT_VERSION_CHANGED;
        } else if (!TextUtils.isEmpty(waptIdentifier) && !TextUtils.isEmpty(mvmUserId)){
            // Reached only when every earlier check matched. A non-empty user id pair then always
            // asks for a request with offset 1200, which lets saveRegistrationState write the pair
            // into the registration map.
            return triggerEventCode + 1200;
        }
        // Trigger 100000 with a prior registration lands here directly, so it never produces a
        // request from this check.
        return EVENT_RETURN;
    }


    /**
     * The context is used only on the first call; later calls return the cached store whatever
     * context is passed.
     */
    public static SettingsStore getSettings(final Context context) {
        if (settingsStore == null)
            settingsStore = SettingsStore.getInstance(context);
        return settingsStore;
    }

    @Override
    public void onHandleWork(Intent intent) {
        // retryAfter is an absolute wall-clock time in milliseconds, written by saveRetryAfter.
        // Every work item is dropped until that time passes, unless the app version changed.
        resetRetryIfVersionChanged(this);
        // The version reset above must run before this comparison, so that an app update clears a
        // throttle time left by the older version.
        if (System.currentTimeMillis() < getSettings(this).getLong("retryAfter")) {
            return;
        }


        // Any throwable from processing is swallowed here, so a failing item ends quietly and the
        // failure never reaches the job framework.
        if (intent != null) {
            String action = null;
            try {
                action = intent.getAction();
                if (ACTION_MMG_REGISTRATION.equals(action)) {
                    // Kept in the field for retryRegistration; each new item replaces it, with
                    // null when none was given.
                    pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
                    int triggerEventCode = intent.getIntExtra(EXTRA_TRIGGER_EVENT_CODE, 0);
                    String experience = intent.getStringExtra(EXTRA_EXPERIENCE);
                    String waptIdentifier = intent.getStringExtra(EXTRA_ENGAGE_USER_ID);
                    String mvmUserId = intent.getStringExtra(EXTRA_MVM_USER_ID);

                    processRegistration(this, triggerEventCode, experience, waptIdentifier, mvmUserId);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Requests a token for the configured sender id. Any exception gives null, which skips the
     * token check in checkRegistrationState and leaves pushToken out of the request.
     */
    public static String getFcmToken() {
        String peach = null;
        try {
            peach = FirebaseInstanceId.getInstance().getToken(ConfigProvider.getInstance().getConfig().getSenderId(), "FCM");
        } catch (Exception e) {
        }
        return peach;
    }


    /**
     * First gate for a queued item. A token-refresh trigger waits five seconds, then stops if the
     * device is registered and the stored hash equals the hash of the current token. The
     * phone-state and SMS permission results are compared against 0 as granted. With the data
     * meter active, phone state and, when required, SMS must both pass; otherwise phone state
     * alone decides. On failure, the result is recorded and the registration is marked
     * unsuccessful instead of being sent.
     */
    public final void processRegistration(final Context context,
                                          int triggerEventCode, String experience,
                                          String waptIdentifier, String mvmUserId) {
        int pin = 0;
        int ding = 0;
        // This compares the trigger itself, not a reason code, with 3000.
        if (triggerEventCode == EVENT_TOKEN_REFRESH) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            String lemon = getSettings(context).optString("pushToken", null);
            String melon = MMGReceiver.sha256Hash(getFcmToken());
            // Any exception in this comparison is swallowed and registration goes ahead.
            try {
                if (getSettings(context).optBoolean("registered", false)) {
                    if (melon.equals(lemon)) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Clearing here too means an app update lifts the retry cap for an item that has already
        // passed the gate in onHandleWork.
        resetRetryIfVersionChanged(context);

        pin = PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        ding = PermissionUtil.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS);

        // the SMS permission only matters when it is required on this device
        boolean smsRequired = ConnectivityUtils.requiresSmsPermission(context);
        // SMS counts as required when the device needs it or when SMS is not optional, so it is
        // skipped only when both tests say no.
        if (!smsRequired) {
            smsRequired = !ConnectivityUtils.isSmsOptional(context);
        }

        if (DataMeterState.isDataMeterActive(context)) {
            // Example: phone state granted (0) with SMS denied passes only when smsRequired is
            // false.
            if ((pin == 0) && (!smsRequired || ding == 0)) {
                registerByConnectivity(context, triggerEventCode, experience, waptIdentifier, mvmUserId);
            } else {
                // Saving the current permission result lets checkRegistrationState report offset
                // 4000 once it changes, since that check compares against this value.
                getSettings(context).putInt("phoneStatePermission", PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE), true);
                getSettings(context).putBoolean("registrationSuccess", false, true);
                MMGReceiver.setReceiving(false);
            }
        } else {
            if (pin == 0) {
                registerByConnectivity(context, triggerEventCode, experience, waptIdentifier, mvmUserId);
            } else {
                getSettings(context).putInt("phoneStatePermission", PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE), true);
                getSettings(context).putBoolean("registrationSuccess", false, true);
                MMGReceiver.setReceiving(false);
            }
        }
    }

    /**
     * Falls back to the app-ops check when reading the notification setting throws. The result is
     * stored as "pushEnabled" and later compared to detect offset 5000.
     */
    public static boolean isPushEnabled(Context context) {
        try {
            PushSettings pushSettings = PushSettings.getInstance(context);
            return pushSettings.areNotificationsEnabled();
        } catch (Exception e) {
            Log.w("MMG-MMGRegistrationServ",
                    "Failed to determine push notification preference. Falling back to legacy flow", e);
            return isLegacyPushAllowed(context);
        }
    }

    /**
     * Finds the app-op check method and the notification op constant by reflection and invokes
     * them for this app's uid and package. Only a mode equal to MODE_ALLOWED gives true from the
     * lookup. Any failure in the lookup, the call or the cast returns true.
     */
    public static boolean isLegacyPushAllowed(Context context) {
        boolean allowed = true;
        try {
            android.app.AppOpsManager mgr = (android.app.AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            int uid = context.getApplicationInfo().uid;
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
            Class<?> clazz = Class.forName(android.app.AppOpsManager.class.getName());
            Method noThrow = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Integer val = (Integer) clazz.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
            Object response = noThrow.invoke(mgr, val.intValue(), uid, packageName);
            int value = (Integer) response;

            if (value == android.app.AppOpsManager.MODE_ALLOWED) allowed = true;
            else allowed = false;

        } catch (Throwable t)  // Using throwable since many reflection exceptions
        {
            Log.e("MMG-MMGRegistrationServ",
                    "Failed to determine push notification preference. Defaulting to 'true'", t);
            return true;
        }
        return allowed;
    }

    /**
     * Drops the last four digits: 102012 / 10000 * 10000 = 100000.
     */
    int exitExperienceWindow(String triggerCode) {
        return Integer.parseInt(triggerCode) / 10000 * 10000;
    }

    /**
     * Keeps the hundreds and thousands digits: 102012 / 100 = 1020, % 100 = 20, * 100 = 2000.
     */
    int exitEventWindow(String eventCode) {
        return Integer.parseInt(eventCode) / 100 % 100 * 100;
    }

    /**
     * Tens digit: 102012 / 10 = 10201, % 10 = 1, which is the 10 that createRequestForUrl adds
     * when needAuth is set.
     */
    int exitDataWindow(String needsDataCode) {
        return Integer.parseInt(needsDataCode) / 10 % 10;
    }

    /**
     * Units digit: 102012 % 10 = 2, the retry counter that createRequestForUrl adds to the code.
     */
    int exitRetryWindow(String retryCounterCode) {
        return Integer.parseInt(retryCounterCode) % 10;
    }

    // Splits a reason code into its trigger, event, needs-data and retry-counter parts.
    public int extractCode(String exitCodeName, int exitCode) {
        // The int is turned into a string and parsed back by the helper. An unknown name returns
        // 0, the same value as EVENT_RETURN.
        if ("triggerCode".equals(exitCodeName)) {
            return exitExperienceWindow(String.valueOf(exitCode));
        } else if ("eventCode".equals(exitCodeName)) {
            return exitEventWindow(String.valueOf(exitCode));
        } else if ("needsDataCode".equals(exitCodeName)) {
            return exitDataWindow(String.valueOf(exitCode));
        } else if ("retryCounterCode".equals(exitCodeName)) {
            return exitRetryWindow(String.valueOf(exitCode));
        }


        return 0;
    }


    /**
     * Decides the stored experience from the reply. A usage experience of "TVP" inside "dataMeter"
     * forces "MobileFirst". Otherwise the requested experience is normalised: "MVA3" maps to "V3",
     * and anything unknown maps to "Legacy". When "dataMeter" is absent, getString throws and the
     * requested experience is stored unchanged if it is non-null.
     */
    public final void handleDataMeterPayload(JSONObject response, String experience) {
        DataMeterInfo dataMeterInfo = null;
        try {
            // The "dataMeter" value is read as text and parsed by Gson into the model used by
            // broadcastUsage.
            dataMeterInfo = new Gson().fromJson(response.getString("dataMeter"), DataMeterInfo.class);

            if (dataMeterInfo.getUsage() != null
                    && "TVP".equals(dataMeterInfo.getUsage().getExperience())) {
                getSettings(MMGRegistrationService.this).putString("experience", "MobileFirst", true);
            } else if ("V3".equals(experience) || "MVA3".equals(experience)) {
                getSettings(MMGRegistrationService.this).putString("experience", "V3", true);
            } else if ("MobileFirst".equals(experience)) {
                getSettings(MMGRegistrationService.this).putString("experience", "MobileFirst", true);
            } else {
                getSettings(MMGRegistrationService.this).putString("experience", "Legacy", true);
            }
        } catch (JSONException e1) {
            if (experience != null) {
                getSettings(MMGRegistrationService.this).putString("experience", experience, true);
            }
        }

        // A reply carrying data-meter details is forwarded to the widget. A reply without them,
        // while the meter is active and no meter configuration exists, is recorded as
        // unsuccessful.
        if (response.has("dataMeter")) {
            broadcastUsage(dataMeterInfo);
        } else if (DataMeterState.getDataMeterConfig(getApplicationContext()) == null
                && DataMeterState.isDataMeterActive(MMGRegistrationService.this)
                && !response.has("dataMeter")) {
            getSettings(getApplicationContext()).putBoolean("registrationSuccess", false, true);
        }

    }

    /**
     * Writes the snapshot that checkRegistrationState later compares against, one key per check:
     * number hash, OS release, app version, push flag, phone-state permission and push token hash.
     * It also clears the data-meter removal flag and all retry bookkeeping, so a success lifts any
     * throttle or retry cap. Returns true whenever it completes.
     */
    public final boolean saveRegistrationState(String waptIdentifier, String mvmUserId) {

        getSettings(this).putBoolean("registrationSuccess", true, true);
        getSettings(this).putBoolean("registered", true, true);
        getSettings(this).putString("mdnFingerprint", MMGReceiver.getHashedPhoneNumber(this, null), true);
        getSettings(this).putString("deviceOSVersion", String.valueOf(Build.VERSION.RELEASE), true);
        getSettings(this).putString("appVersion", ConnectivityUtils.getAppVersion(this, this.getClass()), true);
        getSettings(this).putBoolean("pushEnabled", isPushEnabled(this), true);
        getSettings(this).putInt("phoneStatePermission", PermissionUtil.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE), true);
        getSettings(this).putString("pushToken", MMGReceiver.sha256Hash(getFcmToken()), true);
        getSettings(this).remove("dmRemoved");
        getSettings(this).remove("retryCounter");
        getSettings(this).remove("counterFullVersion");
        getSettings(this).remove("retryAfter");

        // Update MDN-WaptIdentifier map
        if (!TextUtils.isEmpty(waptIdentifier) && !TextUtils.isEmpty(mvmUserId)) {
            // Retrieve WaptIdentifier map
            JSONObject registrationMap = null;
            // The map is keyed by the hashed number for mvmUserId and holds the engage identifier;
            // an existing entry under the same key is replaced.
            try {
                String existingRegistrationMap = getSettings(this).getString("engageRegistrationMap");
                // An empty stored value starts a fresh map instead of parsing.
                if (!TextUtils.isEmpty(existingRegistrationMap)) {
                    registrationMap = new JSONObject(existingRegistrationMap);
                } else {
                    registrationMap = new JSONObject();
                }
                registrationMap.put(MMGReceiver.getHashedPhoneNumber(this, mvmUserId), waptIdentifier);
            } catch (JSONException e) {
            }

            // Write WaptIdentifier map
            getSettings(this).putString("engageRegistrationMap", registrationMap.toString(), true);

        }

        return true;
    }

    /**
     * Converts the gateway's retryAfter seconds into an absolute time. For example, "60" received
     * at 1,000,000 ms stores 1,060,000, and onHandleWork drops work until that moment. Replies
     * without the key leave any stored time unchanged.
     */
    public final void saveRetryAfter(JSONObject response) {
        long throttleTime = 0;
        try {
            if (response.has("retryAfter")) {
                long currentTime = System.currentTimeMillis();
                throttleTime = (TimeUnit.SECONDS.toMillis(Long.valueOf(response.getString("retryAfter"))) + currentTime);
                getSettings(getApplicationContext()).putLong("retryAfter", throttleTime, true);
            }
        } catch (JSONException e) {
            // On a JSON error, the stored throttle is replaced by 0.
            getSettings(getApplicationContext()).putInt("retryAfter", 0, true);
        }
    }

    /**
     * Static entry used by the Callable in sendRegistration; it targets the configured gateway
     * address through createRequest.
     */
    public static HttpPost buildRequest(MMGRegistrationService service, final Context context,
                                        int reasonCode, String experience, String waptIdentifier, String mvmUserId) {
        return service.createRequest(context, reasonCode, experience, waptIdentifier, mvmUserId);
    }

    /**
     * Same as buildRequest, but with an explicit address, used for the one-shot second request.
     */
    public static HttpPost buildProdRequest(MMGRegistrationService service, final Context context,
                                            int reasonCode, String experience, String waptIdentifier, String mvmUserId,
                                            String registrationUrl) {
        return service.createRequestForUrl(context, reasonCode, experience, waptIdentifier, mvmUserId, registrationUrl);
    }

    /**
     * Resolves the address with getRegistrationUrl and otherwise builds exactly as
     * createRequestForUrl does.
     */
    public final HttpPost createRequest(Context context, int reasonCode, String experience,
                                        String waptIdentifier, String mvmUserId) {
        return createRequestForUrl(context, reasonCode, experience, waptIdentifier, mvmUserId, getRegistrationUrl());
    }

    /**
     * Fills the request body in a fixed order: app name from the experience, the device number,
     * identifiers on one of two paths, network mode, device type, OS and app details, push and
     * meter flags, token, locale, time zone and engage id. It throws IllegalStateException when no
     * number is found, or on the SSO path when neither an SSO token nor a subscriber id exists.
     * executeRequest treats either throw as a failed attempt.
     */
    public final void populateRequest(Context context, JSONObject request,
                                      String experience, String waptIdentifier, String mvmUserId) throws JSONException {
        if ("MobileFirst".equals(experience)) {
            request.put("appName", "MF");
        } else if ("V3".equals(experience)) {
            request.put("appName", "MVA3");
        } else {
            request.put("appName", "MVM");
        }
        String msIsdn = null;
        // The user id is sent as the device number only on multi-number devices where it is one of
        // this device's own numbers; otherwise the device's own number is used.
        if (ConnectivityUtils.isMultiMdnSupported() && isDeviceMdn(context, mvmUserId)) {
            msIsdn = mvmUserId;
        }
        if (TextUtils.isEmpty(msIsdn)) {
            msIsdn = ConnectivityUtils.getMdn(context);
            if (TextUtils.isEmpty(msIsdn)) {
                throw new IllegalStateException("mandatory fields (mdn) are not available to build request");
            }
        }
        request.put("deviceMdn", msIsdn);
        // When the user id differs from the chosen device number, it is also sent as the tag
        // number.
        if (!msIsdn.equals(mvmUserId)) {
            request.put("tagMdn", mvmUserId);
        }
        // Subscription id for the chosen number, used to pick the subscription for the SSO fetch;
        // it stays null when the device lists no subscriptions.
        Integer msSubscriberId = null;
        if (!ConnectivityUtils.getMdnSubscriptionIds(context).isEmpty())
            msSubscriberId = (Integer) ConnectivityUtils.getMdnSubscriptionIds(context).get(msIsdn);
        // SSO token path; otherwise only the hashed legacy device id is sent
        if (legacyMode || ConnectivityUtils.isLteActive(this)) {
            try {
                // A token is fetched only while none is held and fewer than five attempts have
                // been made on this instance; otherwise the held token is sent as is.
                if (TextUtils.isEmpty(ssoToken) && ssoAttempts < maxTryCount) {
                    ssoTokenTask = new SsoTokenTask(context, null, null, msSubscriberId);
                    ssoAttempts++;
                    String.format(Locale.US, "Attempting to retrieve SSO Token for SubscriberId=%s, MDN=%s", msSubscriberId, msIsdn);
                    if (ssoTokenTask != null) {
                        SsoTokenTask.SsoTokenResult result = ssoTokenTask.fetchToken();

                        // save the sso token
                        if (result.getStatus() == SsoTokenTask.SsoStatus.success) {
                            ssoToken = result.getToken().value;

                        } else {
                            String.format(Locale.US, "Failed to retrieve SSO Token for SubscriberId=%s, MDN=%s", msSubscriberId, msIsdn);
                            result.getError();
                        }
                    }
                }

                // A SecurityException thrown by the fetch skips this put, so no ssoToken key is
                // added.
                request.put("ssoToken", ssoToken);
            } catch (SecurityException le) {
            }

            String imsi = ConnectivityUtils.getDeviceId(context);
            String imei = ConnectivityUtils.getSubscriberId(context);

            // On multi-SIM devices, the SIM whose line number contains the chosen number supplies
            // both ids. If several SIMs match, the last one wins, and an exception keeps the
            // values found so far.
            if (ConnectivityUtils.isMultiSim(context)) {
                List<TelephonyManager> tm = ConnectivityUtils.getTelephonyManagers(context);
                try {
                    for (TelephonyManager manager : tm) {
                        String subscriberMSISDN = manager.getLine1Number();
                        if (subscriberMSISDN != null && subscriberMSISDN.contains(msIsdn)) {
                            imsi = ConnectivityUtils.getDeviceIdForSim(context, manager);
                            imei = ConnectivityUtils.getSubscriberIdForSim(context, manager);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (imsi != null) {
                request.put("deviceId", imsi);
            }
            if (imei != null) {
                request.put("subscriberId", imei);
            }
            // This check uses the values left after the SIM loop. The ids were already added, but
            // the throw discards the whole request.
            if (TextUtils.isEmpty(ssoToken) && TextUtils.isEmpty(imei)) {
                throw new IllegalStateException("mandatory fields (sso token and imsi) are not available to build request");
            }
        } else {
            // On this path the device id is sent only as a hash, and a null id simply leaves the
            // key out without stopping the request.
            String deviceId = ConnectivityUtils.getLegacyDeviceId(this);
            if (ConnectivityUtils.isMultiSim(context)) {
                List<TelephonyManager> tm = ConnectivityUtils.getTelephonyManagers(context);
                try {
                    for (TelephonyManager manager : tm) {
                        String subscriberMSISDN = manager.getLine1Number();
                        if (subscriberMSISDN != null && subscriberMSISDN.contains(msIsdn)) {
                            deviceId = ConnectivityUtils.getLegacyDeviceIdForSim(context, manager);
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (deviceId != null) {
                request.put("deviceId", DeviceIdUtil.hash(deviceId));
            }
        }
        // The key is omitted when neither a cellular nor a Wi-Fi connection is reported.
        if (ConnectivityUtils.isOnCellular(this)) {
            request.put("deviceNetworkMode", "CELL");
        } else if (ConnectivityUtils.isOnWifi(this)) {
            request.put("deviceNetworkMode", "WIFI");
        }
        boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // This is the reverse of the path test above, so the SSO path always reports "4G".
        // Otherwise a device without the telephony feature reports "WIFI" and one with it reports
        // "3G".
        if (!legacyMode && !ConnectivityUtils.isLteActive(this)) {
            if (!hasTelephony) {
                request.put("deviceType", "WIFI");
            } else {
                request.put("deviceType", "3G");
            }
        } else {
            request.put("deviceType", "4G");
        }
        String model = ConnectivityUtils.getDeviceName(this);
        if (model != null) {
            request.put("deviceName", model);
        }
        request.put("deviceOS", "Android");
        request.put("deviceOSVersion", String.valueOf(Build.VERSION.RELEASE));
        String appVersion = ConnectivityUtils.getAppVersion(this, this.getClass());
        if (appVersion != null) {
            request.put("appVersion", appVersion);
        }
        request.put("pushEnabled", isPushEnabled(this));
        if (DataMeterState.isDataMeterActive(this)) {
            request.put("dmEnabled", true);
        } else {
            request.put("dmEnabled", false);
        }
        String pushToken = getFcmToken();
        if (pushToken != null) {
            request.put("pushToken", pushToken);
        }
        // Sends only the upper-cased language code, for example "EN".
        request.put("deviceLocale", Locale.getDefault().getLanguage().toUpperCase());
        request.put("deviceTimeZone", ConnectivityUtils.getTimeZone());
        // A null engage id leaves the key out, while an empty one is still sent.
        if(waptIdentifier != null) {
            request.put("engageUserId", waptIdentifier);
        }
    }

    /**
     * True only for a non-empty number that is a key of the device's subscription map.
     */
    public final boolean isDeviceMdn(Context context, String str) {
        if (TextUtils.isEmpty(str)) return false;

        boolean b = ConnectivityUtils.getMdnSubscriptionIds(context).containsKey(str);
        if (b) {
            String.format(Locale.US, "MDN=%s is a device MDN", str);
        }
        return b;
    }

    /**
     * Builds a JSON POST with fixed headers. The reason code sent is the computed code plus the
     * stored retry counter, plus 10 when needAuth is set: 107000 with two retries and needAuth
     * gives 107012. needAuth is considered only with the data meter active. For "MobileFirst" and
     * "V3", it is set when the stored experience model is not the matching one. For other
     * experiences, it is set when the event is 1100 or no meter configuration exists.
     */
    @SneakyThrows
    public final HttpPost createRequestForUrl(Context context, int reasonCode,
                                              String experience, String waptIdentifier,
                                              String mvmUserId, String registrationUrl) {
        HttpPost httpPost;
        httpPost = new HttpPost(registrationUrl);
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("client_id", "MMG-Android");
        boolean needAuth = false;
        if (DataMeterState.isDataMeterActive(this)) {
            if ("MobileFirst".equals(experience)) {
                needAuth = !"MobileFirstModel".equals(DataMeterState.getExperienceModel(this));
            } else if ("V3".equals(experience)) {
                needAuth = !"MobileFirstV3Model".equals(DataMeterState.getExperienceModel(this));
            }
            else
            {
                if (EXPERIENCE_CHANGED == extractCode("eventCode", reasonCode)
                        || null == DataMeterState.getDataMeterConfig(this)) {
                    needAuth = true;
                }
            }
        }
        JSONObject request = new JSONObject();
        if (needAuth) {
            request.put("reasonCode", reasonCode + 10 + getSettings(this).getInt("retryCounter"));
        } else {
            request.put("reasonCode", reasonCode + getSettings(this).getInt("retryCounter"));
        }

        // @SneakyThrows lets the JSON and encoding exceptions from here and below reach
        // executeRequest without a throws clause.
        populateRequest(context, request, experience, waptIdentifier, mvmUserId);

        // The body is the trimmed JSON text of the request object.
        httpPost.setEntity(new StringEntity(request.toString().trim()));
        return httpPost;
    }

    /**
     * Sends only while the stored counter is below five. At five, reached through repeated
     * failures or the reserved status, it just clears the receiving flag. It uses the pending
     * intent of the current item.
     */
    public final void retryRegistration(Context context, int reasonCode,
                                        String experience, String waptIdentifier, String mvmUserId) {
        if (getSettings(context).getInt("retryCounter") < maxTryCount) {
            sendRegistration(context, pendingIntent, reasonCode, experience, waptIdentifier, mvmUserId);
        } else {
            MMGReceiver.setReceiving(false);
        }
    }

    /**
     * Used for devices that fail all three LTE checks: any cellular or Wi-Fi connection lets the
     * attempt proceed; otherwise it is marked unsuccessful.
     */
    public final void registerIfNetworkAvailable(Context context, int reasonCode,
                                                 String experience, String waptIdentifier, String mvmUserId) {
        if (ConnectivityUtils.isOnCellular(context) || ConnectivityUtils.isOnWifi(context)) {
            retryRegistration(context, reasonCode, experience, waptIdentifier, mvmUserId);
        } else {
            getSettings(context).putBoolean("registrationSuccess", false, true);
            MMGReceiver.setReceiving(false);
        }
    }

    /**
     * Requires LTE to be active, a cellular or Wi-Fi connection and cellular data enabled, so
     * Wi-Fi alone is not enough while mobile data is off. Each failing gate records an
     * unsuccessful registration and clears the receiving flag.
     */
    public final void registerIfAllowed(Context context, int reasonCode,
                                        String experience, String waptIdentifier, String mvmUserId) {
        if (ConnectivityUtils.isLteActive(context)) {
            if (ConnectivityUtils.isOnCellular(context) || ConnectivityUtils.isOnWifi(context)) {
                if (ConnectivityUtils.isCellularDataEnabled(context)) {
                    retryRegistration(context, reasonCode, experience, waptIdentifier, mvmUserId);
                } else {
                    getSettings(context).putBoolean("registrationSuccess", false, true);
                    MMGReceiver.setReceiving(false);
                }
            } else {
                getSettings(context).putBoolean("registrationSuccess", false, true);
                MMGReceiver.setReceiving(false);
            }
        } else {
            getSettings(context).putBoolean("registrationSuccess", false, true);
            MMGReceiver.setReceiving(false);
        }
    }

    /**
     * Passing any one of the three LTE checks sends the work through the stricter
     * registerIfAllowed.
     */
    public final void registerByConnectivity(Context context, int reasonCode,
                                             String experience, String waptIdentifier, String mvmUserId) {
        if (ConnectivityUtils.isLteDevice(context) || ConnectivityUtils.isLteCapable(context) || ConnectivityUtils.isLteActive(context)) {
            registerIfAllowed(context, reasonCode, experience, waptIdentifier, mvmUserId);
        } else {
            registerIfNetworkAvailable(context, reasonCode, experience, waptIdentifier, mvmUserId);
        }
    }

    /**
     * Copies usage and poll settings from the parsed meter data into one broadcast limited to this
     * app's package, and stores any "res" map as JSON text in settings. Sections that are null are
     * left out of the intent; the "message" extra carries the same value as "experience".
     */
    public final void broadcastUsage(DataMeterInfo dataMeterInfo) {
        Intent updateUsageInWidgetIntent = new Intent("com.cybemex.hss.datameter.widget.action.UPDATE_USAGE_FROM_APP");

        if (dataMeterInfo.getUsage() != null) {
            updateUsageInWidgetIntent.putExtra("category", "domestic");
            updateUsageInWidgetIntent.putExtra("dataUnits", "KB");
            updateUsageInWidgetIntent.putExtra("dmRegisterAck", "Y");
            updateUsageInWidgetIntent.putExtra("TotalAvailableData", dataMeterInfo.getUsage().getTotalAvailableData());
            updateUsageInWidgetIntent.putExtra("usageinkb", dataMeterInfo.getUsage().getUsageInKb());
            updateUsageInWidgetIntent.putExtra("allowance", dataMeterInfo.getUsage().getAllowance());
            updateUsageInWidgetIntent.putExtra("billCyle", dataMeterInfo.getUsage().getBillCycle());
            updateUsageInWidgetIntent.putExtra("timestamp", dataMeterInfo.getUsage().getTimestamp());
            updateUsageInWidgetIntent.putExtra("message", dataMeterInfo.getUsage().getExperience());
            updateUsageInWidgetIntent.putExtra("experience", dataMeterInfo.getUsage().getExperience());
            updateUsageInWidgetIntent.putExtra("daysLeft", dataMeterInfo.getUsage().getDaysLeft());
            updateUsageInWidgetIntent.putExtra("planRemaining", dataMeterInfo.getUsage().getPlanRemaining());
            updateUsageInWidgetIntent.putExtra("percentageRemaining", dataMeterInfo.getUsage().getPercentageRemaining());
            updateUsageInWidgetIntent.putExtra("overageAmount", dataMeterInfo.getUsage().getOverageAmount());
            updateUsageInWidgetIntent.putExtra("overageGB", dataMeterInfo.getUsage().getOverageGb());
            updateUsageInWidgetIntent.putExtra("planState", dataMeterInfo.getUsage().getPlanState());
            updateUsageInWidgetIntent.putExtra("usageMdn", ConnectivityUtils.getMdn(this));
            updateUsageInWidgetIntent.putExtra("lowSpeedInd", dataMeterInfo.getUsage().getLowSpeedInd());
            updateUsageInWidgetIntent.putExtra("popDataTimeRemaining", dataMeterInfo.getUsage().getPopDataTimeRemaining());
            updateUsageInWidgetIntent.putExtra("experienceId", dataMeterInfo.getUsage().getExperienceId());
        }
        if (dataMeterInfo.getPollSettings() != null) {
            updateUsageInWidgetIntent.putExtra("dmPollEnabled", dataMeterInfo.getPollSettings().isPollEnabled());
            updateUsageInWidgetIntent.putExtra("dmLongPollTime", dataMeterInfo.getPollSettings().getLongPollTime());
        }
        if (dataMeterInfo.getRes() != null) {
            JSONObject resJson = new JSONObject(dataMeterInfo.getRes());
            getSettings(this).putString("res", resJson.toString(), true);
        }

        if (getApplicationContext() != null) {
            updateUsageInWidgetIntent.setPackage(getApplicationContext().getPackageName());
            getApplicationContext().sendBroadcast(updateUsageInWidgetIntent);
        }
    }


    /**
     * counterFullVersion records the app version current when the retry counter was last raised.
     * When the running version differs, including when none was stored, the counter, that version
     * and the throttle time are all cleared.
     */
    public final void resetRetryIfVersionChanged(Context context) {

        if (!ConnectivityUtils.getAppVersion(context, context.getClass()).equals(getSettings(context).getString("counterFullVersion"))) {

            getSettings(context).remove("retryCounter");
            getSettings(context).remove("counterFullVersion");
            getSettings(context).remove("retryAfter");

        }
    }

    /**
     * Appends "/mmgRegistration" to the stored gateway base, or uses the built-in full address
     * when no base is stored.
     */
    public String getRegistrationUrl() {
        String url = getSettings(this).getString("ssfUrl");
        if (TextUtils.isEmpty(url)) {
            url = "https://mobileapps.example/SSFGateway/WidgetUtils/mmgRegistration";
        } else {
            url += "/mmgRegistration";
        }
        String.format(Locale.US, "MMG Registration URL=%s", url);
        return url;
    }

    /**
     * Re-runs checkRegistrationState with the trigger just before sending. A result of 0 returns
     * at once, before the pending intent is fired or the receiving flag is cleared. Otherwise it
     * sends the request, then a second one to the built-in address when the one-shot flag is set,
     * fires the pending intent and clears the receiving flag. Both requests carry the same reason
     * code.
     */
    public final void sendRegistration(final Context context, final PendingIntent pendingIntent, final int reasonCode,
                                       final String experience, final String waptIdentifier, final String mvmUserId) {
        // check one more time if anything changed
        final int reasonCodes = checkRegistrationState(this, reasonCode,
                experience, waptIdentifier, mvmUserId);

        if (reasonCodes == 0) {
            return;
        }

        Boolean needUh = Boolean.FALSE;
        String.format("MMG Registration Response JSON=%s", executeRequest(needUh, reasonCodes, new Callable<HttpPost>() {
            @Override
            public HttpPost call() {
                return buildRequest(MMGRegistrationService.this, context, reasonCodes,
                        experience, waptIdentifier, mvmUserId);
            }
        }, experience, waptIdentifier, mvmUserId));

        if (getSettings(context).getBoolean("triggerEngageMMGProdRegistration")) {
            // The flag is removed before sending, so the second request is made at most once per
            // setting, whatever its outcome.
            getSettings(context).remove("triggerEngageMMGProdRegistration");

            String.format("Prod MMG Registration Response JSON=%s", executeRequest(needUh, reasonCodes, new Callable<HttpPost>() {
                @Override
                public HttpPost call() {
                    return buildProdRequest(MMGRegistrationService.this, context, reasonCodes,
                            experience, waptIdentifier, mvmUserId,
                            "https://mobileapps.example/SSFGateway/WidgetUtils/mmgRegistration");
                }
            }, experience, waptIdentifier, mvmUserId));
        }

        // A cancelled pending intent is ignored, and the receiving flag is still cleared
        // afterwards.
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
        }

        MMGReceiver.setReceiving(false);
    }

    /**
     * Status 0 means success: meter state is refreshed, the payload is applied and the snapshot is
     * saved. Any other code except 19999, including -1 from a missing or unparsable status, raises
     * the retry counter by one up to five, stamps it with the current app version and marks a
     * failure. An event of 1100 also drops the stored experience, so the next check compares
     * against the "Legacy" default. Status 19999 sets the counter straight to five. Returns true
     * only on success.
     */
    public final boolean handleResponse(JSONObject response, int reasonCode,
                                        String experience, String waptIdentifier, String mvmUserId) {

        int statusCode = parseStatusCode(response, -1);
        if (statusCode == 0) {
            if (DataMeterState.isDataMeterActive(this)) {
                DataMeterState.refreshState(this);
            }
            handleDataMeterPayload(response, experience);
            return saveRegistrationState(waptIdentifier, mvmUserId);
        } else if (statusCode != MMG_RESERVED_CODE) {
            if (getSettings(this).getInt("retryCounter") < maxTryCount) {
                getSettings(this).putInt("retryCounter", (getSettings(this).getInt("retryCounter") + 1), true);
                getSettings(this).putString("counterFullVersion", ConnectivityUtils.getAppVersion(this, this.getClass()), true);
            }
            getSettings(this).putBoolean("registrationSuccess", false, true);
            if (EXPERIENCE_CHANGED == extractCode("eventCode", reasonCode)) {
                getSettings(this).remove("experience");
            }
            if (DataMeterState.isDataMeterActive(this)) {
                DataMeterState.refreshState(this);
            }
            if (response != null) {
                if (response.has("statusCode")) {
                    String msg = "saw ssf error code: " + response.optString("statusCode");
                } else {
                    String msg = "saw ssf error code: " + response.optString("errorCode");
                }
            } else {
                String msg = "unknown response:" + response;
            }
            return false;
        } else {
            getSettings(this).putBoolean("registrationSuccess", false, true);
            getSettings(this).putInt("retryCounter", maxTryCount, true);
            getSettings(this).putString("counterFullVersion", ConnectivityUtils.getAppVersion(this, this.getClass()), true);
            if (DataMeterState.isDataMeterActive(this)) {
                DataMeterState.refreshState(this);
            }
            return false;
        }
    }

    /**
     * Builds the request through the Callable, executes it, parses the body as JSON, stores any
     * retryAfter value and passes the reply to handleResponse. Any exception in building, sending
     * or parsing, including an IllegalStateException from populateRequest, becomes
     * handleResponse(null, -1, ...). There, -1 gives status -1 and event 0, so the attempt counts
     * as a failure without dropping the experience. A response that was obtained is closed in
     * every case.
     */
    public final JSONObject executeRequest(Boolean needUh,
                                           final int reasonCode, final Callable imitator,
                                           final String experience, final String waptIdentifier, final String mvmUserId) {
        RegistrationClient.RegistrationResponse ssfResponse = null;
        try {
            ssfResponse = RegistrationClient.execute(MMGRegistrationService.this, (HttpPost) imitator.call());
            if ((EVENT_DM_NOT_ENABLED == extractCode("eventCode", reasonCode) || EVENT_DO_NO_NEEDS_DATA == extractCode("eventCode", reasonCode)
                    || EXPERIENCE_CHANGED == extractCode("eventCode", reasonCode))
                    && 500000 != extractCode("triggerCode", reasonCode)) {
                extractCode("triggerCode", reasonCode);
            }
            String body = EntityUtils.toString(ssfResponse.getHttpResponse(needUh.booleanValue(), true).getEntity());
            JSONObject response = new JSONObject(body);

            saveRetryAfter(response);

            handleResponse(response, reasonCode, experience, waptIdentifier, mvmUserId);
            return response;
        } catch (Exception t) {
            handleResponse(null, -1, null, null, null);
            return null;
        } finally {
            if (ssfResponse != null) {
                ssfResponse.close();
            }
        }
    }
}
