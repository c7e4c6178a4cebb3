package com.cybemex.hss.myverizon.rdd;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybemex.hss.myverizon.rdd.receiver.RDDWAPMessageReceiver;
import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;
import com.pelvatix.mips.services.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import stubs.SessionServer;
import stubs.StubTls;
import unnamed.PhoneConstants;
import unnamed.RddConnectionClient;
import unnamed.RddPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A wake-up push starts the live diagnostic session with the session server. */
@RunWith(RobolectricTestRunner.class)
// the push receiver reads the test phone's clock
@Config(instrumentedPackages = "com.cybemex.hss.myverizon.rdd.receiver")
@LooperMode(LooperMode.Mode.PAUSED)
public class RddSessionTest {
    Application app;
    SessionServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CarrierPhone.setUp(app);
        StubTls.trustOnDevice();
        server = new SessionServer();
        PhoneConstants.dashboardUrl = server.url();
        PhoneConstants.apnBypassed = true;
        RDDWAPMessageReceiver.setToken(null);
        Start.forgetJobEnqueuers();
        RddConnectionClient.cleanUp(app);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    static Intent push(String rdd) throws Exception {
        return new Intent("com.cybemex.vns.action.notification.background")
                .putExtra("content", new JSONObject().put("text", "//VZWRDD;" + rdd).toString());
    }

    Intent startedConnection() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (RDDConnectionService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void wakeUpPushRunsTheSessionUntilTheUserEndsIt() throws Exception {
        SystemClock.setCurrentTimeMillis(Instant.parse("2025-06-02T18:45:00Z").toEpochMilli());
        Start.deliver(app, push("{\"cmd\":\"wakeup\",\"longcode\":\"900080\",\"site\":\"e\",\"tok\":\"T1\",\"o\":\"i\"}"));
        Intent connect = startedConnection();
        assertEquals("rdd.connect.connection", connect.getAction());
        assertEquals("T1", connect.getStringExtra("tok"));
        assertEquals("GCM", connect.getStringExtra("trigger"));

        ServiceController<RDDConnectionService> controller = Robolectric.buildService(RDDConnectionService.class, connect).create();
        controller.startCommand(0, 1);
        Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(foreground);

        String hello = server.take();
        assertEquals("CONNECT " + CarrierPhone.MDN + " T1 0 GCM 2025-06-02T18:45:00", hello);
        waitFor(() -> RddPreferences.getLastConnectionTime(app) > 0);
        waitFor(RddConnectionClient::isConnected);

        // The server's heartbeat is answered, and a request of the server opens its screen.
        server.send("HEARTBEAT");
        assertEquals("HEARTBEAT", server.take());
        server.send("{\"cmd\":\"datausage\",\"xid\":\"X1\"}");
        Intent screen = waitForActivity();
        assertEquals("com.cybemex.hss.myverizon.rdd.datausage.RDDDataUsageActivity", screen.getComponent().getClassName());
        assertEquals("X1", screen.getStringExtra("xid"));

        // Stop Diagnostics in the notification: the server is told and the session ends.
        Intent stop = new Intent(app, RDDConnectionService.class).setAction("UserTerminated");
        controller.get().onStartCommand(stop, 0, 2);
        String bye = server.take();
        assertTrue(bye, bye.startsWith("UserTerminated:" + CarrierPhone.MDN + "_T1_"));
        waitFor(() -> !RddConnectionClient.isConnected());
    }

    @Test
    public void poundDiagHearsTheSessionOutcomeOnTheLocalBus() throws Exception {
        List<String> heard = listen();
        server.connectReply = "REFUSED 2001";
        Intent connect = new Intent(app, RDDConnectionService.class).setAction("rdd.connect.connection")
                .putExtra("ispounddiag", true);
        Robolectric.buildService(RDDConnectionService.class, connect).create().startCommand(0, 1);
        assertTrue(server.take().startsWith("CONNECT " + CarrierPhone.MDN + " null 1 "));
        waitFor(() -> { shadowOf(android.os.Looper.getMainLooper()).idle(); return !heard.isEmpty(); });
        assertEquals("intent.action.rdd.connection.failed:2001", heard.get(0));
    }

    @Test
    public void messagesThatCannotStartASessionStartNone() throws Exception {
        // no token and not #DIAG: the service stops without connecting
        Intent connect = new Intent(app, RDDConnectionService.class).setAction("rdd.connect.connection");
        ServiceController<RDDConnectionService> controller = Robolectric.buildService(RDDConnectionService.class, connect).create();
        controller.startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // a background (non-interactive) message while the app is battery-optimized is only reported
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        Start.deliver(app, push("{\"cmd\":\"wakeup\",\"longcode\":\"900080\",\"site\":\"e\",\"tok\":\"T2\",\"o\":\"m\"}"));
        assertNull(startedConnection());
        android.app.job.JobScheduler jobs = app.getSystemService(android.app.job.JobScheduler.class);
        assertEquals("com.cybemex.hss.myverizon.rdd.service.RDDReportService",
                shadowOf(jobs).getPendingJob(13019).getService().getClassName());

        // while roaming nothing is started
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setIsNetworkRoaming(true);
        Start.deliver(app, push("{\"cmd\":\"wakeup\",\"longcode\":\"900080\",\"site\":\"e\",\"tok\":\"T3\",\"o\":\"i\"}"));
        assertNull(startedConnection());
        assertFalse(server.received.contains("CONNECT"));
    }

    List<String> listen() {
        List<String> heard = new ArrayList<String>();
        IntentFilter filter = new IntentFilter(RddConnectionClient.ACTION_ESTABLISHED);
        filter.addAction(RddConnectionClient.ACTION_FAILED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + (intent.hasExtra("ERROR_CODE") ? ":" + intent.getIntExtra("ERROR_CODE", 0) : ""));
            }
        }, filter);
        return heard;
    }

    Intent waitForActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
