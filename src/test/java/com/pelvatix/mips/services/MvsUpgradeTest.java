package com.pelvatix.mips.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.pelvatix.mips.services.basicphone.services.MVSBPDownloadService;
import com.pelvatix.mips.services.receiver.MVSForceTriggerReceiver;
import com.pelvatix.mips.services.services.MVSUpgradeConnectionService;
import com.pelvatix.mips.services.simlock.service.UnlockIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

import stubs.FileServer;
import unnamed.ProfileSource;
import unnamed.SkuEntryDatabase;
import unnamed.SkuEntryStatus;
import unnamed.TimeUtils;

import static com.pelvatix.mips.services.SkuDownloadTest.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MVS upgrade connection downloads the profile and upgrades the MVS app and the installed apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallSessionShadow.class)
public class MvsUpgradeTest {
    static final String APP = "com.example.carrierapp";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    FileServer server;
    File mvsApk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        InstallSessionShadow.committed.clear();
        server = new FileServer(folder.getRoot());
        ProfileSource.profileUrl = server.url("profile.json");
        Files.write(new File(folder.getRoot(), "mvs.apk").toPath(), new byte[]{1, 2});
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), new byte[]{3});
        String json = "{\"data\":{\"apps\":["
                + "{\"packageName\":\"" + app.getPackageName() + "\",\"apkVersion\":999,\"url\":\"" + server.url("mvs.apk") + "\"},"
                + "{\"packageName\":\"" + APP + "\",\"apkVersion\":2,\"url\":\"" + server.url("app.apk") + "\"}]}}";
        Files.write(new File(folder.getRoot(), "profile.json").toPath(), json.getBytes("UTF-8"));
        mvsApk = new File(app.getFilesDir(), app.getPackageName() + ".apk");
        PackageInfo installed = new PackageInfo();
        installed.packageName = APP;
        installed.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int sessions() {
        return app.getPackageManager().getPackageInstaller().getAllSessions().size();
    }

    @Test
    public void fcmCampaignUpgradesMvsAndTheInstalledApps() throws Exception {
        broadcast(new Intent("com.pelvatix.mips.SEND_FCM_MESSAGE_APP_DOWNLOAD")
                .putExtra("content", "//VZWMVSC;{\"end\":" + (System.currentTimeMillis() + 86400000L) + ",\"cid\":\"c7\"}"));
        assertFalse(TimeUtils.getUpgradeFlag(app));
        runStartedServices(app);

        // MVS's own APK and the older installed app are both handed to PackageInstaller.
        assertEquals(mvsApk.getPath(), TimeUtils.getApkPath(app));
        assertTrue(mvsApk.exists());
        assertEquals(2, sessions());
        SkuEntryDatabase db = new SkuEntryDatabase(app);
        db.open();
        assertEquals(SkuEntryStatus.DOWNLOADED, db.find(APP).getStatus());
        db.close();

        // PackageInstaller reports MVS's own install (AppInstalledReceiver leaves it), then the
        // system replaces the app and tells it so.
        InstallSessionShadow.answer(app, 0, PackageInstaller.STATUS_SUCCESS);
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(mvsApk.exists());
    }

    @Test
    public void onDemandAndForcedTriggersUpgradeMvsWithoutCampaign() throws Exception {
        broadcast(new Intent("intent.action.rdd.upgradmvs").putExtra("site", "s").putExtra("xid", "x1").putExtra("cmd", "c"));
        Intent started = shadowOf(app).peekNextStartedService();
        assertTrue(started.getBooleanExtra("onDemandUpgrade", false));
        assertEquals("x1", started.getStringExtra("xid"));
        runStartedServices(app);
        assertTrue(mvsApk.exists());

        mvsApk.delete();
        broadcast(new Intent().setClassName(app, MVSForceTriggerReceiver.class.getName()));
        runStartedServices(app);
        assertTrue(mvsApk.exists());
    }

    @Test
    public void plainTriggerWithoutCampaignLeavesMvsAlone() throws Exception {
        MVSUpgradeConnectionService.triggerUpgradeConnection(app, false);
        runStartedServices(app);
        assertFalse(mvsApk.exists());
        assertEquals(1, sessions());
    }

    @Test
    public void powerConnectedWithoutCampaignDoesNothing() throws Exception {
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        runStartedServices(app);
        assertEquals(0, sessions());
        assertEquals(0L, TimeUtils.getLastRequestTime(app));
    }

    @Test
    public void failedSilentUpgradesSetTheCampaignEndAlarm() throws Exception {
        long end = System.currentTimeMillis() + 3600000L;
        TimeUtils.setUpgradeFlag(app, false);
        TimeUtils.setNextAlarm(app, end);
        ProfileSource.profileUrl = server.url("none.json");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        runStartedServices(app);
        assertEquals(1, TimeUtils.getRetryTime(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(end, alarm.getTriggerAtMs());
        // Off the charger, one failure: the alarm waits for the charger.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        runStartedServices(app);
        assertEquals(2, TimeUtils.getRetryTime(app));
        // Failed twice: the campaign-end alarm upgrades even off the charger.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MVSUpgradeConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void chargingDeviceUpgradesOnTheAlarm() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        broadcast(new Intent(app, com.pelvatix.mips.services.receiver.MVSSilentUpgradeAlarmReceiver.class));
        assertEquals(MVSUpgradeConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void invalidFcmMessageAndFeaturePhonesStartNothing() {
        broadcast(new Intent("com.pelvatix.mips.SEND_FCM_MESSAGE_APP_DOWNLOAD").putExtra("content", "{\"end\":1,\"cid\":\"c\"}"));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(TimeUtils.getUpgradeFlag(app));

        ShadowSystemProperties.override("vzw.sys.basicphone", "true");
        broadcast(new Intent().setClassName(app, MVSForceTriggerReceiver.class.getName()));
        broadcast(new Intent("intent.action.rdd.upgradmvs"));
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // On a basic phone the plug-in goes to the basic-phone download alone.
        assertEquals(MVSBPDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The SIM-unlock retry hears every plug-in too (it does nothing while no unlock is pending).
        assertEquals(UnlockIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
