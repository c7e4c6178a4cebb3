package com.pelvatix.mips.services;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.os.PowerManager;

import com.pelvatix.mips.services.sku.service.SKUDownloadProfileJobIntentService;
import com.pelvatix.mips.services.sku.service.SKURetryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

import stubs.FileServer;
import unnamed.ProfileSource;
import unnamed.SkuEntry;
import unnamed.SkuEntryDatabase;
import unnamed.SkuEntryStatus;
import unnamed.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single-SKU carrier apps are downloaded from the profile, installed and their state kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallSessionShadow.class)
public class SkuDownloadTest {
    static final String APP = "com.example.carrierapp";
    static final String OTHER = "com.example.otherapp";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    FileServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        InstallSessionShadow.committed.clear();
        server = new FileServer(folder.getRoot());
        ProfileSource.profileUrl = server.url("profile.json");
        Files.write(new File(folder.getRoot(), "carrierapp.apk").toPath(), new byte[]{1, 2, 3});
        writeProfile(5, 7);
        ShadowSystemProperties.override("vzw.sys.singlesku", "true");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    void writeProfile(int version, int otherVersion) throws Exception {
        String json = "{\"data\":{\"apps\":["
                + "{\"packageName\":\"" + APP + "\",\"apkVersion\":" + version + ",\"url\":\"" + server.url("carrierapp.apk") + "\"},"
                + "{\"packageName\":\"" + OTHER + "\",\"apkVersion\":" + otherVersion + ",\"isDOWhitelisted\":true,"
                + "\"url\":\"" + server.url("missing.apk") + "\"}]}}";
        Files.write(new File(folder.getRoot(), "profile.json").toPath(), json.getBytes("UTF-8"));
    }

    /** The system delivers a broadcast to the manifest's receivers. */
    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system runs the work of each started IntentService. */
    void runStartedService() throws Exception {
        runStartedServices(app);
    }

    static void runStartedServices(Application app) throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("a service was started", started);
        for (; started != null; started = shadowOf(app).getNextStartedService()) {
            Class<? extends IntentService> cls = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
            IntentService service = Robolectric.buildService(cls, started).create().get();
            cls.getMethod("onHandleIntent", Intent.class).invoke(service, started);
        }
    }

    /** PackageInstaller answers the last committed session with the status, as the system does. */
    void answerInstall(int status) throws Exception {
        InstallSessionShadow.answer(app, InstallSessionShadow.committed.size() - 1, status);
    }

    SkuEntry entry(String packageName) {
        SkuEntryDatabase db = new SkuEntryDatabase(app);
        db.open();
        try {
            return db.find(packageName);
        } finally {
            db.close();
        }
    }

    @Test
    public void setupDownloadInstallsTheProfileApps() throws Exception {
        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD").putExtra("Reason", "FIRST"));
        runStartedService();

        SkuEntry entry = entry(APP);
        assertEquals(SkuEntryStatus.DOWNLOADED, entry.getStatus());
        assertEquals(5, entry.getProfileVersion());
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // The other app's APK is not on the server: its download failed and counts a retry.
        assertEquals(1, entry(OTHER).getRetryCount());
        assertEquals(SkuEntryStatus.NOT_DOWNLOADED, entry(OTHER).getStatus());

        answerInstall(PackageInstaller.STATUS_SUCCESS);
        runStartedService();
        assertEquals(SkuEntryStatus.UPGRADED, entry(APP).getStatus());
        assertFalse(new File(app.getFilesDir(), APP + ".apk").exists());
    }

    @Test
    public void failedInstallIsRetriedOnPowerConnected() throws Exception {
        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD"));
        runStartedService();
        answerInstall(PackageInstaller.STATUS_FAILURE);
        runStartedService();
        assertEquals(SkuEntryStatus.NOT_DOWNLOADED, entry(APP).getStatus());
        assertEquals(1, entry(APP).getRetryCount());

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        runStartedService();
        assertEquals(SkuEntryStatus.DOWNLOADED, entry(APP).getStatus());
        assertEquals(2, app.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void installedAppsAreMarkedUpgradedWithoutDownload() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.setLongVersionCode(5);
        shadowOf(app.getPackageManager()).installPackage(info);

        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD").putExtra("Reason", "second"));
        runStartedService();
        assertEquals(SkuEntryStatus.UPGRADED, entry(APP).getStatus());
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void afwInstallsOnlyWhitelistedApps() throws Exception {
        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD").putExtra("Reason", "AFW"));
        runStartedService();
        assertNull(entry(APP));
        assertEquals(1, entry(OTHER).getRetryCount());
    }

    @Test
    public void appRequestDownloadsThatApp() throws Exception {
        broadcast(new Intent("com.pelvatix.mips.intent.action.REQUEST_DOWNLOAD").putExtra("PACKAGE_NAME", APP));
        runStartedService();
        assertEquals(SkuEntry.TYPE_REQUESTED, entry(APP).getType());
        assertEquals(SkuEntryStatus.DOWNLOADED, entry(APP).getStatus());
        assertNull(entry(OTHER));
    }

    @Test
    public void nothingStartsForUnknownReasonOrOtherDevices() {
        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD").putExtra("Reason", "UNKNOWN"));
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSystemProperties.override("vzw.sys.singlesku", "false");
        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD").putExtra("Reason", "FIRST"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void failedProfileDownloadKeepsNothing() throws Exception {
        ProfileSource.profileUrl = server.url("none.json");
        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD").putExtra("Reason", "THIRD"));
        runStartedService();
        assertNull(entry(APP));
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void mvsReplacedRetriesDeletesItsApkAndAppliesTheDefaultProfile() throws Exception {
        File apk = new File(app.getFilesDir(), app.getPackageName() + ".apk");
        Files.write(apk.toPath(), new byte[]{1});
        TimeUtils.setApkPath(app, apk.getPath());

        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(apk.exists());
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(SKURetryService.class.getName(), retry.getComponent().getClassName());
        assertEquals(Intent.ACTION_MY_PACKAGE_REPLACED, retry.getAction());
        boolean applied = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            applied |= "com.pelvatix.mips.services.FORCE_DEFAULT_PROFILE_APPLY".equals(sent.getAction());
        }
        assertTrue(applied);
    }

    @Test
    public void batteryOptimizedAppQueuesTheJob() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        broadcast(new Intent("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD").putExtra("Reason", "FIRST"));
        assertNull(shadowOf(app).getNextStartedService());
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        assertEquals(SKUDownloadProfileJobIntentService.class.getName(),
                shadowOf(scheduler).getPendingJob(1303).getService().getClassName());

        // The job scheduler hands the work to the job service.
        Robolectric.buildService(SKUDownloadProfileJobIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra("STARTTIME", 1L));
        assertEquals(SkuEntryStatus.DOWNLOADED, entry(APP).getStatus());
    }
}
