package com.pelvatix.mips.services.carrier;

import android.app.Application;
import android.app.IntentService;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.FileServer;
import unnamed.CarrierPreferences;
import unnamed.CarrierUtils;
import unnamed.ProfileRequestHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The carrier profile for this make/model/MCC-MNC/GID1 is fetched from the server and applied. */
@RunWith(RobolectricTestRunner.class)
public class CarrierProfileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    FileServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        CarrierUtils.requestPending = false;
        server = new FileServer(folder.getRoot());
        ProfileRequestHandler.serverUrl = server.url("carrierprofile");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone-1");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("311480");
        shadowOf(tm).setGroupIdLevel1("ba01");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Files.write(new File(folder.getRoot(), "carrierprofile").toPath(), ("{\"mvsconfig\":["
                + "{\"makeinfo\":[\"Other\"],\"module\":[{\"id\":\"wfc\",\"submodules\":[{\"id\":\"enabled\",\"value\":\"no\"}]}]},"
                + "{\"makeinfo\":[\"acme\"],\"modelinfo\":[\"Phone-1\"],\"mcc\":[\"311\"],\"mnc\":[\"480\"],\"gid1\":[\"BA01\"],"
                + "\"module\":[{\"id\":\"wfc\",\"submodules\":[{\"id\":\"enabled\",\"value\":\"yes\"}]}]}]}").getBytes("UTF-8"));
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

    /** The system runs the carrier services that were started; returns how many. */
    int runCarrierServices() throws Exception {
        int count = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (!name.startsWith("com.pelvatix.mips.services.carrier.")) {
                continue;
            }
            Class<? extends IntentService> cls = Class.forName(name).asSubclass(IntentService.class);
            IntentService service = Robolectric.buildService(cls, started).create().get();
            cls.getMethod("onHandleIntent", Intent.class).invoke(service, started);
            count++;
        }
        return count;
    }

    String setting(String key) {
        return CarrierPreferences.getString(app, key);
    }

    @Test
    public void bootFetchesAndAppliesTheMatchingProfile() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, runCarrierServices());   // the fetch, then the apply that it starts
        assertEquals("yes", setting("module.wfc.enabled"));
        assertEquals("UPDATED", setting("appliedMode"));
    }

    @Test
    public void failedFetchSchedulesTheRetryJob() throws Exception {
        ProfileRequestHandler.serverUrl = server.url("missing");
        broadcast(new Intent("com.google.android.carrier.action.APP_ENABLED"));
        runCarrierServices();
        assertNull(setting("updatedProfile"));
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(7013, jobs.get(0).getId());
        assertTrue(!CarrierUtils.requestPending);
    }

    @Test
    public void noProfileForAnotherNetworkAndNothingBeforeTheSimIsReady() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, runCarrierServices());

        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_LOADED);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("310260");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runCarrierServices();
        assertTrue(setting("updatedProfile") != null);
        assertNull(setting("module.wfc.enabled"));
    }

    @Test
    public void forcedApplyAfterUpgradeAppliesTheStoredProfile() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runCarrierServices();
        CarrierPreferences.putString(app, "module.wfc.enabled", "changed");

        broadcast(new Intent("com.pelvatix.mips.services.FORCE_DEFAULT_PROFILE_APPLY").setPackage(app.getPackageName()));
        Start.awaitWork(app, "MVSCarrierProfileWorkManager");
        assertEquals("yes", setting("module.wfc.enabled"));
        assertEquals("DEFAULT", setting("appliedMode"));
    }
}
