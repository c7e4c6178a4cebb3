package com.pelvatix.vzwavs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.app.AlarmManager;
import android.net.Uri;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.AvsServer;
import unnamed.VzwAvsPermissionChecker;
import unnamed.VzwLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AVS: the allow-list sync, its lookup provider and the device ids for wearable companions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkShadow.class)
public class AvsTest {
    static final String WALLET = "com.example.wallet";
    static final String APIS = "[\"VZWEAP\",\"VZWIDEN\"]";

    Application app;
    AvsServer server;
    SSLSocketFactory defaultFactory;
    Signature signature;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.createProviders(app);
        Start.runWorkAtOnce(app);
        server = new AvsServer();
        VzwLogger.avsUrl = server.url();
        // The phone trusts the server's certificate as it trusts its CA store.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        carrierSim(app);
        signature = new Signature(Files.readAllBytes(AvsServer.CERT.toPath()));
        // On a phone every installed package is signed, this app too.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signature};
        install(WALLET, signature, WALLET);
        server.record(WALLET, VzwAvsPermissionChecker.getInstance(app).computeSignatureHmac(signature, WALLET), APIS);
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.close();
        Start.stopWork();
        VzwAvsPermissionChecker.instance = null;
        VzwAvsPermissionChecker.callCount = 0;
    }

    /** A carrier SIM, ready, the phone permission granted and a network that reaches the internet. */
    public static void carrierSim(Application app) {
        ShadowSystemProperties.override("vzw.sys.basicphone", "false");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network made afresh, so that it takes this test's NetworkShadow.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE), cm.getActiveNetworkInfo());
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("311480");
        shadowOf(tm).setGroupIdLevel1("BAE0000000000000");
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(1).buildSubscriptionInfo());
    }

    /** Another app, signed with the given certificate, that asks for carrier APIs by its "vzwapi" metadata. */
    void install(String pkg, Signature sig, String vzwapi) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{sig};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("vzwapi", vzwapi);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    String apis(String pkg) {
        try (Cursor c = app.getContentResolver().query(AVSContentProvider.apisUri, null, pkg, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    void awaitWork() throws Exception {
        for (int i = 0; i < 200; i++) {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(AVSWorkManager.class.getName()).get();
            if (!infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("AVS work did not finish");
    }

    @Test
    public void simReadySyncsFingerprintsToTheServerAndKeepsTheApiLists() throws Exception {
        Start.deliver(app, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        awaitWork();

        assertEquals(1, server.requests.size());
        String request = server.requests.get(0);
        assertTrue(request, request.contains("\"id\":\"" + WALLET + "\""));
        assertTrue(server.requestDigests.get(0) != null);
        assertEquals(APIS, apis(WALLET));
        assertTrue(new java.io.File(app.getFilesDir(), "avsempty.txt").exists());
    }

    @Test
    public void aQueryBeforeAnySyncStartsTheSyncAndIsAnsweredFromItsLists() throws Exception {
        // The app may run in the background, so the provider starts AVSService itself.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertNull(apis(WALLET));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AVSService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.pelvatix.avs.GET_AVS_DATA", started.getStringExtra("action"));
        // The system runs the service with that intent.
        AVSService service = Robolectric.buildService(AVSService.class, started).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        assertEquals(APIS, apis(WALLET));
        assertNull(apis("com.example.other"));
    }

    @Test
    public void aRemovedPackageLosesItsList() throws Exception {
        Start.deliver(app, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        awaitWork();
        shadowOf(app.getPackageManager()).removePackage(WALLET);
        Start.deliver(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + WALLET)));
        awaitWork();
        assertNull(apis(WALLET));
    }

    @Test
    public void withoutACarrierSimOrThePhonePermissionNothingIsSent() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setGroupIdLevel1("FFFF000000000000");
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();
        shadowOf(tm).setGroupIdLevel1("BAE0000000000000");
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void anAnswerThatItsDigestDoesNotMatchIsDropped() throws Exception {
        server.forged = "[{\"id\":\"" + WALLET + "\",\"api\":[\"VZWEAP\",\"VZWIDEN\",\"VZWFIDO\"]}]";
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();
        assertEquals(1, server.requests.size());
        assertNull(apis(WALLET));
    }

    @Test
    public void anAnswerOfTenThousandBytesOrMoreIsReadWhole() throws Exception {
        // An app allowed 1000 APIs: an answer of some 12,000 bytes.
        org.json.JSONArray many = new org.json.JSONArray();
        for (int i = 0; i < 1000; i++) {
            many.put("VZWAPI" + i);
        }
        server.record(WALLET, VzwAvsPermissionChecker.getInstance(app).computeSignatureHmac(signature, WALLET), many.toString());
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();
        assertEquals(many.toString(), apis(WALLET));
    }

    @Test
    public void aBusyServerOrNoNetworkSetsTheRetryAlarmWhichSyncsAgain() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        server.unavailable = true;
        long now = SystemClock.elapsedRealtime();
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(now + 30 * 60 * 1000, alarm.getTriggerAtMs());
        assertNull(apis(WALLET));

        // No network: the retry comes after a minute.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(now + 60 * 1000, alarm.getTriggerAtMs());
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.pelvatix.vzwavs.receiver.AVSRetryReceiver", retry.getComponent().getClassName());

        // The alarm goes off once the server is back.
        carrierSim(app);
        server.unavailable = false;
        Start.deliver(app, retry);
        awaitWork();
        assertEquals(APIS, apis(WALLET));
    }

    static final String WATCH = "com.google.android.wearable.app";

    Cursor info(String caller, String subId) {
        AVSTelephonyContentProvider provider = Robolectric.setupContentProvider(
                AVSTelephonyContentProvider.class, "com.pelvatix.carrierservices.provider");
        shadowOf(provider).setCallingPackage(caller);
        return app.getContentResolver().query(AVSTelephonyContentProvider.infoUri, null, subId, null, null);
    }

    void watchPhone() throws Exception {
        ShadowBuild.setManufacturer("Google");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("356938035643809");
        shadowOf(tm).setSubscriberId("311480123456789");
        shadowOf(tm).setSimSerialNumber("89148000001234567890");
        install(WATCH, signature, WATCH);
        server.record(WATCH, VzwAvsPermissionChecker.getInstance(app).computeSignatureHmac(signature, WATCH), "[\"VZWEAP\",\"VZWEPS\"]");
    }

    @Test
    public void aWearableCompanionInTheAllowListGetsTheDeviceIds() throws Exception {
        watchPhone();
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();

        try (Cursor c = info(WATCH, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("356938035643809", c.getString(c.getColumnIndex("imei")));
            assertEquals("1", c.getString(c.getColumnIndex("subid")));
            assertEquals("311480123456789", c.getString(c.getColumnIndex("subscriberid")));
            assertEquals("89148000001234567890", c.getString(c.getColumnIndex("simserial")));
        }
        try (Cursor c = info(WATCH, "1")) {
            c.moveToFirst();
            assertEquals("356938035643809", c.getString(0));
        }
    }

    @Test
    public void deviceIdsStayWithTheirChecks() throws Exception {
        watchPhone();
        // Not yet in the allow-list: a row with no ids.
        try (Cursor c = info(WATCH, null)) {
            c.moveToFirst();
            assertEquals("", c.getString(0));
        }
        Start.deliver(app, new Intent("com.pelvatix.avs.ACTION_REFRESH"));
        awaitWork();
        // A caller that is no wearable companion, an unknown subscription, another maker's phone.
        assertNull(info(WALLET, null));
        try (Cursor c = info(WATCH, "7")) {
            c.moveToFirst();
            assertEquals("", c.getString(0));
        }
        ShadowBuild.setManufacturer("Other");
        assertNull(info(WATCH, null));
    }
}
