package com.cybemex.hss.myverizon.rdd;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cybemex.hss.myverizon.rdd.receiver.RDDRegistrationReceiver;
import com.cybemex.hss.myverizon.rdd.service.RDDRegistrationJobIntentService;
import com.pelvatix.mips.tandc.model.MVSSUWSettingsPreference;
import com.pelvatix.mips.tandc.services.MVSTandCSetupWizardServerRequestExecution;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RddServer;
import stubs.StubTls;
import unnamed.PhoneConstants;
import unnamed.RddPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device registers with the RDD server after boot or an outgoing call; the setup wizard's collection settings. */
@RunWith(RobolectricTestRunner.class)
public class RddRegistrationTest {
    Application app;
    RddServer server;
    JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CarrierPhone.setUp(app);
        StubTls.trustOnDevice();
        server = new RddServer();
        PhoneConstants.primaryRegistrationUrl = server.url("/register");
        PhoneConstants.secondaryRegistrationUrl = server.url("/register");
        PhoneConstants.apnBypassed = true;
        RDDRegistrationJobIntentService.setRegistered(false);
        // a registration thread of an earlier test may have written its attempt time
        app.getSharedPreferences(RddPreferences.FILE, Context.MODE_PRIVATE).edit().clear().commit();
        jobs = app.getSystemService(JobScheduler.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The job scheduler hands the queued registration to the job service. */
    void runRegistration(int trigger, String reason) {
        assertEquals(RDDRegistrationJobIntentService.class.getName(), shadowOf(jobs).getPendingJob(13013).getService().getClassName());
        jobs.cancel(13013);
        Robolectric.buildService(RDDRegistrationJobIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra("trigger", trigger).putExtra("reason", reason));
    }

    @Test
    public void afterBootTheDeviceRegisters() throws Exception {
        new RDDRegistrationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // 150 s after boot the alarm comes back to the receiver.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        Intent alarm = null;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            Intent saved = shadowOf(scheduled.operation).getSavedIntent();
            if ("com.cybemex.hss.myverizon.rdd.registration".equals(saved.getAction())) {
                alarm = saved;
            }
        }
        new RDDRegistrationReceiver().onReceive(app, alarm);
        runRegistration(1, "1700000000000 0");

        RddServer.Request request = server.take();
        assertEquals("/register", request.path);
        assertEquals(CarrierPhone.MDN, request.headers.get("PUSHID"));
        assertEquals(CarrierPhone.IMEI, request.headers.get("IMEI"));
        assertEquals("BC 1700000000000 0", request.headers.get("TRIGGER"));
        assertTrue(new JSONObject(request.body).has("Standard"));
        RddSessionTest.waitFor(() -> RddPreferences.getStoredMdn(app) != null);
        assertTrue(RddPreferences.isRegistered(app));
        assertEquals(CarrierPhone.MDN, RddPreferences.getStoredMdn(app));
    }

    @Test
    public void anOutgoingCallRegistersOncePerDay() throws Exception {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001111");
        new RDDRegistrationReceiver().onReceive(app, call);
        runRegistration(0, "1700000000000 0");
        assertEquals("OT 1700000000000 0", server.take().headers.get("TRIGGER"));
        RddSessionTest.waitFor(() -> RddPreferences.isRegistered(app));

        // the attempt was less than a day ago: nothing is queued
        new RDDRegistrationReceiver().onReceive(app, call);
        assertNull(shadowOf(jobs).getPendingJob(13013));
        // the #DIAG code is not a reason to register
        RddPreferences.saveLastRegistrationTime(app, 0);
        new RDDRegistrationReceiver().onReceive(app, call.putExtra(Intent.EXTRA_PHONE_NUMBER, PhoneConstants.DIAG_NUMBER));
        assertNull(shadowOf(jobs).getPendingJob(13013));
    }

    @Test
    public void aReplyWithoutRsLeavesTheDeviceUnregisteredAfterBothServers() throws Exception {
        server.replies.put("/register", "ERR");
        Robolectric.buildService(RDDRegistrationJobIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra("trigger", 1).putExtra("reason", "r"));
        server.take();
        server.take();
        Thread.sleep(300);
        assertFalse(RddPreferences.isRegistered(app));
    }

    @Test
    public void setupWizardSettingsSwitchTheCollections() throws Exception {
        MVSTandCSetupWizardServerRequestExecution wizard = new MVSTandCSetupWizardServerRequestExecution();
        wizard.context = app;
        ComponentName gps = new ComponentName(app, "com.cybemex.hss.myverizon.rdd.wifidata.receiver.RDDWifiStateReceiver");
        PackageManager pm = app.getPackageManager();
        wizard.persistAndBroadcastSettings(new ArrayList<>(Arrays.asList(new MVSSUWSettingsPreference("mvslocation", "disabled"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(gps));
        wizard.persistAndBroadcastSettings(new ArrayList<>(Arrays.asList(new MVSSUWSettingsPreference("mvslocation", "enabled"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(gps));
    }
}
