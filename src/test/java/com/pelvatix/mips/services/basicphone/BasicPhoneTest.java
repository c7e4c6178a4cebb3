package com.pelvatix.mips.services.basicphone;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.basicphone.receiver.BasicPhonePluginReceiver;
import com.pelvatix.mips.services.basicphone.services.BPAppInstalledJobIntentService;
import com.pelvatix.mips.services.basicphone.services.BPAppInstalledService;
import com.pelvatix.mips.services.basicphone.services.MVSBPDownloadJobIntentService;
import com.pelvatix.mips.services.basicphone.services.MVSBPDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.FileServer;
import unnamed.BPInstallStatusReceiver;
import unnamed.BasicPhonePrefs;
import unnamed.MVSDownloadHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Basic (feature) phone apps downloaded and installed on plug-in and after a system update. */
@RunWith(RobolectricTestRunner.class)
public class BasicPhoneTest {
    static final String APP = "com.pelvatix.basic.mail";
    static final byte[] APK = "apk bytes of the mail app".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    FileServer server;
    PackageInstaller installer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        ShadowSystemProperties.override("vzw.sys.basicphone", "true");
        shadowOf(app).grantPermissions("android.permission.INSTALL_PACKAGES");
        installer = app.getPackageManager().getPackageInstaller();
        server = new FileServer(folder.getRoot());
        Files.write(new File(folder.getRoot(), "mail.apk").toPath(), APK);
        MVSDownloadHandler.profileUrl = server.url("profile.json");
    }

    @After
    public void tearDown() {
        Start.stopWork();
        server.close();
    }

    void serveProfile() throws Exception {
        String profile = "{\"data\":{\"apps\":[{\"packageName\":\"" + APP + "\",\"apkVersion\":2,\"url\":\""
                + server.url("mail.apk") + "\"}]},\"alg\":\"\",\"sign\":\"\"}";
        Files.write(new File(folder.getRoot(), "profile.json").toPath(), profile.getBytes(StandardCharsets.UTF_8));
    }

    void notOptimizedForBattery() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * Answers the commit of the session as the installer does: its status IntentSender, filled in
     * with the status. Robolectric's commit has already sent that IntentSender with no status in it,
     * which the installer never does: that answer is dropped first.
     */
    void answerCommit(int sessionId, int status) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(1400);

        Intent sent = new Intent("com.pelvatix.mips.PACKAGE_INSTALL_STATUS")
                .setComponent(new ComponentName(app, BPInstallStatusReceiver.class));
        PendingIntent statusReceiver = PendingIntent.getBroadcast(app, sessionId, sent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        statusReceiver.send(app, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, APP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    JobInfo pendingJob(int jobId) {
        return shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
    }

    @Test
    public void plugInDownloadsAndInstallsTheProfileApps() throws Exception {
        serveProfile();
        notOptimizedForBattery();

        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(MVSBPDownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(MVSBPDownloadService.class, download).create().get().onHandleIntent(download);

        File apk = new File(app.getFilesDir(), APP + ".apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());
        assertTrue(BasicPhonePrefs.getDownloadTime(app) > 0);

        answerCommit(sessions.get(0).getSessionId(), PackageInstaller.STATUS_SUCCESS);
        Intent installed = shadowOf(app).getNextStartedService();
        assertEquals(BPAppInstalledService.class.getName(), installed.getComponent().getClassName());
        assertEquals(APP, installed.getStringExtra("PACKAGENAME"));
        Robolectric.buildService(BPAppInstalledService.class, installed).create().get().onHandleIntent(installed);
        assertFalse(apk.exists());
        assertTrue(BasicPhonePrefs.getDownloadTime(app) > 0);

        // The next plug-in finds the apps downloaded: no new session.
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MVSBPDownloadService.class, download).create().get().onHandleIntent(download);
        assertEquals(1, installer.getAllSessions().size());
    }

    @Test
    public void nonBasicPhoneDisablesThePlugInReceiver() throws Exception {
        ShadowSystemProperties.override("vzw.sys.basicphone", "false");
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BasicPhonePluginReceiver.class)));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(pendingJob(1401));
    }

    @Test
    public void bootAfterSystemUpdateClearsTheTimesAndDownloadsAgain() throws Exception {
        notOptimizedForBattery();
        // First boot only records the SDK level; a boot at the same level does nothing.
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Build.VERSION.SDK_INT, BasicPhonePrefs.getSavedSdkInt(app));
        assertNull(nextStartedServiceButAvs());

        BasicPhonePrefs.saveSdkInt(app, Build.VERSION.SDK_INT - 1);
        BasicPhonePrefs.setDownloadTime(app, 1000L);
        BasicPhonePrefs.setRetryTime(app, Long.MAX_VALUE);
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Build.VERSION.SDK_INT, BasicPhonePrefs.getSavedSdkInt(app));
        assertEquals(0L, BasicPhonePrefs.getDownloadTime(app));
        assertEquals(0L, BasicPhonePrefs.getRetryTime(app));
        Intent download = nextStartedServiceButAvs();
        assertEquals(MVSBPDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, download.getAction());
    }

    /** The next started service, past the AVS sync that each boot starts too. */
    Intent nextStartedServiceButAvs() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null
                && next.getComponent().getClassName().startsWith("com.pelvatix.vzwavs.")) {
        }
        return next;
    }

    @Test
    public void failedDownloadAndFailedInstallWaitForTheRetryTime() throws Exception {
        // Battery-optimized: the work goes to the job services.
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(MVSBPDownloadJobIntentService.class.getName(), pendingJob(1401).getService().getClassName());
        MVSBPDownloadJobIntentService downloadJob = Robolectric.buildService(MVSBPDownloadJobIntentService.class).create().get();
        Intent work = new Intent(app, MVSBPDownloadJobIntentService.class).setAction(Intent.ACTION_POWER_CONNECTED);

        // No profile on the server: retry later; before then nothing is tried.
        downloadJob.onHandleWork(work);
        assertTrue(BasicPhonePrefs.getRetryTime(app) > System.currentTimeMillis());
        serveProfile();
        downloadJob.onHandleWork(work);
        assertTrue(installer.getAllSessions().isEmpty());

        // Once the retry time is reached, the app is installed; the installer reports a failure.
        BasicPhonePrefs.setRetryTime(app, System.currentTimeMillis());
        downloadJob.onHandleWork(work);
        assertEquals(1, installer.getAllSessions().size());
        answerCommit(installer.getAllSessions().get(0).getSessionId(), PackageInstaller.STATUS_FAILURE);
        assertEquals(BPAppInstalledJobIntentService.class.getName(), pendingJob(1400).getService().getClassName());
        Robolectric.buildService(BPAppInstalledJobIntentService.class).create().get().onHandleWork(
                new Intent(app, BPAppInstalledJobIntentService.class)
                        .putExtra("PACKAGENAME", APP).putExtra("STATUS", PackageInstaller.STATUS_FAILURE));
        assertEquals(0L, BasicPhonePrefs.getDownloadTime(app));
        assertTrue(BasicPhonePrefs.getRetryTime(app) > System.currentTimeMillis());
        assertFalse(new File(app.getFilesDir(), APP + ".apk").exists());
        assertNotNull(pendingJob(1401));
    }
}
