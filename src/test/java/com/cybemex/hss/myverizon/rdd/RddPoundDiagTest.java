package com.cybemex.hss.myverizon.rdd;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cybemex.hss.myverizon.rdd.pounddiag.RDDPoundDiagConnectingActivity;
import com.cybemex.hss.myverizon.rdd.pounddiag.RDDPoundDiagFailActivity;
import com.cybemex.hss.myverizon.rdd.pounddiag.RDDPoundDiagSuccessActivity;
import com.cybemex.hss.myverizon.rdd.pounddiag.RDDPoundDiagWelcomeActivity;
import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;
import com.cybemex.hss.rdd.TransparentActivity;
import com.pelvatix.mips.services.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubs.SessionServer;
import stubs.StubTls;
import unnamed.PhoneConstants;
import unnamed.RddPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialling #DIAG leads through the diagnostics screens to the session's outcome; the outgoing-call prompt. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RddPoundDiagTest {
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
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    Intent nextActivity(Class<?> expected) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                assertEquals(expected.getName(), started.getComponent().getClassName());
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    Intent connectingScreenStarted() throws Exception {
        // The dialler sends the outgoing call as an ordered broadcast.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, PhoneConstants.POUND_CODE), null);
        Intent welcome = nextActivity(RDDPoundDiagWelcomeActivity.class);
        RDDPoundDiagWelcomeActivity welcomeScreen = Robolectric.buildActivity(RDDPoundDiagWelcomeActivity.class, welcome).setup().get();
        welcomeScreen.findViewById(R.id.btn_right).performClick();
        return nextActivity(RDDPoundDiagConnectingActivity.class);
    }

    @Test
    public void poundDiagConnectsAndShowsSuccess() throws Exception {
        Intent connecting = connectingScreenStarted();
        Robolectric.buildActivity(RDDPoundDiagConnectingActivity.class, connecting).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RDDConnectionService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("ispounddiag", false));

        Robolectric.buildService(RDDConnectionService.class, service).create().startCommand(0, 1);
        assertTrue(server.take().startsWith("CONNECT " + CarrierPhone.MDN + " null 1 "));
        Intent success = nextActivity(RDDPoundDiagSuccessActivity.class);
        RDDPoundDiagSuccessActivity screen = Robolectric.buildActivity(RDDPoundDiagSuccessActivity.class, success).setup().get();
        assertEquals(app.getString(R.string.pdwelcometomyverizondiagnostics_self),
                ((TextView) screen.findViewById(R.id.pdsuccessTextHeader)).getText().toString());
        server.hangUp();
    }

    @Test
    public void withNoAnswerTheTimeoutShowsTheFailScreen() throws Exception {
        Intent connecting = connectingScreenStarted();
        Robolectric.buildActivity(RDDPoundDiagConnectingActivity.class, connecting).setup();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // 60 s later the alarm fires.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        nextActivity(RDDPoundDiagFailActivity.class);
    }

    @Test
    public void theFailScreenNamesTheCause() {
        RDDPoundDiagFailActivity notInCall = Robolectric.buildActivity(RDDPoundDiagFailActivity.class,
                new Intent(app, RDDPoundDiagFailActivity.class).putExtra("ERROR_CODE", 2001)).setup().get();
        assertEquals(app.getString(R.string.pdcannotconnect_notincall), text(notInCall, R.id.pdfailText));
        assertEquals(View.VISIBLE, notInCall.findViewById(R.id.pdfailTitle).getVisibility());

        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        RDDPoundDiagFailActivity airplane = Robolectric.buildActivity(RDDPoundDiagFailActivity.class,
                new Intent(app, RDDPoundDiagFailActivity.class)).setup().get();
        assertEquals(app.getString(R.string.pdcannotconnect_airplanemode_on), text(airplane, R.id.pdfailText));
    }

    @Test
    public void otherNumbersAreLeftAlone() throws Exception {
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001111"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void powerConnectedAsksOnceForTheOutgoingCallPermission() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent prompt = nextActivity(TransparentActivity.class);
        assertEquals(TransparentActivity.class.getName(), prompt.getComponent().getClassName());
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, prompt).setup().get();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(android.Manifest.permission.PROCESS_OUTGOING_CALLS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(RddPreferences.isOutgoingCallPromptDisabled(app));
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thePromptClosesWhenThePermissionIsAlreadyGranted() {
        shadowOf(app).grantPermissions(android.Manifest.permission.PROCESS_OUTGOING_CALLS);
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
