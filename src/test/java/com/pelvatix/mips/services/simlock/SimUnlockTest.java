package com.pelvatix.mips.services.simlock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.simlock.service.UnlockIntentService;
import com.pelvatix.mips.services.simlock.service.UnlockJobIntentService;
import com.pelvatix.mips.services.simlock.util.CustomerCareActivity;
import com.pelvatix.mips.services.simlock.util.NotificationService;
import com.pelvatix.mips.services.simlock.util.SettingsActivity;
import com.pelvatix.remoteSimlock.manager.VZWRemoteSimlockManager;
import com.qualcomm.qti.remoteSimlock.manager.RemoteSimlockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;

import stubs.UnlockServer;
import unnamed.UnlockConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote SIM unlock from the push to the modem's lock state, with the user's notification. */
@RunWith(RobolectricTestRunner.class)
public class SimUnlockTest {
    Application app;
    UnlockServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSimlockManager.locked = true;
        server = new UnlockServer();
        UnlockConstants.UNLOCK_URL = server.url("unlock");
        UnlockConstants.INTERNET_CHECK_URL = server.url("internetcheck");
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The system runs the service's work on a worker thread; the main looper keeps running meanwhile. */
    void runOnWorkerThread(Runnable work) throws Exception {
        Thread thread = new Thread(work);
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    void runUnlockService(Intent intent) throws Exception {
        UnlockIntentService service = Robolectric.buildService(UnlockIntentService.class, intent).create().get();
        runOnWorkerThread(() -> service.onHandleIntent(intent));
    }

    NotificationService showNotification() {
        Intent show = nextStarted(NotificationService.class);
        assertNotNull(show);
        return Robolectric.buildService(NotificationService.class, show).create().startCommand(0, 1).get();
    }

    Notification shownNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationService.notificationId);
    }

    @Test
    public void unlockPushUnlocksTheSimWithTheServersBlob() throws Exception {
        Start.deliver(app, new Intent(UnlockConstants.ACTION_UNLOCK));
        Intent work = nextStarted(UnlockIntentService.class);
        assertEquals(UnlockConstants.ACTION_UNLOCK, work.getAction());

        runUnlockService(work);
        assertFalse(RemoteSimlockManager.locked);
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("REQUEST:"));
        assertNull(nextStarted(NotificationService.class));

        // Unlocked: a later retry finds nothing to do.
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        runUnlockService(nextStarted(UnlockIntentService.class));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void pushedBlobUnlocksWithoutTheServerAndABadOneIsRefused() throws Exception {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), false);
        Intent push = new Intent(UnlockConstants.ACTION_PAYLOAD)
                .putExtra("payload", Base64.encodeToString("NOT A BLOB".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        Start.deliver(app, push);
        // Battery-optimized: the job service takes the work, with the payload as its content.
        UnlockJobIntentService job = Robolectric.buildService(UnlockJobIntentService.class).create().get();
        Intent work = new Intent(app, UnlockJobIntentService.class).setAction(UnlockConstants.ACTION_PAYLOAD)
                .putExtra("content", push.getStringExtra("payload"));
        runOnWorkerThread(() -> job.onHandleWork(work));
        assertTrue(RemoteSimlockManager.locked);
        // Refused with a non-carrier SIM in: the notification leads to customer care.
        NotificationService notificationService = showNotification();
        Notification notification = shownNotification();
        assertNotNull(notification.contentIntent);
        assertNull(notification.actions);

        work.putExtra("content", Base64.encodeToString("UNLOCK".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        runOnWorkerThread(() -> job.onHandleWork(work));
        assertFalse(RemoteSimlockManager.locked);
        assertTrue(server.requests.isEmpty());
        // Unlocked: the notification is taken down.
        Intent cancel = nextStarted(NotificationService.class);
        assertTrue(cancel.getBooleanExtra("isCancel", false));
        notificationService.onStartCommand(cancel, 0, 2);
        assertNull(shownNotification());
    }

    @Test
    public void unreachableServerAsksForWifiAndConnectivityRetriesTheUnlock() throws Exception {
        server.close();
        Start.deliver(app, new Intent(UnlockConstants.ACTION_UNLOCK));
        runUnlockService(nextStarted(UnlockIntentService.class));
        assertTrue(RemoteSimlockManager.locked);

        NotificationService notificationService = showNotification();
        Notification notification = shownNotification();
        assertEquals(2, notification.actions.length);
        assertEquals("Connect to Wi-Fi", notification.actions[0].title.toString());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(CustomerCareActivity.class.getName(),
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        // The internet comes back: the service's receiver checks it, then unlocks again.
        server = new UnlockServer();
        UnlockConstants.UNLOCK_URL = server.url("unlock");
        UnlockConstants.INTERNET_CHECK_URL = server.url("internetcheck");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 1000 && RemoteSimlockManager.locked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse(RemoteSimlockManager.locked);
        assertEquals(1, server.requests.size());
        assertNull(shownNotification());
        assertTrue(shadowOf(notificationService).isStoppedBySelf());
    }

    @Test
    public void retriesWithoutAPendingUnlockDoNothing() throws Exception {
        Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"));
        Intent retry = nextStarted(UnlockIntentService.class);
        assertEquals("com.pelvatix.net.CONNECTIVITY_CHANGE", retry.getAction());
        runUnlockService(retry);
        assertTrue(server.requests.isEmpty());
        assertTrue(RemoteSimlockManager.locked);
    }

    @Test
    public void customerCareScreenTakesTheNotificationDownAndCloses() {
        CustomerCareActivity activity = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        Intent cancel = nextStarted(NotificationService.class);
        assertTrue(cancel.getBooleanExtra("isCancel", false));
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediatekPhoneUnlocksThroughItsOwnManager() throws Exception {
        ShadowBuild.setHardware("mt6789");
        VZWRemoteSimlockManager.locked = true;
        Start.deliver(app, new Intent(UnlockConstants.ACTION_UNLOCK));
        runUnlockService(nextStarted(UnlockIntentService.class));
        assertFalse(VZWRemoteSimlockManager.locked);
        assertTrue(RemoteSimlockManager.locked);
        assertEquals(1, server.requests.size());
    }
}
