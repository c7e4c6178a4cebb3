package com.dorrotro.android.fidoagentapisvc;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.dorrotro.android.client.appsdk.AppSDKFactory;
import com.dorrotro.android.client.appsdk.commlib.IntentHelperActivity;
import com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.ConfirmationActivity;
import com.dorrotro.android.client.utils.WorkerActivity;
import com.pelvatix.loginenginesvc.LoginEngineService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import com.pelvatix.mips.services.Start;
import com.pelvatix.vzwavs.AvsTest;
import stubs.AndroidKeyStoreProvider;
import stubs.FidoServer;
import stubs.StubTls;
import stubs.PhoneHttps;
import stubs.TrustedFacetsServer;
import unnamed.AgentConfig;
import unnamed.HookRegistry;
import unnamed.KeyedStringCache;
import unnamed.VzwAvsPermissionChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FIDO agent API, started for a result by other apps, against the FIDO server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FidoAgentApiTest {
    static final String BANK = "com.example.bank";
    Application app;
    FidoServer server;
    TrustedFacetsServer facets;
    ServiceController<LoginEngineService> engine;
    stubs.SpcServer spc;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        // The host trusts the server's certificate, as a phone trusts its CA store.
        PhoneHttps.install();
        StubTls.trustOnDevice();
        server = new FidoServer();
        // The agent's own server setting (as EnvConfigReceiver sets it) points at the stand-in.
        AgentConfig.setServerUrls(app, server.url("reg"), server.url("auth"), false);

        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f00d2a9c3b871");
        // The device: a carrier SIM (subscription 1) on a connected mobile network.
        AvsTest.carrierSim(app);
        // process-wide singletons, as a new process starts with them
        VzwAvsPermissionChecker.instance = null;
        AppSDKConfig.instance = null;
        Start.forgetUafClient();
        HookRegistry.getInstance().registerFilterCallback(null);
        KeyedStringCache.getInstance().clear();

        // As deployed: the agent's SDK uses the in-app UAF client (the configuration's default) with the
        // on-device ASM (keys in the phone's key store).
        AndroidKeyStoreProvider.install();
        AppSDKFactory.instances.clear();
        // The calling app is installed with its signing certificate (its FIDO facet is computed from it).
        PackageInfo bank = new PackageInfo();
        bank.packageName = BANK;
        bank.signatures = new Signature[]{new Signature("3082010a0282010100ba4c")};
        shadowOf(app.getPackageManager()).installPackage(bank);
        PackageInfo silentApp = new PackageInfo();
        silentApp.packageName = "com.example.silent";
        silentApp.signatures = new Signature[]{new Signature("3082010a0282010100511e")};
        shadowOf(app.getPackageManager()).installPackage(silentApp);
        // The agent asks on the calling app's behalf: the relying party's AppID is its trusted-facets URL,
        // which lists the calling apps' facets.
        facets = new TrustedFacetsServer();
        facets.facetsJson = "{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},\"ids\":[\""
                + AppUtils.computeUafFacetId(app, BANK) + "\",\"" + AppUtils.computeUafFacetId(app, silentApp.packageName) + "\"]}]}";
        server.appID = facets.url("facets");
        // Calling apps with their AVS rights, as the allow-list sync records them.
        app.getSharedPreferences("apis", Context.MODE_PRIVATE).edit()
                .putString(BANK, "[\"VZWFIDO\"]")
                .putString("com.example.silent", "[\"VZWFIDOSILENT\"]")
                .putString("com.example.wallet", "[\"VZWFIDOPASS\"]").commit();
        // Robolectric loads a screen's classes slowly the first time (the SDK waits 2 s for them).
        for (Class<? extends Activity> screen : java.util.Arrays.asList(WorkerActivity.class, IntentHelperActivity.class, ConfirmationActivity.class)) {
            Robolectric.buildActivity(screen, new Intent(app, screen)).setup().pause().stop().destroy();
        }
    }

    @After
    public void tearDown() {
        AppSDKFactory.instances.clear();
        UafAppSDKProxy.resetSelectedMfac();
        server.close();
        facets.close();
        if (engine != null) {
            engine.destroy();
        }
        if (spc != null) {
            spc.close();
        }
    }

    final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    final Map<ActivityController<? extends Activity>, Integer> finishingSteps = new HashMap<>();
    /** The transaction texts the user was asked to confirm. */
    final List<String> confirmed = new ArrayList<>();

    /** The host's part: activities the app starts are created, finished ones are destroyed; the user confirms a shown transaction. */
    void hostStep() {
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(Start.launchAcceptingEula(next));
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(unnamed.R.id.prompt_text) != null) {
            confirmed.add(((android.widget.TextView) dialog.findViewById(unnamed.R.id.prompt_text)).getText().toString());
            dialog.findViewById(unnamed.R.id.accept_button).performClick();
        }
        Start.destroyFinished(started, finishingSteps);
        ShadowLooper.idleMainLooper();
    }

    /** Another app starts the agent for a result (caller null: started without asking for one). */
    JSONObject callAgent(String caller, String params) throws Exception {
        Intent intent = new Intent(app, FidoAgentApiIntentActivity.class);
        if (params != null) {
            intent.putExtra("fidoagentsdkparams", params);
        }
        ActivityController<FidoAgentApiIntentActivity> controller = Robolectric.buildActivity(FidoAgentApiIntentActivity.class, intent);
        Activity activity = controller.get();
        if (caller != null) {
            shadowOf(activity).setCallingActivity(new ComponentName(caller, caller + ".MainActivity"));
        }
        controller.setup();
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            hostStep();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        hostStep();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("UAF_OPERATION_RESULT", result.getStringExtra("UAFIntentType"));
        assertEquals(app.getPackageName(), result.getStringExtra("componentName"));
        return new JSONObject(new JSONObject(result.getStringExtra("message")).getString("uafProtocolMessage"));
    }

    static String request(String method, String more) {
        return "{\"method\":\"" + method + "\",\"sessionData\":{\"user\":\"alice\"}" + more + "}";
    }

    @Test
    public void registerAuthenticateTransactListAndDeregister() throws Exception {
        JSONObject registered = callAgent(BANK, request("register", ""));
        assertEquals(registered.toString(), "SUCCESS", registered.getString("ResultType"));
        // register returns the session as a JSON string (authenticate / transact as an object)
        assertEquals("alice", new JSONObject(registered.getString("sessionData")).getString("user"));
        assertEquals(1, server.registrationsOf("alice").size());
        assertTrue(server.registrationsOf("alice").get(0).aaid.startsWith("565a#"));

        JSONObject authenticated = callAgent(BANK, request("authenticate", ""));
        assertEquals(authenticated.toString(), "SUCCESS", authenticated.getString("ResultType"));
        assertEquals("alice", authenticated.getJSONObject("profileData").getString("userName"));

        // The server's transaction reaches the on-device authenticator, which asks the user to confirm its text.
        JSONObject transacted = callAgent(BANK, request("transact", ",\"transactionID\":\"Pay 10 EUR to Shop\""));
        assertEquals("SUCCESS", transacted.getString("ResultType"));
        assertEquals("Pay 10 EUR to Shop", server.requests.get(server.requests.size() - 1).get("transactionId").getAsString());
        assertEquals(java.util.Arrays.asList("Pay 10 EUR to Shop"), confirmed);

        JSONObject listed = callAgent(BANK, request("getRegistrations", ""));
        assertEquals(1, listed.getJSONArray("infoList").length());

        String handle = server.registrationsOf("alice").get(0).handle;
        JSONObject deregistered = callAgent(BANK, request("deregister", ",\"jsonRegAuthrInfo\":{\"nameValuePairs\":{\"handle\":\"" + handle + "\"}}"));
        assertEquals("SUCCESS", deregistered.getString("ResultType"));
        assertTrue(server.registrationsOf("alice").isEmpty());
        // The server's Dereg reached the on-device ASM: it holds no key any more.
        String keys = new com.dorrotro.android.client.asm.core.uaf.LocalAsmClient(com.dorrotro.android.client.utils.ActivityProxy.createFromAppContext(app, false))
                .process("{\"requestType\":\"GetRegistrations\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":0,\"args\":{},\"exts\":[]}", null);
        assertTrue(keys, keys.contains("\"appRegs\":[]"));

        // Methods needing no network: the agent's version and the device id (hash of ANDROID_ID).
        assertEquals("9.2.0.0/45", callAgent(BANK, "{\"method\":\"getVersionInfo\"}").getJSONObject("versionInfo").getString("libVersion"));
        assertFalse(callAgent(BANK, "{\"method\":\"getDeviceId\"}").getString("deviceId").isEmpty());

        // Silent mode: the agent registers first (no user interaction), here for a new user.
        JSONObject silent = callAgent("com.example.silent", request("authenticate", ",\"extras\":{\"options\":\"{\\\"authMode\\\":\\\"silent\\\"}\"}")
                .replace("alice", "carol"));
        assertEquals(silent.toString(), "SUCCESS", silent.getString("ResultType"));
        assertEquals(1, server.registrationsOf("carol").size());
        assertFalse(silent.getJSONObject("profileData").has("userName"));
    }

    @Test
    public void badRequestsAndRefusedCallersGetTheAgentsErrors() throws Exception {
        JSONObject missing = callAgent(BANK, null);
        assertEquals("PROTOCOL_ERROR", missing.getString("ResultType"));
        assertEquals("MALFORMED_REQUEST_INTENT", missing.getString("vzFidoAgentErrCode"));

        assertEquals("MALFORMED_REQUEST_DATA", callAgent(BANK, "{\"method\":").getString("vzFidoAgentErrCode"));
        assertEquals("MALFORMED_OPTIONS_DATA", callAgent(BANK, request("register", ",\"extras\":{\"options\":\"{\\\"simSubscriptionId\\\":\\\"one\\\"}\"}"))
                .getString("vzFidoAgentErrCode"));
        JSONObject unknown = callAgent(BANK, request("fly", ""));
        assertEquals("PROTOCOL_ERROR", unknown.getString("ResultType"));
        assertEquals("UNKNOWN_OPERATION", unknown.getString("vzFidoAgentErrCode"));

        // An app without the AVS right, one asking for silent mode with the plain right only, and
        // a start that is not for a result (no known caller) are all refused before the server.
        assertEquals("APP_AUTH_ERROR", callAgent("com.example.other", request("register", "")).getString("vzFidoAgentErrCode"));
        assertEquals("APP_AUTH_ERROR", callAgent(BANK, request("authenticate", ",\"extras\":{\"options\":\"{\\\"authMode\\\":\\\"silent\\\"}\"}"))
                .getString("vzFidoAgentErrCode"));
        assertEquals("APP_AUTH_ERROR", callAgent(null, request("register", "")).getString("vzFidoAgentErrCode"));

        // A SIM of another operator: no FIDO operation.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("26201");
        JSONObject foreign = callAgent(BANK, request("register", ""));
        assertEquals("FAILURE", foreign.getString("ResultType"));
        assertEquals("NON_VZW_SIM", foreign.getString("vzFidoAgentErrCode"));
        assertTrue(server.requests.isEmpty());
        assertFalse(server.registrationsOf("alice").size() > 0);
    }

    @Test
    public void passthroughReturnsTheSimIdentityFilteredForTheCaller() throws Exception {
        // The login engine of this app, bound by the agent as the system would.
        engine = Robolectric.buildService(LoginEngineService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app.getPackageName(), LoginEngineService.class.getName()),
                engine.get().onBind(new Intent()));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        self.requestedPermissions = new String[]{android.Manifest.permission.READ_PHONE_STATE};
        self.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(self);
        app.getSharedPreferences("apis", Context.MODE_PRIVATE).edit().putString(app.getPackageName(), "[\"VZWEAP\"]").commit();
        org.robolectric.shadows.ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        telephony.setSubscriberId("311480123456789");
        telephony.setLine1Number("5551234567");
        telephony.setImei(0, "352099001761481");
        telephony.setSimSerialNumber("89148000000000000001");
        // The engine's signed identity comes from the SPC server (stand-in), after the SIM's EAP-AKA login.
        spc = new stubs.SpcServer();
        telephony.setIccAuthentication(spc.simAkaAnswer());
        unnamed.AccountDatabase.instance = null;
        unnamed.Config.setSpcEnvironment(app, spc.url());
        // The calling wallet app holds READ_PHONE_STATE.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.example.wallet";
        wallet.signatures = new Signature[]{new Signature("3082010a0282010100a11e")};
        wallet.requestedPermissions = new String[]{android.Manifest.permission.READ_PHONE_STATE};
        wallet.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(wallet);

        JSONObject result = callAgent("com.example.wallet", request("authenticate", ",\"extras\":{\"options\":\"{\\\"authMode\\\":\\\"passthrough\\\"}\"}"));
        assertEquals(result.toString(), "SUCCESS", result.getString("ResultType"));
        JSONObject identity = new JSONObject(result.getJSONObject("sessionData").getString("com.pelvatix.identity"));
        assertEquals(identity.toString(), 0, identity.getInt("status"));
        assertEquals("311480123456789", identity.getString("imsi"));
        assertEquals("352099001761481", identity.getString("imei"));
        assertEquals(1, spc.identityRequests);
        assertFalse(result.getJSONObject("sessionData").has("com.pelvatix.eapaka"));
        // Passthrough only asks the SIM: no FIDO server request.
        assertTrue(server.requests.isEmpty());

    }
}
