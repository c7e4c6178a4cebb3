/*
 * Walks the drive test from the widget's start button to the upload. The first tap opens
 * StartDtDialogActivity, whose positive button records that the dialog need not be shown again and
 * starts DriveTestService. The service then collects for the one-minute duration set in setUp,
 * posts its report to the stub server and removes the report file. The test moves the main
 * looper's clock forward to pass through the collection period, polls with real sleeps for work
 * done off the main thread, and finally taps again to check that the dialog is skipped.
 */
package com.pelvatix.echo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.pelvatix.echo.api.EchoAPI;
import com.pelvatix.echo.extended.ExtendedEchoAPI;
import com.pelvatix.echo.extended.model.JsonConfig;
import com.pelvatix.echo.service.DriveTestService;
import com.pelvatix.echo.ui.activity.StartDtDialogActivity;
import com.pelvatix.echo.ui.widget.WidgetRegistry;
import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubs.EchoServer;
import unnamed.DriveTestState;
import unnamed.EchoPreferences;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the drive test, from the widget's button to the uploaded report. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class DriveTestTest {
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
        // the duration the settings screen stores
        EchoPreferences.INSTANCE.putInt(app, "drive_test_duration_minutes", 1);
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    /** The launcher's part: the user taps the widget's start button. */
    void tapStart() throws Exception {
        // Sends what the widget's start button would send, then idles the main looper so the
        // resulting start request is made.
        WidgetRegistry.build(app, false).send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void driveTestRunsForItsDurationAndUploadsItsReport() throws Exception {
        tapStart();
        // the first start asks the user
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(StartDtDialogActivity.class.getName(), dialog.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(StartDtDialogActivity.class, dialog).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.positive_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The default passed is true, so false here means the click stored false.
        assertFalse(EchoPreferences.INSTANCE.getBoolean(app, "is_dt_dialog_allowed", true));

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DriveTestService.ACTION_START, start.getAction());
        // The start intent is only recorded, so the service is created and started by hand.
        Robolectric.buildService(DriveTestService.class, start).create().startCommand(0, 1);
        assertEquals(DriveTestState.COLLECTING, DriveTestService.getState());

        // Thirty seconds of the one-minute test: the service is still collecting and progress is
        // past 0.4; half the time gone would give about 0.5.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(DriveTestState.COLLECTING, DriveTestService.getState());
        assertTrue(DriveTestService.getProgress() > 0.4f);
        // Further one-second steps take the shadow clock past the minute; the real sleeps let the
        // upload finish off the main thread, for at most 100 rounds.
        for (int i = 0; i < 100 && server.received.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }

        assertEquals(DriveTestState.IDLE, DriveTestService.getState());
        assertEquals(1, server.received.size());
        String post = server.received.get(0);
        assertTrue(post, post.startsWith("/api/drivetest 356938035643809 {\"mdn\":\"5551234567\""));
        assertTrue(post, post.contains("\"driveTestRecords\":[{"));
        // -1 is the default passed in, so any other value means the upload stored its time.
        assertNotEquals(-1L, EchoPreferences.INSTANCE.getLong(app, "last_drive_test_timestamp", -1L));
        // The report file can be removed after the post is recorded, so this polls for up to 50 ×
        // 50 ms.
        for (int i = 0; i < 50 && new File(app.getFilesDir(), "drive_test_reports").list().length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, new File(app.getFilesDir(), "drive_test_reports").list().length);

        // later starts go straight to the test
        tapStart();
        // is_dt_dialog_allowed is now false, so no dialog activity is started and the service
        // start comes right away.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(DriveTestService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
    }
}
