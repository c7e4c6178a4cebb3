package com.ixtanex.messaging;

import android.app.Application;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ClipData;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixtanex.messaging.persistence.db.AppDatabase;
import com.ixtanex.messaging.services.authentication.AuthenticationIntentService;
import com.ixtanex.messaging.services.authentication.AuthenticationJobService;
import com.ixtanex.messaging.services.message.AckIntentService;
import com.ixtanex.messaging.services.notification.NotificationIntentService;
import com.ixtanex.messaging.services.registration.RegistrationIntentService;
import com.ixtanex.messaging.services.registration.RegistrationJobService;
import com.ixtanex.messaging.web.fcm.FcmClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.MessagingServer;
import unnamed.DeliveryError;
import unnamed.JobScheduler2;
import unnamed.JobStatus;
import unnamed.RegistrationManager;
import unnamed.ServerSettings;
import unnamed.ServiceThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messaging: FCM token -> authentication and registration; FCM message -> ack. */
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

    /** A registered device with its server token, as after the first test. */
    void registered() {
        RegistrationManager.setRegisteredToken(app, "fcm-token-1");
        ServerSettings.setServerToken(app, "server-1");
        server.serverTokens.put("server-1", "fcm-token-1");
    }

    void targetApp(String packageName, String action) {
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = packageName + ".Receiver";
        receiver.packageName = packageName;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        receiver.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(packageName, receiver.name), new IntentFilter(action));
    }

    void receive(RemoteMessage message) {
        Robolectric.buildService(FcmClientService.class).create().get().onMessageReceived(message);
    }

    @Test
    public void messageIsBroadcastToItsTargetAndAcknowledged() throws Exception {
        registered();
        targetApp("com.example.target", "com.pelvatix.mips.SETTINGS_UPDATE");
        receive(new RemoteMessage.Builder("server").addData("deliveryId", "d-17").addData("action", "SETTINGS_UPDATE")
                .addData("message", "{\"apn\":\"x\"}").addData("targetPackageList", "[\"com.example.target\"]").build());

        run(AckIntentService.class, nextService(AckIntentService.class));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.example.target.Receiver", sent.getComponent().getClassName());
        assertEquals("{\"apn\":\"x\"}", sent.getStringExtra("content"));
        assertEquals(1, server.acks.size());
        assertEquals("d-17", server.acks.get(0).get("deliveryId").getAsString());
        assertEquals("fcm-token-1", server.acks.get(0).get("token").getAsString());
        assertFalse(server.acks.get(0).has("error"));
        // The server took the ack: the stored acknowledgement is gone.
        assertTrue(AppDatabase.getInstance(app).getAcknowledgementDao().getAll().isEmpty());
    }

    @Test
    public void messageWithoutTargetsIsAcknowledgedWithItsError() throws Exception {
        registered();
        receive(new RemoteMessage.Builder("server").addData("deliveryId", "d-18").addData("message", "m").build());

        run(AckIntentService.class, nextService(AckIntentService.class));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        JsonObject error = server.acks.get(0).getAsJsonObject("error");
        assertEquals(DeliveryError.TARGET_LIST_EMPTY.getCode(), error.get("code").getAsInt());
    }

    @Test
    public void registrationRefusedByTheServerIsNotKept() throws Exception {
        // A server token that the server does not know (any more): it answers 401.
        ServerSettings.setServerToken(app, "stale");
        Robolectric.buildService(FcmClientService.class).create().get().onNewToken("fcm-token-2");

        run(RegistrationIntentService.class, nextService(RegistrationIntentService.class));
        assertTrue(server.registrations.isEmpty());
        assertNull(RegistrationManager.getRegisteredToken(app));
    }

    @Test
    public void notificationMessageIsShownAndAcknowledged() throws Exception {
        registered();
        receive(new RemoteMessage.Builder("server").addData("deliveryId", "d-19").addData("notification", "true")
                .addData("message", "{\"header\":\"Update\",\"shortText\":\"New settings\"}").build());

        run(NotificationIntentService.class, nextService(NotificationIntentService.class));
        run(AckIntentService.class, nextService(AckIntentService.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Update", shadowOf(shown).getContentTitle().toString());
        assertEquals("New settings", shadowOf(shown).getContentText().toString());
        assertEquals("d-19", server.acks.get(0).get("deliveryId").getAsString());
    }

    @Test
    public void inTheBackgroundTheSystemSchedulerRunsAuthenticationAndRegistration() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Robolectric.buildService(FcmClientService.class).create().get().onNewToken("fcm-token-3");

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo authentication = null;
        for (int i = 0; i < 100 && authentication == null; i++) {
            Thread.sleep(50);
            authentication = scheduler.getPendingJob(15005);
        }
        assertNotNull(authentication);
        assertEquals(AuthenticationJobService.class.getName(), authentication.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, authentication.getNetworkType());
        // The registration waits, paused, for the server token.
        assertEquals(JobStatus.PAUSED, AppDatabase.getInstance(app).getJobDao().getItemAt(15003).getStatus());
        assertNull(shadowOf(app).getNextStartedService());

        // The system runs the jobs: authentication, then the resumed registration.
        runJob(AuthenticationJobService.class, 15005);
        JobInfo registration = null;
        for (int i = 0; i < 100 && registration == null; i++) {
            Thread.sleep(50);
            registration = scheduler.getPendingJob(15003);
        }
        assertEquals(RegistrationJobService.class.getName(), registration.getService().getClassName());
        runJob(RegistrationJobService.class, 15003);
        assertNotNull(server.registrations.get("fcm-token-3"));
        assertEquals("fcm-token-3", RegistrationManager.getRegisteredToken(app));
    }

    /** Runs a scheduled job as the system would and waits until it reports itself finished. */
    void runJob(Class<? extends JobService> cls, int jobId) throws Exception {
        JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class,
                Network.class).newInstance(null, null, jobId, new PersistableBundle(), new Bundle(), null, 0, false, false, false, null, null, null);
        JobService service = Robolectric.buildService(cls).create().get();
        assertTrue(service.onStartJob(params));
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
