package com.pelvatix.echo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelvatix.echo.ui.activity.SettingsActivity;

import com.pelvatix.echo.api.EchoAPI;
import com.pelvatix.echo.domain.worker.DriveTestReportUploadWorker;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/** The drive test, from the widget's button to the uploaded report. */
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
        // the settings screen's view models, as in EchoSettingsTest
        new EchoSettingsTest().forgetViewModelFactory();
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    /** The launcher's part: the user taps the widget's start button. */
    void tapStart() throws Exception {
        WidgetRegistry.build(app, false).send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void driveTestRunsForItsDurationAndUploadsItsReport() throws Exception {
        // the duration the settings screen stores
        EchoPreferences.INSTANCE.putInt(app, "drive_test_duration_minutes", 1);
        tapStart();
        // the first start asks the user
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(StartDtDialogActivity.class.getName(), dialog.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(StartDtDialogActivity.class, dialog).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.positive_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(EchoPreferences.INSTANCE.getBoolean(app, "is_dt_dialog_allowed", true));

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DriveTestService.ACTION_START, start.getAction());
        Robolectric.buildService(DriveTestService.class, start).create().startCommand(0, 1);
        assertEquals(DriveTestState.COLLECTING, DriveTestService.getState());

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(DriveTestState.COLLECTING, DriveTestService.getState());
        assertTrue(DriveTestService.getProgress() > 0.4f);
        for (int i = 0; i < 100 && server.received.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }

        assertEquals(DriveTestState.IDLE, DriveTestService.getState());
        assertEquals(1, server.received.size());
        String post = server.received.get(0);
        assertTrue(post, post.startsWith("/api/drivetest 356938035643809 {\"mdn\":\"5551234567\""));
        assertTrue(post, post.contains("\"driveTestRecords\":[{"));
        assertNotEquals(-1L, EchoPreferences.INSTANCE.getLong(app, "last_drive_test_timestamp", -1L));
        for (int i = 0; i < 50 && new File(app.getFilesDir(), "drive_test_reports").list().length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, new File(app.getFilesDir(), "drive_test_reports").list().length);

        // later starts go straight to the test
        tapStart();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(DriveTestService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void durationSetOnTheSettingsScreenIsTheTestsDuration() throws Exception {
        // the user opens the hidden settings, sets 0:02 in the duration picker and turns the start question off
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = EchoSettingsTest.list(settings);
        EchoSettingsTest.row(list, "Fast RAT change (FRC) settings").performClick();
        list = EchoSettingsTest.list(settings);
        EchoSettingsTest.row(list, "Drive test duration").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, ((NumberPicker) picker.findViewById(R.id.hoursPicker)).getValue());
        assertEquals(30, ((NumberPicker) picker.findViewById(R.id.minutesPicker)).getValue());
        ((NumberPicker) picker.findViewById(R.id.minutesPicker)).setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list = EchoSettingsTest.list(settings);
        assertEquals("00:02", ((TextView) EchoSettingsTest.row(list, "Drive test duration").findViewById(R.id.settingSubtitle)).getText().toString());
        ((Switch) EchoSettingsTest.row(list, "Ask before starting a drive test").findViewById(R.id.settingToggle)).setChecked(false);

        // the widget's start button starts the test at once
        tapStart();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DriveTestService.ACTION_START, start.getAction());
        long startedAt = SystemClock.elapsedRealtime();
        Robolectric.buildService(DriveTestService.class, start).create().startCommand(0, 1);

        // still collecting short of two minutes, done and uploaded once they are over
        ShadowLooper.idleMainLooper(110, TimeUnit.SECONDS);
        assertEquals(DriveTestState.COLLECTING, DriveTestService.getState());
        for (int i = 0; i < 60 && DriveTestService.getState() == DriveTestState.COLLECTING; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        long ran = SystemClock.elapsedRealtime() - startedAt;
        // samples are taken every 6 s, so the test ends at the first one past its two minutes
        assertTrue("ran " + ran + " ms", ran >= 120_000L && ran <= 127_000L);
        assertEquals(DriveTestState.IDLE, DriveTestService.getState());
        for (int i = 0; i < 100 && server.received.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0), server.received.get(0).startsWith("/api/drivetest 356938035643809 {\"mdn\":\"5551234567\""));
    }

    @Test
    public void aCutShortReportDoesNotHoldBackTheOthers() throws Exception {
        // the newest report was cut short (the phone turned off while it was written); it is tried first
        File reports = new File(app.getFilesDir(), "drive_test_reports");
        reports.mkdirs();
        Files.write(new File(reports, "report_2000.json").toPath(), "{\"mdn\":\"555".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(reports, "report_1000.json").toPath(),
                "{\"mdn\":\"5551234567\",\"startTimestamp\":1000}".getBytes(StandardCharsets.UTF_8));
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(DriveTestReportUploadWorker.class));
        for (int i = 0; i < 100 && server.received.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0), server.received.get(0).startsWith("/api/drivetest 356938035643809 {\"mdn\":\"5551234567\""));
    }
}
