package com.pelvatix.loginenginesvc;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.os.RemoteException;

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
import unnamed.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Another app binds the login engine and sends it requests, as EAPAKARiskSignal does. */
@RunWith(RobolectricTestRunner.class)
public class LoginEngineServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(LoginEngineService.class).create();
        engine = ILoginEngineService.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    @After
    public void unbind() {
        controller.destroy();
    }

    /** The binder's caller is the app with that package (its uid's only package). */
    void callerIs(String packageName) {
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), packageName);
    }

    JSONObject ask(String json) throws Exception {
        engine.request(json, callback);
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return new JSONObject(answer);
    }

    @Test
    public void versionInfoIsAnsweredToTheHostingPackage() throws Exception {
        callerIs(app.getPackageName());
        JSONObject answer = ask("{\"version\":1,\"operation\":\"VersionInfo\"}");
        assertEquals(0, answer.getInt("result-code"));
        assertEquals("4.14.0", answer.getString("version-name"));
        assertEquals("production", answer.getString("env-target"));
    }

    @Test
    public void unknownOperationOrVersionIsAnsweredAndRefused() throws Exception {
        callerIs(app.getPackageName());
        for (String json : new String[] {"{\"version\":1,\"operation\":\"Nope\"}", "{\"version\":2,\"operation\":\"VersionInfo\"}", "not json"}) {
            try {
                engine.request(json, callback);
                fail("accepted " + json);
            } catch (RemoteException expected) {
                // the caller also gets the reason through its callback
            }
            assertEquals(5025, new JSONObject(answers.poll(5, TimeUnit.SECONDS)).getInt("result-code"));
        }
    }

    @Test
    public void anUnknownCallerGetsInOnlyWithItsAvsRecord() throws Exception {
        callerIs("com.example.other");
        assertEquals(5016, ask("{\"version\":1,\"operation\":\"VersionInfo\"}").getInt("result-code"));

        // what the AVS allow-list sync stores for a package the server lists
        app.getSharedPreferences("apis", 0).edit().putString("com.example.other", "[\"eap\"]").commit();
        assertEquals(0, ask("{\"version\":1,\"operation\":\"VersionInfo\"}").getInt("result-code"));
    }

    @Test
    public void edgeDiscoveryAsksTheMecServer() throws Exception {
        callerIs(app.getPackageName());
        File eds = folder.newFolder("eds");
        Files.write(new File(eds, "serviceendpoints").toPath(), "{\"serviceEndpoints\":[{\"fqdn\":\"edge-1\"}]}".getBytes());
        try (FileServer server = new FileServer(folder.getRoot())) {
            Config.setMecEnvironment(app, server.url("eds"));
            JSONObject answer = ask("{\"version\":1,\"operation\":\"EdsGetSvcEndpoints\",\"service-endpoint-id\":\"svc-1\"}");
            assertEquals(0, answer.getInt("result-code"));
            assertEquals("edge-1", new JSONObject(answer.getString("eds-result")).getJSONArray("serviceEndpoints").getJSONObject(0).getString("fqdn"));

            Config.setMecEnvironment(app, server.url("missing"));
            assertEquals(5007, ask("{\"version\":1,\"operation\":\"EdsGetSvcEndpoints\",\"service-endpoint-id\":\"svc-1\"}").getInt("result-code"));
        }
    }
}
