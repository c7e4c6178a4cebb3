package com.cybemex.hss.myverizon.rdd.advancecalling;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybemex.hss.myverizon.rdd.RddDevice;
import com.cybemex.hss.myverizon.rdd.advancecalling.broadcast.ACConnectivityChangeReceiver;
import com.cybemex.hss.myverizon.rdd.advancecalling.broadcast.ACPhoneStateReceiver;
import com.cybemex.hss.myverizon.rdd.advancecalling.broadcast.ACUploadReceiver;
import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACConnectivityChangeService;
import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACPhoneStateService;
import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACUploadService;
import com.pelvatix.mips.services.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.UploadServer;
import unnamed.AcPreferences;
import unnamed.PhoneConstants;
import unnamed.PhoneStateHistory;

import static com.cybemex.hss.myverizon.rdd.RddDevice.nextService;
import static com.cybemex.hss.myverizon.rdd.RddDevice.runIntentService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Advanced Calling history from the carrier's broadcasts, uploaded once a day on power. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedCallingTest {
    Application app;
    UploadServer server;
    JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RddDevice.carrierPhone(app);
        server = new UploadServer();
        PhoneConstants.UPLOAD_URL = server.url("ac");
        PhoneConstants.UPLOAD_URL_BACKUP = server.url("ac-backup");
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    void powerConnected() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, ACUploadReceiver.class));
    }

    @Test
    public void historyIsUploadedAndTheServerAnswerKept() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE")
                .setClass(app, ACConnectivityChangeReceiver.class).putExtra("networkInfo", wifi));
        runIntentService(ACConnectivityChangeService.class, nextService(app, ACConnectivityChangeService.class));

        // Call states are kept only once the server has switched collection on (state 0).
        Intent call = new Intent("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY").setClass(app, ACPhoneStateReceiver.class)
                .putExtra("state", "ACTIVE").putExtra("call-id", "7").putExtra("radio", "LTE");
        Start.deliver(app, call);
        assertNull(shadowOf(app).getNextStartedService());
        AcPreferences.setServerCode(app, 0);
        Start.deliver(app, call);
        runIntentService(ACPhoneStateService.class, nextService(app, ACPhoneStateService.class));

        powerConnected();
        assertEquals(ACUploadService.class.getName(), jobs.getPendingJob(13010).getService().getClassName());
        server.reply = "{\"c\":{\"s\":1,\"d\":0},\"m\":2}";
        Robolectric.buildService(ACUploadService.class).create().get().onHandleWork(new Intent(app, ACUploadService.class));

        assertEquals(1, server.requests.size());
        assertEquals("/ac", server.requests.get(0).path);
        JSONObject sent = new JSONObject(server.requests.get(0).body);
        assertEquals(7, sent.getInt("dataversion"));
        assertEquals("ACTIVE", sent.getJSONObject("phonestate").getJSONArray("state").getString(0));
        assertEquals("CONNECTED", sent.getJSONObject("connectivitystate").getJSONArray("state").getString(0));
        assertEquals(1, AcPreferences.getAdvanceCallingState(app));
        assertEquals(2, AcPreferences.getDayMod(app));
        PhoneStateHistory history = new PhoneStateHistory(app);
        history.open();
        assertNull(history.getRecords());
        history.close();
    }

    @Test
    public void failedPrimaryGoesToBackupAndUploadsAtMostDaily() throws Exception {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        Intent change = new Intent().putExtra("networkInfo", mobile);
        new unnamed.ConnectivityChangeHandler().handleIntent(change, app);
        PhoneConstants.UPLOAD_URL = "http://127.0.0.1:1/none";
        Robolectric.buildService(ACUploadService.class).create().get().onHandleWork(new Intent(app, ACUploadService.class));
        assertEquals("/ac-backup", server.requests.get(0).path);
        // Before the first answer the state is -1 and the upload carries it as a snapshot.
        assertEquals(-1, new JSONObject(server.requests.get(0).body).getJSONObject("snapshot")
                .getJSONArray("snapshot").getJSONObject(0).getInt("ADVANCE CALLING STATUS"));

        powerConnected();
        assertNull(jobs.getPendingJob(13010));
        AcPreferences.setLastUploadTime(app, 0L);
        AcPreferences.setServerCode(app, 1);
        powerConnected();
        assertNull(jobs.getPendingJob(13010));
    }
}
