package com.pelvatix.mips.services.mba_policy;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.mba_policy.service.MBABackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.JsonHttpsServer;
import stubs.StubTls;
import unnamed.NotificationStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's install of com.cybemex.ecid makes the app post its MBA request and show the promotion. */
@RunWith(RobolectricTestRunner.class)
public class MbaPolicyTest {
    static final String ECID = "com.cybemex.ecid";
    Application app;
    JsonHttpsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubTls.trustOnDevice();
        server = new JsonHttpsServer();
        UrlConfig.baseUrl = server.url();
        PackageInfo info = new PackageInfo();
        info.packageName = ECID;
        info.versionName = "2.4.1";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = ECID;
        java.io.File apk = new java.io.File(app.getCacheDir(), "ecid.apk");
        java.nio.file.Files.write(apk.toPath(), new byte[2048]);
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // the app itself installed it from its store page, as the installer
        shadowOf(app.getPackageManager()).setInstallSourceInfo(ECID, app.getPackageName(), app.getPackageName());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    void broadcast(Intent intent) throws Exception {
        Start.deliver(app, intent);
    }

    Intent packageAdded() {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ECID)).putExtra(Intent.EXTRA_UID, 10123);
    }

    /** The MBA service's start among the services started so far (other parts react to the same broadcasts); the list is then emptied. */
    Intent takeMbaStart() {
        Intent found = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (found == null && i.getComponent() != null
                    && MBABackgroundService.class.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        shadowOf(app).clearStartedServices();
        return found;
    }

    /** The system runs the started MBA service; waits for its request's answer on the main thread. */
    void runService() throws Exception {
        runService(takeMbaStart());
    }

    void runService(Intent started) throws Exception {
        assertNotNull("the MBA service was started", started);
        Service service = Robolectric.buildService(MBABackgroundService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the service stopped itself when its request was answered", shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void installPostsTheRequestAndShowsThePromotionOnce() throws Exception {
        server.answer("mbaPolicy", "{\"status\":\"ok\"}");
        broadcast(packageAdded());
        Intent started = takeMbaStart();
        assertEquals("package:" + ECID, started.getStringExtra("package"));
        runService(started);
        String body = server.bodies("mbaPolicy").get(0);
        assertTrue(body, body.contains("\"svcHdr\"") && body.contains("\"svcReq\""));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(12345));
        assertTrue(NotificationStatus.companion.isNotificationAlreadyShown(app));

        broadcast(packageAdded());
        assertNull(takeMbaStart());
    }

    @Test
    public void noAnswerSetsTheRetryAlarmAndTheRetryPostsAgain() throws Exception {
        broadcast(packageAdded());
        runService();
        assertFalse(NotificationStatus.companion.isNotificationAlreadyShown(app));
        Intent retry = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent saved = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (saved != null && "com.pelvatix.mips.services.mba_policy.retry_on_failure".equals(saved.getAction())) {
                retry = saved;
            }
        }
        assertNotNull("the MBA retry alarm is set", retry);

        server.answer("mbaPolicy", "{\"status\":\"ok\"}");
        broadcast(retry);
        runService();
        assertEquals(2, server.bodies("mbaPolicy").size());
        assertTrue(NotificationStatus.companion.isNotificationAlreadyShown(app));
    }

    @Test
    public void anotherInstallerGetsNothing() throws Exception {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(ECID, "com.other.store", "com.other.store");
        broadcast(packageAdded());
        assertNull(takeMbaStart());
    }

    @Test
    public void thePromotionPageShowsTheAppAndOpensTheStore() {
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("2.4.1", ((TextView) page.findViewById(unnamed.R.id.versionText)).getText().toString());
        page.findViewById(unnamed.R.id.openButton).performClick();
        assertEquals(Uri.parse("market://details?id=com.cybemex.ecid"), shadowOf(page).getNextStartedActivity().getData());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12345));
    }
}
