package com.pelvatix.echo;

import android.app.Application;
import android.content.Intent;

import com.pelvatix.echo.api.EchoAPI;
import com.pelvatix.echo.extended.ExtendedEchoAPI;
import com.pelvatix.echo.extended.model.JsonConfig;
import com.pelvatix.echo.service.EventHandlerService;
import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.telephony.TelephonyManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelvatix.echo.domain.worker.PublisherWorker;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import stubs.EchoServer;
import unnamed.ApiConfig;
import unnamed.EchoPreferences;
import unnamed.EventStoreKt;
import unnamed.RatState;
import unnamed.RatStore;
import unnamed.StoreState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A dropped call, from the OEM's phone-state broadcast to the report on the echo server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class CallDropReportingTest {
    Application app;
    EchoServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        server = new EchoServer("echo", "secret");
        EchoAPI.INSTANCE.setImei(app, "356938035643809");
        EchoAPI.INSTANCE.setMdn(app, "5551234567");
        ExtendedEchoAPI.INSTANCE.setExtendedEnvironment(app, new JsonConfig(server.url(), "echo", "secret"));
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    /** Runs what the services started and the main looper hold until the server has [count] posts. */
    void runUntilReceived(int count) throws Exception {
        for (int i = 0; i < 100 && server.received.size() < count; i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(EventHandlerService.class.getName())) {
                    Robolectric.buildService(EventHandlerService.class, started).create().startCommand(0, 1);
                }
            }
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(50);
        }
    }

    Intent phoneState(String reason, String state) {
        return new Intent("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY")
                .putExtra("reason", reason).putExtra("state", state);
    }

    @Test
    public void droppedCallIsPublished() throws Exception {
        Start.deliver(app, phoneState("LOST_SIGNAL", "CALL_STATE_IDLE"));
        runUntilReceived(1);

        assertEquals(1, server.received.size());
        String post = server.received.get(0);
        assertTrue(post, post.startsWith("/api/calldrops 356938035643809 [{\"reason\":\"LOST_SIGNAL\""));
        assertTrue(post, post.contains("\"mdn\":\"5551234567\""));
    }

    StoreState stored() throws Exception {
        return (StoreState) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.first(EventStoreKt.getEventStore(app).getData(), cont));
    }

    @Test
    public void normalEndsAndMissingImeiAreNotReported() throws Exception {
        // a reason of the ignored list (any case), and a state other than idle
        Start.deliver(app, phoneState("Normal", "CALL_STATE_IDLE"));
        Start.deliver(app, phoneState("LOST_SIGNAL", "CALL_STATE_OFFHOOK"));
        assertNull(shadowOf(app).getNextStartedService());

        // no IMEI (none set and the phone gives none): nothing is processed
        EchoAPI.INSTANCE.setImei(app, null);
        Start.deliver(app, phoneState("LOST_SIGNAL", "CALL_STATE_IDLE"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dropsThatCannotBeSentStayForTheNextRun() throws Exception {
        ExtendedEchoAPI.INSTANCE.setExtendedEnvironment(app, new JsonConfig(server.url(), "echo", "wrong"));
        Start.deliver(app, phoneState("LOST_SIGNAL", "CALL_STATE_IDLE"));
        for (int i = 0; i < 100 && !publisherRan(); i++) {
            runUntilReceived(1);
        }
        assertEquals(0, server.received.size());
        assertEquals(1, stored().getEvents().getCallDrops().size());

        // the next run, with the right password, sends and clears them
        ExtendedEchoAPI.INSTANCE.setExtendedEnvironment(app, new JsonConfig(server.url(), "echo", "secret"));
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(PublisherWorker.class));
        runUntilReceived(1);
        assertEquals(1, server.received.size());
        for (int i = 0; i < 50 && !stored().getEvents().getCallDrops().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, stored().getEvents().getCallDrops().size());
    }

    @Test
    public void prodDropsGoToTheAssetsProdHostAndStayStoredWhileItCannotBeReached() throws Exception {
        // a phone on which no environment was chosen: PROD, with the server config of the asset
        EchoPreferences.INSTANCE.remove(app, "environment");
        assertEquals("https://echo.example", new ApiConfig(app).getConfig().getHost());
        ShadowLog.clear();

        Start.deliver(app, phoneState("LOST_SIGNAL", "CALL_STATE_IDLE"));
        for (int i = 0; i < 100 && !publisherRan(); i++) {
            runUntilReceived(1);
        }
        // the login went to the PROD host, which can't be reached here; the drop waits for the next run
        boolean triedProdHost = ShadowLog.getLogsForTag("EchoLib").stream().anyMatch(log ->
                log.msg.startsWith("EchoService: post api/calldrops") && log.msg.contains("echo.example"));
        assertTrue(String.valueOf(ShadowLog.getLogsForTag("EchoLib").stream().map(log -> log.msg).toList()), triedProdHost);
        assertEquals(0, server.received.size());
        assertEquals(1, stored().getEvents().getCallDrops().size());

        // DEV takes the asset's other flavor
        assertTrue(EchoAPI.INSTANCE.setEnvironment(app, "DEV"));
        assertEquals("https://echo-dev.example", new ApiConfig(app).getConfig().getHost());
    }

    boolean publisherRan() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("PublisherWorker").get().stream()
                .anyMatch(w -> w.getState().isFinished());
    }

    int ratRecords() throws Exception {
        return ((RatState) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.first(RatStore.INSTANCE.get(app).getData(), cont))).getRecords().size();
    }

    @Test
    public void frequentRatChangesArePublished() throws Exception {
        // three RAT changes within the default 10 minutes reach the default amount of 3
        int[] types = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR, TelephonyManager.NETWORK_TYPE_LTE};
        for (int n = 1; n <= types.length; n++) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setDataNetworkType(types[n - 1]);
            Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"));
            for (int i = 0; i < 100 && ratRecords() < n; i++) {
                Thread.sleep(50);
            }
        }
        boolean widgetTold = shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.pelvatix.echo.action.ACTION_WIDGET_RAT_CHANGED".equals(i.getAction()));
        assertTrue(widgetTold);
        runUntilReceived(1);

        assertEquals(1, server.received.size());
        String post = server.received.get(0);
        assertTrue(post, post.startsWith("/api/frc 356938035643809 [{\"ratChanges\":[{\"fromRat\":null,\"rat\":\"LTE\""));
        assertTrue(post, post.contains("{\"fromRat\":\"NR\",\"rat\":\"LTE\""));
    }
}
