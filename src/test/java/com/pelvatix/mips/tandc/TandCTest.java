package com.pelvatix.mips.tandc;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;
import com.pelvatix.mips.tandc.services.MVSTandCSetupWizardService;
import com.pelvatix.mips.tandc.utils.MVSSUWSettingsInterconnectService;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.JsonHttpsServer;
import stubs.StubTls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The setup wizard's T&C content, choices, re-sync, retries and provider. */
@RunWith(RobolectricTestRunner.class)
public class TandCTest {
    static final String OK = "{\"svcHdr\":{\"errInfo\":{\"errCd\":\"00000\"}},\"svcBdy\":{\"svcResp\":%s}}";
    static final String WIZARD = "com.example.setupwizard";

    Application app;
    JsonHttpsServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new JsonHttpsServer();
        StubTls.trustOnDevice();
        // the code's own environment setting: a lower environment, pointed at the stand-in
        SetupWizardTandCConstants.setEnvUrls("DEV");
        SetupWizardTandCConstants.TERMS_AND_CONDITIONS_URL = server.url() + "SSFGateway/mvs/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a carrier SIM in a single-SIM phone; the app runs unrestricted by battery optimisation
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("311480");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        prefs = app.getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // the login engine is switched off (as its component-state management does), so no silent
        // SSO token is asked for and the requests go without one
        loginEngine(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        // it is off because the phone has the standalone login client: the component-state management
        // that runs on boot or update (DisableReceiver) then keeps it off too
        PackageInfo sso = new PackageInfo();
        sso.packageName = "com.zaltavo.verizon.ssoengine";
        sso.applicationInfo = new ApplicationInfo();
        sso.applicationInfo.packageName = sso.packageName;
        sso.applicationInfo.enabled = true;
        android.content.pm.ProviderInfo provider = new android.content.pm.ProviderInfo();
        provider.authority = "com.pelvatix.loginclient";
        provider.packageName = sso.packageName;
        provider.name = sso.packageName + ".LoginClientProvider";
        provider.applicationInfo = sso.applicationInfo;
        sso.providers = new android.content.pm.ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(sso);
    }

    void loginEngine(int state) {
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app,
                "com.pelvatix.loginenginesvc.LoginEngineService"), state, PackageManager.DONT_KILL_APP);
    }

    @After
    public void tearDown() {
        server.close();
        ShadowPausedAsyncTask.reset();
        SetupWizardTandCConstants.setEnvUrls("PROD");
    }

    /** The system setup-wizard app, holding FILE_ACCESS. */
    void installSetupWizard() {
        PackageInfo info = new PackageInfo();
        info.packageName = WIZARD;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WIZARD;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.requestedPermissions = new String[]{SetupWizardTandCConstants.FILE_ACCESS_PERMISSION};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the T&C services that were started, as the system would, and lets their requests answer. */
    void runStartedServices() throws Exception {
        Intent started;
        while ((started = nextTandCService()) != null) {
            Class<? extends IntentService> cls = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
            IntentService service = Robolectric.buildService(cls, started).create().get();
            cls.getMethod("onHandleIntent", Intent.class).invoke(service, started);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next started service of this part; the other parts' services are left. */
    Intent nextTandCService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().startsWith("com.pelvatix.mips.tandc.")) {
                return started;
            }
        }
        return null;
    }

    File cachedContent() {
        return new File(app.getCacheDir(), SetupWizardTandCConstants.TANDCFILENAME);
    }

    Intent lastSettingsBroadcast() {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (SetupWizardTandCConstants.INTENT_ACTION_BROADCAST_SEND_SETTINGS.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    boolean retryEnabled() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app,
                com.pelvatix.mips.tandc.receiver.MVSSUWRetryReceiver.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    @Test
    public void activationScreenFetchesContentAndEligibility() throws Exception {
        String content = new String(Files.readAllBytes(new File("src/main/res/raw/default_response.json").toPath()), StandardCharsets.UTF_8)
                .replace("Location info.", "Location info from the server");
        server.answer("getTandCContent", String.format(OK, content))
                .answer("validate", String.format(OK, "{\"isAccountEligible\":true,\"isKidsPlan\":false}"));

        Start.deliver(app, new Intent(SetupWizardTandCConstants.INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS)
                .putExtra("checkMVAEligibility", true));
        runStartedServices();

        assertTrue(new String(Files.readAllBytes(cachedContent().toPath())).contains("Location info from the server"));
        assertEquals(0, TandCNetworkUtils.getAccountEligibleForMVAValue(app));
        JSONObject request = new JSONObject(server.bodies("getTandCContent").get(0));
        assertEquals("getTandCContent", request.getJSONObject("svcHdr").getJSONObject("svcInfo").getString("subSvcNm"));
        assertEquals("SUW", request.getJSONObject("svcHdr").getString("clientId"));
    }

    @Test
    public void kidsPlanIsNotEligibleAndServerErrorsAreRetriedThreeTimes() throws Exception {
        server.answer("validate", String.format(OK, "{\"isAccountEligible\":true,\"isKidsPlan\":true}"));
        Start.deliver(app, new Intent(SetupWizardTandCConstants.INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS)
                .putExtra("checkMVAEligibility", true));
        runStartedServices();

        assertEquals(1, TandCNetworkUtils.getAccountEligibleForMVAValue(app));
        // getTandCContent has no answer (404): the first try and 3 retries; nothing cached
        assertEquals(4, server.bodies("getTandCContent").size());
        assertFalse(cachedContent().exists());
    }

    @Test
    public void offlineRequestIsLeftToTheRetryJob() throws Exception {
        // battery-optimised: the work goes through the job-intent service; no network is up
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent request = new Intent(SetupWizardTandCConstants.INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS)
                .putExtra("checkMVAEligibility", true);
        Start.deliver(app, request);
        assertNull(nextTandCService());
        com.pelvatix.mips.tandc.services.MVSTandCSetupWizardJobIntentService work =
                Robolectric.buildService(com.pelvatix.mips.tandc.services.MVSTandCSetupWizardJobIntentService.class).create().get();
        work.onHandleWork(request);

        android.app.job.JobInfo job = app.getSystemService(android.app.job.JobScheduler.class).getPendingJob(SetupWizardTandCConstants.SUW_JOB_ID);
        assertEquals(com.pelvatix.mips.tandc.services.MVSSUWJobService.class.getName(), job.getService().getClassName());
        assertEquals(SetupWizardTandCConstants.INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS, job.getExtras().getString("action"));
        // only string and number extras are carried into the job
        assertFalse(job.getExtras().containsKey("checkMVAEligibility"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFailedSsoTokenStopsTheRequest() throws Exception {
        // the login engine is there but gives no token
        loginEngine(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        server.answer("getTandCContent", String.format(OK, "{}"));
        Start.deliver(app, new Intent(SetupWizardTandCConstants.INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS));
        runStartedServices();
        assertTrue(server.requests.isEmpty());
        assertFalse(cachedContent().exists());
    }

    @Test
    public void setupCompleteSavesBroadcastsAndUploadsTheChoices() throws Exception {
        server.answer("updateSettings", String.format(OK, "{}"));
        Start.deliver(app, new Intent(SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE)
                .putExtra("mvslocation", "enabled").putExtra("mvsappinfo", "disabled").putExtra("other", "enabled"));
        assertTrue(retryEnabled());
        runStartedServices();

        assertEquals("enabled", prefs.getString("mvslocation", null));
        assertEquals("disabled", prefs.getString("mvsappinfo", null));
        Intent broadcast = lastSettingsBroadcast();
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertEquals("disabled", broadcast.getStringExtra("mvsappinfo"));
        assertNull(broadcast.getStringExtra("other"));
        JSONObject flags = new JSONObject(server.bodies("updateSettings").get(0))
                .getJSONObject("svcBdy").getJSONObject("svcReq").getJSONObject("mvsFlags");
        assertEquals("enabled", flags.getString("mvslocation"));
        assertEquals("yes", flags.getString("isUserUpdated"));
        assertTrue(TandCNetworkUtils.isUploaded(app));
        assertFalse(retryEnabled());

        // uploaded once: a second setup-complete from the wizard is saved again but not re-sent
        Start.deliver(app, new Intent(SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE));
        assertFalse(TandCNetworkUtils.isUploaded(app));
    }

    @Test
    public void setupCompleteFromTheWizardNeedsTheWizardToBeSupported() throws Exception {
        server.answer("updateSettings", String.format(OK, "{}"));
        Intent fromWizard = new Intent(SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE)
                .putExtra("mvslocation", "enabled").putExtra("setupSourceType", "suw");
        Start.deliver(app, fromWizard);
        runStartedServices();
        assertNull(prefs.getString("mvslocation", null));
        assertTrue(server.requests.isEmpty());

        installSetupWizard();
        Start.deliver(app, fromWizard);
        runStartedServices();
        assertEquals("enabled", prefs.getString("mvslocation", null));
        assertTrue(TandCNetworkUtils.isUploaded(app));
    }

    @Test
    public void settingsAppTriggersResyncFromTheServer() throws Exception {
        installSetupWizard();
        server.answer("getSettings", String.format(OK, "{\"mvsFlags\":{\"mvslocation\":\"disabled\",\"mvsappinfo\":\"enabled\"}}"));
        // the Settings app, signed with a certificate the service accepts, binds and calls it
        int settingsUid = 10077;
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.example.settings";
        settings.signatures = new Signature[]{new Signature(bytesHashingTo(610431308))};
        shadowOf(app.getPackageManager()).installPackage(settings);
        shadowOf(app.getPackageManager()).setNameForUid(settingsUid, settings.packageName);
        ShadowBinder.setCallingUid(settingsUid);
        IBinder binder = Robolectric.buildService(MVSSUWSettingsInterconnectService.class).create().get().onBind(new Intent());
        IMVSSUWSettingsInterface.Stub.asInterface(binder).triggerSettingsStatusUpdate("{}");
        assertEquals("false", TandCNetworkUtils.isAlreadySynced(app));
        runStartedServices();

        assertEquals("disabled", prefs.getString("mvslocation", null));
        assertEquals("enabled", lastSettingsBroadcast().getStringExtra("mvsappinfo"));
        assertEquals("true", TandCNetworkUtils.isAlreadySynced(app));
    }

    @Test
    public void resyncIsRefusedToOtherCallersAndSkippedWithoutTheWizard() throws Exception {
        int otherUid = 10078;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).setNameForUid(otherUid, other.packageName);
        ShadowBinder.setCallingUid(otherUid);
        IBinder binder = Robolectric.buildService(MVSSUWSettingsInterconnectService.class).create().get().onBind(new Intent());
        IMVSSUWSettingsInterface.Stub.asInterface(binder).triggerSettingsStatusUpdate("{}");
        assertNull(nextTandCService());

        // GET_SUW_SETTINGS straight from a broadcast, with no setup wizard on the device
        Start.deliver(app, new Intent(SetupWizardTandCConstants.INTENT_ACTION_GET_SETTINGS));
        runStartedServices();
        assertTrue(server.requests.isEmpty());
        assertEquals("enabled", prefs.getString("mvslocation", null));
        assertTrue(TandCNetworkUtils.isUploaded(app));
    }

    @Test
    public void retryReceiverUploadsSavedChoicesOnPowerConnected() throws Exception {
        server.answer("updateSettings", String.format(OK, "{}"));
        prefs.edit().putString("mvslocation", "enabled").putString("mvsappinfo", "enabled").commit();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        TandCNetworkUtils.setRetryComponent(app, true);

        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        runStartedServices();
        assertEquals(1, server.bodies("updateSettings").size());
        assertTrue(TandCNetworkUtils.isUploaded(app));
        assertFalse(retryEnabled());

        // tried within the day: not again
        TandCNetworkUtils.setRetryComponent(app, true);
        TandCNetworkUtils.setUploaded(app, false);
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(nextTandCService());
    }

    @Test
    public void undefinedChoicesAreSentDisabledAfterAnUpdate() throws Exception {
        server.answer("updateSettings", String.format(OK, "{}"));
        installSetupWizard();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        TandCNetworkUtils.setIsAlreadySynced(app, true);

        Start.deliver(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        runStartedServices();
        assertEquals("disabled", prefs.getString("mvslocation", null));
        assertEquals("disabled", prefs.getString("mvsappinfo", null));
        assertEquals("no", new JSONObject(server.bodies("updateSettings").get(0))
                .getJSONObject("svcBdy").getJSONObject("svcReq").getJSONObject("mvsFlags").getString("isUserUpdated"));
    }

    @Test
    public void providerAnswersEligibilityAndContent() throws Exception {
        Start.createProviders(app);
        Uri base = Uri.parse("content://com.pelvatix.mips.tandc.provider.SetupWizardContentProvider");
        try (Cursor c = app.getContentResolver().query(base, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndex("MVAValuePropEligibility")));
        }
        TandCNetworkUtils.setAccountEligibleForMVAValue(app, 0);
        try (Cursor c = app.getContentResolver().query(base, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }

        // no cached content yet: the default is served, with its two toggles
        ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(Uri.withAppendedPath(base, "mvsTandCFile.json"), "r");
        String json = new String(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), StandardCharsets.UTF_8);
        List<String> toggles = TandCNetworkUtils.getElementsListFromResponse(json);
        assertEquals(List.of("mvslocation", "mvsappinfo"), toggles);
        try {
            app.getContentResolver().openFileDescriptor(Uri.withAppendedPath(base, "..%2Fshared_prefs%2Fx.xml"), "r");
            throw new AssertionError("a file outside the cache was served");
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    /** Bytes whose Arrays.hashCode (Signature.hashCode) is the given value. */
    static byte[] bytesHashingTo(int target) {
        int n = 7;
        int pow = 1;
        for (int i = 0; i < n; i++) {
            pow *= 31;
        }
        long x = target - pow; // int arithmetic wraps like the hash does
        x = (int) x;
        byte[] out = new byte[n];
        for (int i = n - 1; i >= 0; i--) {
            long d = Math.floorMod(x, 31);
            if (d > 15) {
                d -= 31;
            }
            out[i] = (byte) d;
            x = (x - d) / 31;
        }
        return out;
    }
}
