package com.cybemex.hss.myverizon.rdd.proactive;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.cybemex.hss.myverizon.rdd.RddDevice;
import com.pelvatix.mips.services.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.UploadServer;
import unnamed.PhoneConstants;
import unnamed.ProactivePrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charge samples taken 30 minutes into charging, uploaded on the device's upload day. */
@RunWith(RobolectricTestRunner.class)
public class ProactiveTest {
    Application app;
    UploadServer server;
    JobScheduler jobs;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RddDevice.carrierPhone(app);
        server = new UploadServer();
        PhoneConstants.UPLOAD_URL = server.url("proactive");
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        battery(40);
    }

    @After
    public void tearDown() {
        server.close();
    }

    void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Power connected, and the job scheduler runs the job that the receiver enqueued. */
    void plugIn() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, ProactivePluginReceiver.class));
        assertEquals(ProactivePluginReceiverJobIntentService.class.getName(), jobs.getPendingJob(13990).getService().getClassName());
        jobs.cancel(13990);
        Robolectric.buildService(ProactivePluginReceiverJobIntentService.class).create().get()
                .onHandleWork(new Intent(Intent.ACTION_POWER_CONNECTED));
    }

    void runUpload() {
        assertEquals(ProactiveUploadJobIntentService.class.getName(), jobs.getPendingJob(13980).getService().getClassName());
        jobs.cancel(13980);
        Robolectric.buildService(ProactiveUploadJobIntentService.class).create().get()
                .onHandleWork(new Intent(app, ProactiveUploadJobIntentService.class));
    }

    @Test
    public void chargeSampleIsTakenAndUploadedOnTheUploadDay() throws Exception {
        server.reply = "{\"c\":{\"s\":0,\"d\":0},\"l\":\"#47#12\",\"m\":1}";
        plugIn();
        runUpload();
        assertEquals("#47#12", ProactivePrefs.getMdnList(app));

        // Uploaded today: this plug-in starts a 30-minute measurement.
        plugIn();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(ProactiveAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        battery(55);
        Start.deliver(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(ProactiveDataProcessJobIntentService.class.getName(), jobs.getPendingJob(13970).getService().getClassName());
        Robolectric.buildService(ProactiveDataProcessJobIntentService.class).create().get().onHandleWork(new Intent());
        JSONObject sample = new JSONArray(ProactivePrefs.getProactiveJson(app)).getJSONObject(0);
        assertEquals(40, sample.getInt("startbattery"));
        assertEquals(55, sample.getInt("endbattery"));

        ProactivePrefs.setLastUploadTime(app, System.currentTimeMillis() - 2 * 86400000L);
        plugIn();
        runUpload();
        assertEquals("PROACTIVE", server.requests.get(1).headers.getFirst("UPLOADTYPE"));
        assertEquals(55, new JSONObject(server.requests.get(1).body).getJSONArray("proactive").getJSONObject(0).getInt("endbattery"));
        assertEquals("[]", ProactivePrefs.getProactiveJson(app));
    }

    @Test
    public void unplugCancelsTheMeasurementAndTheMdnListGates() throws Exception {
        ProactivePrefs.setLastUploadTime(app, System.currentTimeMillis());
        plugIn();
        assertTrue(ProactivePrefs.isAlarmActive(app));
        ComponentName unplug = new ComponentName(app, ProactiveUnplugReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(unplug));
        Start.deliver(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Robolectric.buildService(ProactiveUnplugReceiverJobIntentService.class).create().get().onHandleWork(new Intent());
        assertFalse(ProactivePrefs.isAlarmActive(app));
        assertNull(alarms.peekNextScheduledAlarm());

        // The device's last two digits (47) are not in the list: no measurement, the unplug receiver off.
        ProactivePrefs.setMdnList(app, "#12");
        plugIn();
        assertFalse(ProactivePrefs.isAlarmActive(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(unplug));
    }
}
