package com.cybemex.hss.myverizon.rdd.analytics;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybemex.hss.myverizon.rdd.RddDevice;
import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACIMSRegistrationService;
import com.cybemex.hss.myverizon.rdd.analytics.receiver.RDDAnalyticsBootCompletedReceiver;
import com.cybemex.hss.myverizon.rdd.analytics.receiver.RDDAnalyticsPackageActionReceiver;
import com.cybemex.hss.myverizon.rdd.analytics.receiver.RDDAnalyticsSettingsChangeReceiver;
import com.cybemex.hss.myverizon.rdd.analytics.service.midnightService.RDDAnalyticsMidnightService;
import com.cybemex.hss.myverizon.rdd.analytics.service.packageActionService.RDDAnalyticsPackageActionService;
import com.cybemex.hss.myverizon.rdd.analytics.service.pluginBootCompleteService.RDDAnalyticsPlugINAndBootCompleteService;
import com.cybemex.hss.myverizon.rdd.analytics.service.settingsChangeService.RDDAnalyticsSettingsChangeService;
import com.pelvatix.mips.services.Start;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.AnalyticsStore;
import unnamed.ImsRegistrationTable;

import static com.cybemex.hss.myverizon.rdd.RddDevice.nextService;
import static com.cybemex.hss.myverizon.rdd.RddDevice.runIntentService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Device analytics broadcasts become records that the self-diagnostics read. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RddDevice.carrierPhone(app);
    }

    JSONArray records(String type) {
        AnalyticsStore store = new AnalyticsStore(app);
        try {
            return store.read(type, 0, Long.MAX_VALUE);
        } finally {
            store.close();
        }
    }

    @Test
    public void bootIsRecordedAndSetsTheMidnightSnapshot() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, RDDAnalyticsBootCompletedReceiver.class));
        Intent boot = nextService(app, RDDAnalyticsPlugINAndBootCompleteService.class);
        runIntentService(RDDAnalyticsPlugINAndBootCompleteService.class, boot);
        assertEquals(3, records(AnalyticsStore.BOOT).getJSONObject(0).getInt("trigger"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm midnight = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
        Start.deliver(app, shadowOf(midnight.operation).getSavedIntent());
        runIntentService(RDDAnalyticsMidnightService.class, nextService(app, RDDAnalyticsMidnightService.class));
        assertEquals(1, records(AnalyticsStore.MIDNIGHT).length());
    }

    @Test
    public void packageAddedOnceWithinFiveSeconds() throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
                .setClass(app, RDDAnalyticsPackageActionReceiver.class);
        Start.deliver(app, added);
        runIntentService(RDDAnalyticsPackageActionService.class, nextService(app, RDDAnalyticsPackageActionService.class));
        Start.deliver(app, added);
        assertNull(shadowOf(app).getNextStartedService());

        assertEquals("ADDED", records(AnalyticsStore.PACKAGE).getJSONObject(0).getString("action"));
        assertEquals("com.example.notes", records(AnalyticsStore.PACKAGE).getJSONObject(0).getString("packagename"));
    }

    @Test
    public void settingChangeGoesToAdvancedCallingAndImsHistory() throws Exception {
        Intent changed = new Intent("com.pelvatix.provider.ACTION_SETTING_CHANGED")
                .setClass(app, RDDAnalyticsSettingsChangeReceiver.class)
                .putExtra("setting", "ims_reg_status").putExtra("previous_value", "0").putExtra("new_value", "1");
        Start.deliver(app, changed);
        runIntentService(RDDAnalyticsSettingsChangeService.class, nextService(app, RDDAnalyticsSettingsChangeService.class));
        assertEquals("1", records(AnalyticsStore.SETTING).getJSONObject(0).getString("new_value"));

        // The job scheduler runs the two jobs that the handler enqueued.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(13020));
        assertEquals(ACIMSRegistrationService.class.getName(), jobs.getPendingJob(13021).getService().getClassName());
        Intent ims = new Intent(app, ACIMSRegistrationService.class).putExtra("state", "1").putExtra("time_stamp", System.currentTimeMillis());
        Robolectric.buildService(ACIMSRegistrationService.class).create().get().onHandleWork(ims);
        ImsRegistrationTable table = new ImsRegistrationTable(app);
        table.open();
        assertEquals("1", table.getRecords().getJSONArray("state").getString(0));
        table.close();
    }
}
