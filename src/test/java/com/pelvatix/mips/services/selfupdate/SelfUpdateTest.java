package com.pelvatix.mips.services.selfupdate;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;


import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.workers.ParseProfileWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.FileServer;
import unnamed.ProfileSource;
import unnamed.SettingsStore;
import unnamed.UpdateFlags;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BYOD self-update: boot, schedule, profile, APK download and install, and the next schedule. */
@RunWith(RobolectricTestRunner.class)
// WorkManager then reads the device's clock, which the test moves on.
@Config(instrumentedPackages = "androidx.work")
public class SelfUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    FileServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        server = new FileServer(folder.getRoot());
        ProfileSource.profileUrl = server.url("profile");
        shadowOf(app).grantPermissions("android.permission.INSTALL_PACKAGES");
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    void serve(String name, String body) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), body.getBytes(UTF_8));
    }

    @Test
    public void bootLeadsToSelfApkInstallAndDayModSchedule() throws Exception {
        serve("profile", "{\"data\":{\"daymod\":3,\"apps\":[{\"packageName\":\"" + app.getPackageName()
                + "\",\"apkVersion\":2,\"url\":\"" + server.url("mvs.apk") + "\"}]},\"alg\":\"\",\"sign\":\"\"}");
        serve("mvs.apk", "apk bytes");

        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Out of the box, the first update interval starts 15 minutes after boot.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);

        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        assertEquals(1, installer.getAllSessions().size());
        assertTrue(new File(app.getFilesDir(), "mvs.apk").exists());
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        ShadowLooper.idleMainLooper();
        // The system replaces the app with the new APK.
        Start.deliver(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertEquals(3, SettingsStore.getInt2("daymod", app));
        assertEquals(1, SettingsStore.getInt2("schedule_type", app));
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean("last_update_attempt_succeeded", false));
        assertFalse(new File(app.getFilesDir(), "mvs.apk").exists());
    }

    @Test
    public void missingProfileAdvancesTheSchedule() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);

        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("last_update_attempt_succeeded", true));
        assertEquals(1, SettingsStore.getInt2("schedule_iteration", app));
        assertEquals(0, app.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void onlyNewerApksAreUpdated() {
        App self = new App();
        self.packageName = app.getPackageName();
        self.apkVersion = 1;   // the manifest's versionCode
        assertFalse(ParseProfileWorker.isApkUpdateNeeded(app, self));
        self.apkVersion = 2;
        assertTrue(ParseProfileWorker.isApkUpdateNeeded(app, self));

        App other = new App();
        other.packageName = "com.example.other";
        other.apkVersion = 1;
        assertTrue(ParseProfileWorker.isApkUpdateNeeded(app, other));
        UpdateFlags.restrictToSelf = true;
        try {
            assertFalse(ParseProfileWorker.isApkUpdateNeeded(app, other));
        } finally {
            UpdateFlags.restrictToSelf = false;
        }
    }
}
