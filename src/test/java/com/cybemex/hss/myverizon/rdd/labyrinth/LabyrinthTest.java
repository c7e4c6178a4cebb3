package com.cybemex.hss.myverizon.rdd.labyrinth;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cybemex.hss.myverizon.rdd.RddDevice;
import com.cybemex.hss.myverizon.rdd.labyrinth.web.LabyrinthServerComm;
import com.pelvatix.mips.services.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.UploadServer;
import unnamed.LabyrinthActivity;
import unnamed.LabyrinthPreferences;
import unnamed.PhoneConstants;
import unnamed.R;

import static com.cybemex.hss.myverizon.rdd.RddDevice.nextService;
import static com.cybemex.hss.myverizon.rdd.RddDevice.runIntentService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Labyrinth network events collected once the server switches collection on, uploaded on power, shown on the screen. */
@RunWith(RobolectricTestRunner.class)
public class LabyrinthTest {
    static final String ON = "{\"c\":{\"s\":0,\"d\":0},\"e\":{\"i\":\"id-1\",\"k\":\"key-1\"},\"m\":1,\"w\":1,\"t\":30000}";
    Application app;
    UploadServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RddDevice.carrierPhone(app);
        server = new UploadServer();
        PhoneConstants.PRIMARY_URL = server.url("labyrinth");
        PhoneConstants.BACKUP_URL = server.url("labyrinth-backup");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
    }

    @After
    public void tearDown() {
        server.close();
    }

    String screen() {
        LabyrinthActivity activity = Robolectric.buildActivity(LabyrinthActivity.class).setup().get();
        return ((TextView) activity.findViewById(R.id.labyrinthStatus)).getText().toString();
    }

    void upload() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, UploadReceiver.class));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(LabyrinthServerComm.class.getName(), jobs.getPendingJob(13011).getService().getClassName());
        Intent work = new Intent(app, LabyrinthServerComm.class).putExtra("ISLABYRINTH", true).putExtra("STATUS", 0);
        Robolectric.buildService(LabyrinthServerComm.class).create().get().onHandleWork(work);
        jobs.cancel(13011); // the work is done
    }

    void connectivityChange() throws Exception {
        Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE").setClass(app, LabyrinthConnectityChangeReceiver.class));
    }

    @Test
    public void newDeviceIsSwitchedOnCollectsAndUploads() throws Exception {
        assertTrue(screen().contains("Collection: off"));
        server.reply = ON;
        upload();
        assertEquals("LABYRINTH", server.requests.get(0).headers.getFirst("UPLOADTYPE"));
        assertTrue(screen(), screen().contains("Collection: on"));
        assertTrue(!screen().contains("Last upload: never"));

        // Wi-Fi comes up while the phone has no cellular signal.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        connectivityChange();
        runIntentService(LabyrinthConnectionService.class, nextService(app, LabyrinthConnectionService.class));
        assertTrue(LabyrinthPreferences.isNetworkDisconnected(app));

        // The no-signal alarm finds LTE again.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.pelvatix.mips.services.NO_SIGNAL_ALARM", alarm.getAction());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Start.deliver(app, alarm);
        runIntentService(LabyrinthConnectionService.class, nextService(app, LabyrinthConnectionService.class));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, LabyrinthPreferences.getLastNetworkType(app));

        // The next day's upload carries both events.
        LabyrinthPreferences.setLastUploadTime(app, System.currentTimeMillis() - Duration.ofDays(2).toMillis());
        upload();
        JSONObject sent = new JSONObject(server.requests.get(1).body);
        assertEquals(10, sent.getInt("dataversion"));
        JSONObject events = sent.getJSONObject("labyrinth");
        assertEquals(ConnectivityManager.TYPE_WIFI, events.getJSONArray("type").getInt(0));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, events.getJSONArray("subtype").getInt(1));
    }

    @Test
    public void offServerStopsCollectionAndUploadsAtMostDaily() throws Exception {
        server.reply = ON.replace("\"s\":0", "\"s\":1");
        upload();
        connectivityChange();
        assertNull(shadowOf(app).getNextStartedService());
        // Within 24 hours of the last upload nothing is enqueued.
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, UploadReceiver.class));
        assertNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(13011));
    }
}
