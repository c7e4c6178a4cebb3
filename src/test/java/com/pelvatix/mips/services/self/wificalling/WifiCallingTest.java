package com.pelvatix.mips.services.self.wificalling;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.self.wificalling.activity.SELFWifiCallingEnableRequestActivity;
import com.pelvatix.mips.services.self.wificalling.activity.SELFWifiCallingVolteEnableRequestActivity;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingDTOInfo;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;
import com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver;
import com.pelvatix.mips.services.self.wificalling.service.SELFHDCallingPhoneSignalListener;
import com.pelvatix.mips.services.self.wificalling.service.SELFWiFiCallingReportService;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingIsWifiConnectedCheckService;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingNotificationService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.ReportServer;
import stubs.StubTls;
import unnamed.PrefStore;
import unnamed.UploadRecordStore;
import unnamed.ViewIds;
import unnamed.WifiCallingSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi Calling / HD Voice prompts, the user's answers and their upload to the report server. */
@RunWith(RobolectricTestRunner.class)
public class WifiCallingTest {
    Application app;
    ReportServer server;
    SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        // JobIntentService keeps each service's job queue (and so an earlier test's JobScheduler) in a static map.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        server = new ReportServer();
        // The phone's CA store holds the report server's certificate.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        StubTls.trustOnDevice();
        SELFWiFiCallingReportService.reportUrl = server.url("upload/vowifi");
        WifiCallingSettings.reachabilityUrl = server.url("");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @After
    public void tearDown() {
        Start.stopWork();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.close();
    }

    void carrierOffers(boolean wifiCalling, boolean volte) {
        PersistableBundle config = new PersistableBundle();
        config.putBoolean(CarrierConfigManager.KEY_CARRIER_WFC_IMS_AVAILABLE_BOOL, wifiCalling);
        config.putBoolean(CarrierConfigManager.KEY_CARRIER_VOLTE_AVAILABLE_BOOL, volte);
        shadowOf(app.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SubscriptionManager.getDefaultSubscriptionId(), config);
    }

    void onWifi() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** The system delivers the app's own explicit broadcasts (sent since the last call) to its receivers. */
    void deliverSentBroadcasts(int from) throws Exception {
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        for (Intent intent : sent.subList(from, sent.size())) {
            if (intent.getComponent() != null) {
                Start.deliver(app, intent);
            }
        }
    }

    boolean jobPending(int jobId) {
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    Notification prompt() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8001);
    }

    List<String> reasons(String uploadedJson) throws Exception {
        JSONArray array = new JSONArray(uploadedJson);
        List<String> reasons = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            reasons.add(array.getJSONObject(i).getString("reason"));
        }
        return reasons;
    }

    void runReportService() {
        Robolectric.buildService(SELFWiFiCallingReportService.class).create().get().onHandleWork(new Intent());
    }

    WiFiCallingNotificationDTO record(String reason) {
        return new WiFiCallingNotificationDTO("make", "model", "fw", 1L, reason, "imei", "mdn", "1.0", false);
    }

    @Test
    public void droppedCallOnWifiPromptsWifiCallingAndTheAnswersAreUploaded() throws Exception {
        carrierOffers(true, false);
        onWifi();
        int sent = shadowOf(app).getBroadcastIntents().size();
        Start.deliver(app, new Intent("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY")
                .putExtra("state", "IDLE").putExtra("reason", "SIP 408 Request Timeout"));
        assertEquals("CALL_DROP", PrefStore.getString(app, "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE"));
        assertTrue(jobPending(WifiCallingSettings.WIFI_CHECK_JOB_ID));

        // The job scheduler runs the Wi-Fi check: Wi-Fi is up and the internet answers.
        Robolectric.buildService(SELFWifiCallingIsWifiConnectedCheckService.class).create().get().onHandleWork(new Intent());
        deliverSentBroadcasts(sent);
        Notification notification = prompt();
        assertNotNull(notification);
        assertEquals("Learn More", notification.actions[0].title.toString());
        assertTrue(WifiCallingSettings.isAlarmSet(app, WifiCallingSettings.ALARM_ID));

        // "Learn More" opens the prompt screen and takes the notification down.
        new SELFWifiCallingNotificationService().onReceive(app, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertNull(prompt());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(SELFWifiCallingEnableRequestActivity.class.getName(), screen.getComponent().getClassName());
        SELFWifiCallingEnableRequestActivity activity =
                Robolectric.buildActivity(SELFWifiCallingEnableRequestActivity.class, screen).setup().get();
        activity.findViewById(ViewIds.btn_activate).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.phone.CallFeaturesSetting", settings.getComponent().getClassName());

        // The click asked for an upload at once; the job scheduler runs it.
        assertTrue(jobPending(WifiCallingSettings.REPORT_JOB_ID));
        runReportService();
        assertEquals(1, server.uploads.size());
        assertEquals(List.of("notificationShown", "notificationClicked", "activateClick"), reasons(server.uploads.get(0)));
        assertTrue(UploadRecordStore.getInstance().getRecords(app).isEmpty());
        assertTrue(PrefStore.getLong(app, "PREF_KEY_LAST_UPLOAD_TIME") > 0);
    }

    @Test
    public void learnMoreOpensThePromptScreenStraightFromTheNotification() throws Exception {
        // From Android 12 a notification may open a screen only itself, not through a receiver.
        SELFWifiCallingNotificationService.showWifiCallingNotification(app, "CALL_DROP");
        PendingIntent learnMore = prompt().actions[0].actionIntent;
        assertTrue(shadowOf(learnMore).isActivityIntent());
        learnMore.send();
        Robolectric.buildActivity(SELFWifiCallingEnableRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertNull(prompt());

        SELFWifiCallingNotificationService.showVolteNotification(app, "VOLTE_NOTIFICATION");
        learnMore = prompt().actions[0].actionIntent;
        assertTrue(shadowOf(learnMore).isActivityIntent());
        learnMore.send();
        Robolectric.buildActivity(SELFWifiCallingVolteEnableRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertNull(prompt());
        List<WiFiCallingDTOInfo> records = UploadRecordStore.getInstance().getRecords(app);
        assertEquals(List.of("notificationClicked", "volteNotificationClicked"), List.of(
                records.get(0).getWiFiCallingNotificationDTO().getReason(), records.get(1).getWiFiCallingNotificationDTO().getReason()));
    }

    @Test
    public void reportGoesInBatchesOfEightAndRecordsStayUntilTheServerTakesThem() throws Exception {
        for (int i = 0; i < 10; i++) {
            UploadRecordStore.getInstance().saveRecord(app, record("r" + i));
        }
        server.status = 500;
        runReportService();
        assertEquals(2, server.uploads.size());
        assertEquals(8, reasons(server.uploads.get(0)).size());
        assertEquals(List.of("r8", "r9"), reasons(server.uploads.get(1)));
        assertEquals(10, UploadRecordStore.getInstance().getRecords(app).size());
        assertEquals(0L, PrefStore.getLong(app, "PREF_KEY_LAST_UPLOAD_TIME"));

        server.status = 200;
        runReportService();
        assertEquals(4, server.uploads.size());
        assertFalse(UploadRecordStore.getInstance().hasPendingRecords(app));
    }

    @Test
    public void powerConnectedSetsTheAlarmAndUploadsAtMostOnceADay() throws Exception {
        carrierOffers(true, false);
        UploadRecordStore.getInstance().saveRecord(app, record("dismissClicked"));

        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(WifiCallingSettings.isAlarmSet(app, WifiCallingSettings.ALARM_ID));
        assertFalse(jobPending(WifiCallingSettings.REPORT_JOB_ID));

        PrefStore.putLong(app, "PREF_KEY_LAST_UPLOAD_TIME", System.currentTimeMillis() - 1000);
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertFalse(jobPending(WifiCallingSettings.REPORT_JOB_ID));

        PrefStore.putLong(app, "PREF_KEY_LAST_UPLOAD_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L);
        Start.deliver(app, new Intent("com.pelvatix.action.ACTION_POWER_CONNECTED"));
        assertTrue(jobPending(WifiCallingSettings.REPORT_JOB_ID));

        // The carrier offers neither: the alarm goes.
        carrierOffers(false, false);
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(WifiCallingSettings.isAlarmSet(app, WifiCallingSettings.ALARM_ID));
    }

    @Test
    public void turningWifiCallingOnAfterThePromptIsRecordedOnce() throws Exception {
        carrierOffers(true, false);
        ComponentName receiver = new ComponentName(app, SELFWiFiCallingSettingChangeReceiver.class);
        Intent vowifiOn = new Intent("com.pelvatix.provider.ACTION_SETTING_CHANGED")
                .putExtra("setting", "vowifi_on_off").putExtra("new_value", "1");

        // No prompt shown yet: nothing to report, the receiver turns itself off.
        Start.deliver(app, vowifiOn);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertTrue(UploadRecordStore.getInstance().getRecords(app).isEmpty());

        // A prompt turns it back on; the switch is then recorded and the receiver turns off again.
        WifiCallingSettings.showWifiCallingNotification(app, "CALL_DROP", "RTP Timeout");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        Start.deliver(app, vowifiOn);
        List<WiFiCallingDTOInfo> records = UploadRecordStore.getInstance().getRecords(app);
        assertEquals("activated", records.get(records.size() - 1).getWiFiCallingNotificationDTO().getReason());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertFalse(WifiCallingSettings.isAlarmSet(app, WifiCallingSettings.ALARM_ID));
    }

    @Test
    public void noSignalIsCheckedAgainBeforeTheWifiCheck() throws Exception {
        carrierOffers(true, false);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        Intent alarm = new Intent("com.pelvatix.mips.services.self.wificalling.nosignal.alarm");
        alarm.setClassName(app, "com.pelvatix.mips.services.self.wificalling.receiver.SELFWifiCallingNoSignalAlarmReceiver");

        Start.deliver(app, alarm);
        assertTrue(PrefStore.getBoolean(app, "PREF_KEY_RECHECK_CONNECTIVITY"));
        assertTrue(WifiCallingSettings.isAlarmSet(app, WifiCallingSettings.ALARM_ID));
        assertFalse(jobPending(WifiCallingSettings.WIFI_CHECK_JOB_ID));

        Start.deliver(app, alarm);
        assertEquals("NO_SIGNAL", PrefStore.getString(app, "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE"));
        assertTrue(jobPending(WifiCallingSettings.WIFI_CHECK_JOB_ID));

        // Wi-Fi is off: no prompt.
        Robolectric.buildService(SELFWifiCallingIsWifiConnectedCheckService.class).create().get().onHandleWork(new Intent());
        assertNull(prompt());
    }

    @Test
    public void pendingWifiPromptIsCheckedAgainWhileWifiIsOff() throws Exception {
        carrierOffers(true, false);
        PrefStore.putString(app, "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "CALL_DROP");
        PrefStore.putString(app, "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "Network disconnected");
        PrefStore.putBoolean(app, "PREF_KEY_VOWIFI_ALERT_DETECTED", true);
        Robolectric.buildService(SELFWifiCallingIsWifiConnectedCheckService.class).create().get().onHandleWork(new Intent());
        assertNull(prompt());

        // The next alarm checks for Wi-Fi again.
        Intent alarm = new Intent("com.pelvatix.mips.services.self.wificalling.nosignal.alarm");
        alarm.setClassName(app, "com.pelvatix.mips.services.self.wificalling.receiver.SELFWifiCallingNoSignalAlarmReceiver");
        Start.deliver(app, alarm);
        assertTrue(jobPending(WifiCallingSettings.WIFI_CHECK_JOB_ID));
    }

    @Test
    public void doNotShowAgainStopsThePromptsAndTheCallDropChecks() throws Exception {
        carrierOffers(true, false);
        WifiCallingSettings.scheduleAlarm(app);
        SELFWifiCallingEnableRequestActivity activity =
                Robolectric.buildActivity(SELFWifiCallingEnableRequestActivity.class).setup().get();
        ((android.widget.CheckBox) activity.findViewById(ViewIds.checkbox_disable)).setChecked(true);
        assertTrue(WifiCallingSettings.isSuppressed(app));
        assertFalse(WifiCallingSettings.isAlarmSet(app, WifiCallingSettings.ALARM_ID));
        assertEquals("doNotShowAgain", UploadRecordStore.getInstance().getRecords(app).get(0).getWiFiCallingNotificationDTO().getReason());

        Start.deliver(app, new Intent("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY")
                .putExtra("state", "IDLE").putExtra("reason", "Network disconnected"));
        assertFalse(jobPending(WifiCallingSettings.WIFI_CHECK_JOB_ID));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void droppedCallWithHdVoiceOffAndGoodLteSignalPromptsHdVoice() throws Exception {
        carrierOffers(true, true);
        CellSignalStrengthLte lte = ReflectionHelpers.callConstructor(CellSignalStrengthLte.class,
                ReflectionHelpers.ClassParameter.from(int.class, -60), ReflectionHelpers.ClassParameter.from(int.class, -100),
                ReflectionHelpers.ClassParameter.from(int.class, -10), ReflectionHelpers.ClassParameter.from(int.class, 10),
                ReflectionHelpers.ClassParameter.from(int.class, 5), ReflectionHelpers.ClassParameter.from(int.class, 1));
        SignalStrength signal = ReflectionHelpers.callConstructor(SignalStrength.class,
                        ReflectionHelpers.ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
                        ReflectionHelpers.ClassParameter.from(CellSignalStrengthGsm.class, new CellSignalStrengthGsm()),
                        ReflectionHelpers.ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
                        ReflectionHelpers.ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
                        ReflectionHelpers.ClassParameter.from(CellSignalStrengthLte.class, lte),
                        ReflectionHelpers.ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
        int sent = shadowOf(app).getBroadcastIntents().size();
        Start.deliver(app, new Intent("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY")
                .putExtra("state", "IDLE").putExtra("reason", "Call Barred due to SSAC"));
        assertTrue(jobPending(WifiCallingSettings.HD_SIGNAL_JOB_ID));

        // The job's listener thread takes one signal reading: -100 dBm is good enough for HD Voice.
        Robolectric.buildService(SELFHDCallingPhoneSignalListener.class).create().get().onHandleWork(new Intent());
        PhoneStateListener listener = null;
        for (int i = 0; i < 500 && listener == null; i++) {
            Thread.sleep(10);
            listener = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
        }
        // The modem's reading comes through the listener's binder callback, which runs it on the listener's thread.
        ReflectionHelpers.callInstanceMethod(listener.callback, "onSignalStrengthsChanged",
                ReflectionHelpers.ClassParameter.from(SignalStrength.class, signal));
        for (int i = 0; i < 500 && SELFHDCallingPhoneSignalListener.getSignalListener() != null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        deliverSentBroadcasts(sent);
        Notification notification = prompt();
        assertEquals("Looking for an improved call experience?", notification.extras.getString(Notification.EXTRA_TITLE));

        new SELFWifiCallingNotificationService().onReceive(app, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(SELFWifiCallingVolteEnableRequestActivity.class.getName(), screen.getComponent().getClassName());
        SELFWifiCallingVolteEnableRequestActivity activity =
                Robolectric.buildActivity(SELFWifiCallingVolteEnableRequestActivity.class, screen).setup().get();
        activity.findViewById(ViewIds.btn_dismiss).performClick();
        assertTrue(activity.isFinishing());
        List<WiFiCallingDTOInfo> records = UploadRecordStore.getInstance().getRecords(app);
        assertEquals(List.of("volteNotificationShown", "volteNotificationClicked", "volteDismissClicked"), List.of(
                records.get(0).getWiFiCallingNotificationDTO().getReason(), records.get(1).getWiFiCallingNotificationDTO().getReason(),
                records.get(2).getWiFiCallingNotificationDTO().getReason()));
        assertEquals("CALL_DROP", new org.json.JSONObject(new com.google.gson.Gson().toJson(records.get(2).getWiFiCallingNotificationDTO()))
                .getJSONObject("volteNotification").getString("notificationReason"));
    }
}
