/*
 * Drives LoginEngineService through its binder interface under Robolectric, the way another app
 * would. Each test sets the calling package, sends a JSON request and reads the JSON answer that
 * arrives on the shared callback queue. bind clears the Config caches and the account and crypto
 * singletons, and installs a key store provider, before it creates the service, so every test
 * starts from fresh process state. ask blocks on the queue and also advances the device clock, so
 * requests whose handling waits on time can finish. Local FileServer and SpcServer instances
 * answer the engine's network calls.
 */
package com.pelvatix.loginenginesvc;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.FileServer;
import stubs.SpcServer;
import unnamed.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app binds the login engine and sends it requests, as EAPAKARiskSignal does. */
@RunWith(RobolectricTestRunner.class)
public class LoginEngineServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    ServiceController<LoginEngineService> controller;
    ILoginEngineService engine;
    /**
     * Binder callbacks may arrive on another thread. A blocking queue lets ask and the refusal
     * test wait with a timeout instead of polling a plain list.
     */
    final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * This one callback goes with every request, so answers queue up in request order. An answer a
     * test leaves unread would be handed to its next ask.
     */
    final IResponseCallback callback = new IResponseCallback.Stub() {
        @Override
        public void onResponse(String response) {
            answers.add(response);
        }
    };

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        // the process-wide caches of the settings, as a new process starts with them
        Config.spcEnvironment = null;
        Config.mecEnvironment = null;
        // The database and crypto singletons are dropped as well, so tokens stored by an earlier
        // test are not found by this one.
        unnamed.AccountDatabase.instance = null;
        unnamed.CryptoStore.instance = null;
        // the phone's AndroidKeyStore, which keeps the login client's token key
        stubs.AndroidKeyStoreProvider.install();
        controller = Robolectric.buildService(LoginEngineService.class).create();
        // asInterface returns the local stub when the binder lives in this process, so calls reach
        // the service object directly rather than through a parcel.
        engine = ILoginEngineService.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    @After
    public void unbind() {
        // Only the service is destroyed here; the static caches are reset in bind before the next
        // test instead.
        controller.destroy();
    }

    /** The binder's caller is the app with that package (its uid's only package). */
    void callerIs(String packageName) {
        // The engine's caller check sees this process's uid, so mapping that uid to a single
        // package makes every request appear to come from that package.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), packageName);
    }

    JSONObject ask(String json) throws Exception {
        // The answer comes through the callback, not as a return value.
        engine.request(json, callback);
        String answer = null;
        // the device's clock goes on while the engine waits (the login client's retry waits 5 s)
        for (int i = 0; i < 20 && answer == null; i++) {
            // There are at most 20 rounds of a 500 ms poll, and each empty round moves the clock 1
            // s. That gives about 10 s of real waiting and up to 20 s of device time before the
            // test gives up.
            answer = answers.poll(500, TimeUnit.MILLISECONDS);
            if (answer == null) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            }
        }
        assertNotNull("no answer", answer);
        return new JSONObject(answer);
    }

    @Test
    public void versionInfoIsAnsweredToTheHostingPackage() throws Exception {
        // The hosting package is the app itself, which the engine accepts without any allow-list
        // record.
        callerIs(app.getPackageName());
        JSONObject answer = ask("{\"version\":1,\"operation\":\"VersionInfo\"}");
        assertEquals(0, answer.getInt("result-code"));
        // Besides the result code, the answer carries the version name and the target environment.
        assertEquals("4.14.0", answer.getString("version-name"));
        assertEquals("production", answer.getString("env-target"));
    }

    @Test
    public void unknownOperationOrVersionIsAnsweredAndRefused() throws Exception {
        callerIs(app.getPackageName());
        // An unknown operation, an unsupported version and text that is not JSON each make request
        // throw a RemoteException to the caller.
        for (String json : new String[] {"{\"version\":1,\"operation\":\"Nope\"}", "{\"version\":2,\"operation\":\"VersionInfo\"}", "not json"}) {
            try {
                engine.request(json, callback);
                fail("accepted " + json);
            } catch (RemoteException expected) {
                // the caller also gets the reason through its callback
            }
            // All three cases answer code 5025 on the callback. poll waits up to 5 s, and a null
            // answer would make the JSONObject constructor fail the test.
            assertEquals(5025, new JSONObject(answers.poll(5, TimeUnit.SECONDS)).getInt("result-code"));
        }
    }

    @Test
    public void anUnknownCallerGetsInOnlyWithItsAvsRecord() throws Exception {
        // Any package other than the host counts as unknown until it is listed.
        callerIs("com.example.other");
        // Without a record, the engine answers 5016 instead of the version.
        assertEquals(5016, ask("{\"version\":1,\"operation\":\"VersionInfo\"}").getInt("result-code"));

        // what the AVS allow-list sync stores for a package the server lists
        app.getSharedPreferences("apis", 0).edit().putString("com.example.other", "[\"eap\"]").commit();
        // Once the apis preferences hold an entry for the package, the same request succeeds.
        // commit() writes synchronously, so the entry is there before the next request.
        assertEquals(0, ask("{\"version\":1,\"operation\":\"VersionInfo\"}").getInt("result-code"));
    }

    @Test
    public void edgeDiscoveryAsksTheMecServer() throws Exception {
        callerIs(app.getPackageName());
        // FileServer serves the temporary folder's files, so the serviceendpoints file written
        // under eds is the body the engine gets from the eds URL.
        File eds = folder.newFolder("eds");
        Files.write(new File(eds, "serviceendpoints").toPath(), "{\"serviceEndpoints\":[{\"fqdn\":\"edge-1\"}]}".getBytes());
        try (FileServer server = new FileServer(folder.getRoot())) {
            Config.setMecEnvironment(app, server.url("eds"));
            JSONObject answer = ask("{\"version\":1,\"operation\":\"EdsGetSvcEndpoints\",\"service-endpoint-id\":\"svc-1\"}");
            assertEquals(0, answer.getInt("result-code"));
            // eds-result is the server's body passed back as a string, so it is parsed a second
            // time to reach the first endpoint's fqdn.
            assertEquals("edge-1", new JSONObject(answer.getString("eds-result")).getJSONArray("serviceEndpoints").getJSONObject(0).getString("fqdn"));

            // Pointing the environment at a folder that does not exist makes the lookup fail, and
            // the engine answers 5007.
            Config.setMecEnvironment(app, server.url("missing"));
            assertEquals(5007, ask("{\"version\":1,\"operation\":\"EdsGetSvcEndpoints\",\"service-endpoint-id\":\"svc-1\"}").getInt("result-code"));
        }
    }

    /** A ready SIM whose EAP-AKA answer to the stand-in's challenge is the one it expects. */
    void simReady(SpcServer spc) {
        org.robolectric.shadows.ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        // The subscriber, line and IMEI values set here reappear in the GetIdentity answer, so
        // changing them means changing those assertions.
        telephony.setSubscriberId("311480123456789");
        telephony.setLine1Number("5551234567");
        telephony.setImei(0, "352099001761481");
        telephony.setSimSerialNumber("89148000000000000001");
        // The SIM's authentication answer is taken from the server itself, so the EAP-AKA response
        // the engine relays matches the challenge the server checks.
        telephony.setIccAuthentication(spc.simAkaAnswer());
        // The SPC environment is set after the telephony state and points the engine at this
        // server.
        Config.setSpcEnvironment(app, spc.url());
    }

    @Test
    public void getTokenLogsTheSimInWithEapAkaAndAnswersTheToken() throws Exception {
        callerIs(app.getPackageName());
        try (SpcServer spc = new SpcServer()) {
            simReady(spc);
            // The first GetToken performs the full login against the server.
            JSONObject answer = ask("{\"version\":1,\"operation\":\"GetToken\"}");
            assertEquals(answer.toString(), 0, answer.getInt("result-code"));
            // The returned token must be one the server issued.
            assertTrue(spc.tokens.containsKey(answer.getString("token")));

            // a signed token for the caller, then the token dropped: the next login is challenged again
            assertEquals(0, ask("{\"version\":1,\"operation\":\"GetToken\",\"token-type\":\"AuthToken\"}").getInt("result-code"));
            // InvalidateToken succeeds once the signed token has been fetched.
            assertEquals(0, ask("{\"version\":1,\"operation\":\"InvalidateToken\"}").getInt("result-code"));
            // An unsupported token-type is refused with 5025, the same code an unknown operation
            // gets.
            assertEquals(5025, ask("{\"version\":1,\"operation\":\"GetToken\",\"token-type\":\"Other\"}").getInt("result-code"));
        }
    }

    @Test
    public void aWrongSimAnswerFailsTheLogin() throws Exception {
        callerIs(app.getPackageName());
        try (SpcServer spc = new SpcServer()) {
            simReady(spc);
            // Overriding the SIM's answer after simReady makes the server's check of the AKA
            // response fail, and the engine reports 5010.
            shadowOf(app.getSystemService(TelephonyManager.class)).setIccAuthentication("AAAA");
            assertEquals(5010, ask("{\"version\":1,\"operation\":\"GetToken\"}").getInt("result-code"));
        }
    }

    @Test
    public void hotspotAndNumberShareComeFromTheSpcEntitlements() throws Exception {
        callerIs(app.getPackageName());
        try (SpcServer spc = new SpcServer()) {
            simReady(spc);
            // Tethering entitlement status 6100 is the value the test expects to become a true
            // hotspot answer.
            spc.entitlements.put("tethering", 6100);
            assertTrue(ask("{\"version\":1,\"operation\":\"MobileHotspotAuthorized\"}").getBoolean("mobile-hotspot-authorized"));
            // The expected alias is not the line number the SIM reports.
            assertEquals("5551230000", ask("{\"version\":1,\"operation\":\"NumberShareAlias\"}").getString("number-share-alias"));
        }
    }

    @Test
    public void fiveGExperienceSwitchIsStoredAndPlansAreRechecked() throws Exception {
        callerIs(app.getPackageName());
        // Clearing the cached switch makes this test start from no stored value.
        Config.fiveGExperienceEnabled = null;
        JSONObject off = ask("{\"version\":1,\"operation\":\"5GExpSetEnabled\",\"global-enable\":false}");
        assertEquals(0, off.getInt("result-code"));
        // Reading back false shows the switch was stored, not just echoed in the set answer.
        assertEquals(false, ask("{\"version\":1,\"operation\":\"5GExpGetEnabled\"}").getBoolean("global-enable"));

        JSONObject on = ask("{\"version\":1,\"operation\":\"5GExpSetEnabled\",\"global-enable\":true}");
        // Setting true answers the new value and also queues a job.
        assertEquals(true, on.getBoolean("global-enable"));
        // the plan check runs as a login-client job
        android.app.job.JobInfo job = app.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs().get(0);
        // The job's extras name the operation it will run.
        assertEquals("check5GExpPlan", job.getExtras().getString("operation"));
    }

    @Test
    public void identityNeedsTheCallersPhonePermissionAndIsStoredOnceSigned() throws Exception {
        callerIs(app.getPackageName());
        try (SpcServer spc = new SpcServer()) {
            simReady(spc);
            // The package manager's record of this app is edited and reinstalled, so the engine's
            // permission check reads the changed requested-permission flags.
            android.content.pm.PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
            self.requestedPermissions = new String[] {android.Manifest.permission.READ_PHONE_STATE};
            // Flag 0 means the permission was requested but not granted, so GetIdentity is refused
            // with 5016.
            self.requestedPermissionsFlags = new int[] {0};
            shadowOf(app.getPackageManager()).installPackage(self);
            assertEquals(5016, ask("{\"version\":1,\"operation\":\"GetIdentity\"}").getInt("result-code"));

            // Setting REQUESTED_PERMISSION_GRANTED and reinstalling is what lets the second
            // request through.
            self.requestedPermissionsFlags = new int[] {android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED};
            shadowOf(app.getPackageManager()).installPackage(self);
            JSONObject identity = ask("{\"version\":1,\"operation\":\"GetIdentity\"}");
            assertEquals(identity.toString(), 0, identity.getInt("result-code"));
            // The IMSI and IMEI are the telephony values set in simReady.
            assertEquals("311480123456789", identity.getString("imsi"));
            assertEquals("352099001761481", identity.getString("imei"));
            // the SPC's signed identity of the SIM, asked once
            assertEquals("5551234567", identity.getString("mdn"));
            // Checking sig-tid 1 and a sig-expire later than sig-create tests the signed fields
            // without fixing their times.
            assertEquals(1, identity.getLong("sig-tid"));
            assertTrue(identity.getLong("sig-expire") > identity.getLong("sig-create"));
            assertTrue(identity.getString("sig-data").length() > 0);
            assertTrue(identity.getString("token").length() > 0);
            // identityRequests counts the server's identity calls: exactly one after the first
            // GetIdentity.
            assertEquals(1, spc.identityRequests);

            // The server's total request count is taken before the second ask, to compare with the
            // count after it.
            int requests = spc.requests;
            JSONObject second = ask("{\"version\":1,\"operation\":\"GetIdentity\"}");
            assertEquals(0, second.getInt("result-code"));
            // The same signature and expiry show the second answer reuses the first identity
            // rather than a newly signed one.
            assertEquals(identity.getString("sig-data"), second.getString("sig-data"));
            assertEquals(identity.getLong("sig-expire"), second.getLong("sig-expire"));
            // answered from the stored row: no SPC request at all
            assertEquals(requests, spc.requests);
        }
    }
}
