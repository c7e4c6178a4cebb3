package com.pelvatix.loginenginesvc;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.SpcServer;
import unnamed.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An app with phone permissions binds the login engine and asks for the SIM's signed identity. */
@RunWith(RobolectricTestRunner.class)
public class GetIdentityTest {
    Application app;
    ServiceController<LoginEngineService> controller;
    ILoginEngineService engine;
    final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
    final IResponseCallback callback = new IResponseCallback.Stub() {
        @Override
        public void onResponse(String response) {
            answers.add(response);
        }
    };

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Config.spcEnvironment = null;
        unnamed.AccountDatabase.instance = null;
        unnamed.CryptoStore.instance = null;
        stubs.AndroidKeyStoreProvider.install();
        controller = Robolectric.buildService(LoginEngineService.class).create();
        engine = ILoginEngineService.Stub.asInterface(controller.get().onBind(new Intent()));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        android.content.pm.PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        self.requestedPermissions = new String[] {android.Manifest.permission.READ_PHONE_STATE};
        self.requestedPermissionsFlags = new int[] {android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(self);
    }

    @After
    public void unbind() {
        controller.destroy();
    }

    JSONObject ask(String json) throws Exception {
        engine.request(json, callback);
        String answer = null;
        for (int i = 0; i < 20 && answer == null; i++) {
            answer = answers.poll(500, TimeUnit.MILLISECONDS);
            if (answer == null) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            }
        }
        assertNotNull("no answer", answer);
        return new JSONObject(answer);
    }

    @Test
    public void theSignedIdentityComesFromTheSpcOnceAndThenFromTheStoredRow() throws Exception {
        try (SpcServer spc = new SpcServer()) {
            org.robolectric.shadows.ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
            telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
            telephony.setSubscriberId("311480123456789");
            telephony.setLine1Number("5551234567");
            telephony.setImei(0, "352099001761481");
            telephony.setSimSerialNumber("89148000000000000001");
            telephony.setIccAuthentication(spc.simAkaAnswer());
            Config.setSpcEnvironment(app, spc.url());

            JSONObject first = ask("{\"version\":1,\"operation\":\"GetIdentity\"}");
            assertEquals(first.toString(), 0, first.getInt("result-code"));
            assertEquals("311480123456789", first.getString("imsi"));
            assertEquals("5551234567", first.getString("mdn"));
            assertEquals(1, first.getLong("sig-tid"));
            assertTrue(first.getLong("sig-expire") > first.getLong("sig-create"));
            assertTrue(first.getString("sig-data").length() > 0);
            assertTrue(first.getString("token").length() > 0);
            assertEquals(1, spc.identityRequests);

            int requests = spc.requests;
            JSONObject second = ask("{\"version\":1,\"operation\":\"GetIdentity\"}");
            assertEquals(0, second.getInt("result-code"));
            assertEquals(first.getString("sig-data"), second.getString("sig-data"));
            assertEquals(first.getLong("sig-expire"), second.getLong("sig-expire"));
            // answered from the stored row: no SPC request at all
            assertEquals(requests, spc.requests);
        }
    }
}
