package com.ixtanex.messaging;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.ixtanex.messaging.persistence.db.AppDatabase;
import com.ixtanex.messaging.services.authentication.AuthenticationIntentService;
import com.ixtanex.messaging.services.registration.RegistrationIntentService;
import com.ixtanex.messaging.web.fcm.FcmClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MessagingServer;
import unnamed.JobScheduler2;
import unnamed.RegistrationManager;
import unnamed.ServerSettings;
import unnamed.ServiceThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messaging (J20): FCM token -> authentication and registration; FCM message -> ack. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    Application app;
    MessagingServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MessagingServer();
        ServerSettings.setServerUrl(app, server.url());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void tearDown() {
        server.close();
        // Process-wide singletons of the messaging client, made afresh for each test's app.
        JobScheduler2.instance = null;
        AppDatabase.getInstance(app).close();
        org.robolectric.util.ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
    }

    /** Waits for the next service that the client's worker threads start, and checks its class. */
    Intent nextService(Class<?> expected) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                assertEquals(expected.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no service started, expected " + expected.getName());
    }

    /** Runs an instant service's work as the system would, on the calling thread. */
    void run(Class<? extends ServiceThread> cls, Intent intent) {
        Robolectric.buildService(cls, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void newTokenAuthenticatesAndRegistersTheDevice() throws Exception {
        FcmClientService fcm = Robolectric.buildService(FcmClientService.class).create().get();
        fcm.onNewToken("fcm-token-1");

        // Registration waits for a server token: the authentication runs first.
        run(AuthenticationIntentService.class, nextService(AuthenticationIntentService.class));
        assertEquals("fcm-token-1", server.serverTokens.get(ServerSettings.getServerToken(app)));

        run(RegistrationIntentService.class, nextService(RegistrationIntentService.class));
        JsonObject registration = server.registrations.get("fcm-token-1");
        assertNotNull(registration);
        assertEquals("a1b2c3d4", registration.get("androidId").getAsString());
        assertEquals("fcm-token-1", RegistrationManager.getRegisteredToken(app));
    }
}
