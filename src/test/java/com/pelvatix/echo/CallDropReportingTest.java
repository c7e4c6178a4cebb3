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
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubs.EchoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: a dropped call, from the OEM's phone-state broadcast to the report on the echo server. */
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
}
