package com.cybemex.hss.mvm.common.datameter;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.RddDevice;
import com.pelvatix.mips.services.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.UploadServer;
import unnamed.DataMeterState;
import unnamed.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MMG data meter registration, posted to the SSF gateway (stand-in) and kept in SettingsStore. */
@RunWith(RobolectricTestRunner.class)
public class MMGRegistrationTest {
    static final int JOB_ID = 70707;
    static final int OUTGOING_CALL = 100000;
    Application app;
    UploadServer gateway;
    JobScheduler jobs;
    SettingsStore settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RddDevice.carrierPhone(app);
        MMGRegistrationService.settingsStore = null;
        MMGReceiver.setReceiving(false);
        DataMeterState.refreshState(app);
        gateway = new UploadServer();
        settings = SettingsStore.getInstance(app);
        settings.putString("ssfUrl", gateway.url("SSFGateway/WidgetUtils"), true);
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /** Enqueues a registration as the app does, then runs the job as the system's job scheduler would. */
    void register(int trigger, String engageUserId, String mvmUserId) {
        MMGRegistrationService.enqueueDefaultRegistration(app, trigger, engageUserId, mvmUserId);
        assertEquals(MMGRegistrationService.class.getName(), jobs.getPendingJob(JOB_ID).getService().getClassName());
        jobs.cancel(JOB_ID);
        Intent work = new Intent("com.cybemex.hss.mvm.common.datameter.action.MMG_REGISTRATION")
                .putExtra("triggerEventCode", trigger).putExtra("experience", "MobileFirst")
                .putExtra("engageUserId", engageUserId).putExtra("mvmUserId", mvmUserId);
        Robolectric.buildService(MMGRegistrationService.class).create().get().onHandleWork(work);
    }

    JSONObject sent(int i) throws Exception {
        return new JSONObject(gateway.requests.get(i).body);
    }

    @Test
    public void firstRegistrationIsPostedAndKept() throws Exception {
        // the receiver runs only inside the carrier's own app packages: here the call changes nothing
        Start.deliver(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "2125550100"));
        assertNull(jobs.getPendingJob(JOB_ID));
        assertFalse(settings.contains("triggerOutgoingPhoneCall"));

        gateway.reply = "{\"statusCode\":0}";
        register(OUTGOING_CALL, null, null);

        assertEquals(1, gateway.requests.size());
        UploadServer.Request request = gateway.requests.get(0);
        assertEquals("POST", request.method);
        assertEquals("/SSFGateway/WidgetUtils/mmgRegistration", request.path);
        assertEquals("MMG-Android", request.headers.getFirst("client_id"));
        JSONObject body = sent(0);
        // first registration: trigger + "needs data" event 1000, retry digit 0
        assertEquals(101000, body.getInt("reasonCode"));
        assertEquals("MF", body.getString("appName"));
        assertEquals(RddDevice.MDN, body.getString("deviceMdn"));
        assertEquals("Android", body.getString("deviceOS"));
        assertEquals("1.0", body.getString("appVersion"));   // the manifest's versionName
        assertTrue(settings.getBoolean("registered"));
        assertTrue(settings.getBoolean("registrationSuccess"));
        assertEquals(MMGReceiver.getHashedPhoneNumber(app, null), settings.getString("mdnFingerprint"));
        assertFalse(MMGReceiver.receiving);

        // nothing changed since: the next trigger sends nothing
        register(OUTGOING_CALL, null, null);
        assertEquals(1, gateway.requests.size());
    }

    @Test
    public void failuresAreCountedIntoTheReasonCodeUntilTheReservedCodeStopsRetries() throws Exception {
        gateway.reply = "{\"statusCode\":\"500\"}";
        register(OUTGOING_CALL, null, null);
        assertEquals(1, settings.getInt("retryCounter"));
        assertFalse(settings.getBoolean("registrationSuccess"));
        assertFalse(settings.contains("registered"));

        gateway.reply = "{\"statusCode\":19999}";
        register(OUTGOING_CALL, null, null);
        assertEquals(101001, sent(1).getInt("reasonCode"));
        assertEquals(5, settings.getInt("retryCounter"));

        // retries used up: no further request until the app version changes
        register(OUTGOING_CALL, null, null);
        assertEquals(2, gateway.requests.size());

        // an unreachable gateway counts as a failure too
        settings.remove("retryCounter");
        gateway.close();
        register(OUTGOING_CALL, null, null);
        assertEquals(1, settings.getInt("retryCounter"));
    }

    @Test
    public void usageGoesToTheWidgetAndRetryAfterHoldsLaterWork() throws Exception {
        gateway.reply = "{\"statusCode\":0,\"retryAfter\":\"120\",\"dataMeter\":\"{\\\"usage\\\":{\\\"experience\\\":\\\"TVP\\\","
                + "\\\"usageInKb\\\":\\\"2048\\\",\\\"daysLeft\\\":\\\"12\\\"},\\\"pollSettings\\\":{\\\"pollEnabled\\\":true,"
                + "\\\"longPollTime\\\":3600},\\\"res\\\":{\\\"title\\\":\\\"Data\\\"}}\"}";
        register(OUTGOING_CALL, null, null);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent usage = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.cybemex.hss.datameter.widget.action.UPDATE_USAGE_FROM_APP", usage.getAction());
        assertEquals(app.getPackageName(), usage.getPackage());
        assertEquals("2048", usage.getStringExtra("usageinkb"));
        assertEquals("12", usage.getStringExtra("daysLeft"));
        assertTrue(usage.getBooleanExtra("dmPollEnabled", false));
        assertEquals(3600L, usage.getLongExtra("dmLongPollTime", 0));
        assertEquals("Data", new JSONObject(settings.getString("res")).getString("title"));
        assertEquals("MobileFirst", settings.getString("experience"));

        // a caller with both user ids registers again; the gateway fails it and asks to wait
        gateway.reply = "{\"statusCode\":\"500\",\"retryAfter\":\"120\"}";
        register(10000, "engage-1", RddDevice.MDN);
        assertEquals(11200, sent(1).getInt("reasonCode"));
        assertEquals("engage-1", sent(1).getString("engageUserId"));
        assertTrue(settings.getLong("retryAfter") > System.currentTimeMillis() + 110000);
        register(10000, "engage-1", RddDevice.MDN);
        assertEquals(2, gateway.requests.size());

        // once the wait is over the retry goes out, and the user ids are kept on success
        settings.remove("retryAfter");
        gateway.reply = "{\"statusCode\":0}";
        register(10000, "engage-1", RddDevice.MDN);
        assertEquals(11201, sent(2).getInt("reasonCode"));
        assertEquals("engage-1", new JSONObject(settings.getString("engageRegistrationMap"))
                .getString(MMGReceiver.getHashedPhoneNumber(app, RddDevice.MDN)));
    }
}
