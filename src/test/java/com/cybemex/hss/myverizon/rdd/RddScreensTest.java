package com.cybemex.hss.myverizon.rdd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cybemex.hss.myverizon.rdd.accessibility.TalkbackActivity;
import com.cybemex.hss.myverizon.rdd.datausage.RDDDataUsageActivity;
import com.cybemex.hss.myverizon.rdd.guidednav.GuidedNavActivity;
import com.cybemex.hss.myverizon.rdd.locationrequest.RDDLocationRequestActivity;
import com.cybemex.hss.myverizon.rdd.locationrequest.RDDLocationRequestService;
import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;
import com.pelvatix.mips.services.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import stubs.SessionServer;
import stubs.StubTls;
import unnamed.PhoneConstants;
import unnamed.RddConnectionClient;
import unnamed.RddPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that the session server asks for answer it on the session. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RddScreensTest {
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
        Intent connect = new Intent(app, RDDConnectionService.class).setAction("rdd.connect.connection").putExtra("tok", "T1");
        Robolectric.buildService(RDDConnectionService.class, connect).create().startCommand(0, 1);
        assertTrue(server.take().startsWith("CONNECT "));
        RddSessionTest.waitFor(() -> RddPreferences.getLastConnectionTime(app) > 0);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The server asks; the screen it opens is shown. */
    <T extends Activity> T ask(String command, Class<T> screen) throws Exception {
        server.send(command);
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(started == null ? 50 : 0);
        }
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    JSONObject reply() throws Exception {
        return new JSONObject(server.take());
    }

    @Test
    public void locationRequestSendsTheDevicesLocation() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        RDDLocationRequestActivity screen = ask("{\"cmd\":\"location\",\"xid\":\"L1\"}", RDDLocationRequestActivity.class);
        screen.findViewById(R.id.btn_right).performClick();
        // Without Play services the plain location service is started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RDDLocationRequestService.class.getName(), service.getComponent().getClassName());
        RDDLocationRequestService location = Robolectric.buildService(RDDLocationRequestService.class, service).create().get();
        location.onHandleIntent(service);

        JSONObject reply = reply();
        assertEquals("L1", reply.getString("xid"));
        assertEquals("LR000", reply.getString("code"));
        assertEquals(40.7, reply.getDouble("lat"), 0.001);
        assertTrue(reply.getBoolean("gps"));
    }

    @Test
    public void aSecondLocationRequestReportsItsOwnFix() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RDDLocationRequestService location = Robolectric.buildService(RDDLocationRequestService.class).create().get();
        for (double lat : new double[]{40.7, 41.9}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setAccuracy(500f); // too coarse to be taken as the last known fix
            fix.setTime(System.currentTimeMillis());
            java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
            // the GPS fix arrives while the service waits for it
            new Thread(() -> {
                while (!done.get()) {
                    shadowOf(locations).simulateLocation(fix);
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }).start();
            location.onHandleIntent(new Intent().putExtra("xid", "L" + lat).putExtra("cmd", "location"));
            done.set(true);
            assertEquals(lat, reply().getDouble("lat"), 0.001);
        }
    }

    @Test
    public void locationRefusedOrUnavailableIsReportedWithItsCode() throws Exception {
        RDDLocationRequestActivity refused = ask("{\"cmd\":\"location\",\"xid\":\"L2\"}", RDDLocationRequestActivity.class);
        refused.findViewById(R.id.btn_left).performClick();
        assertEquals("LR001", reply().getString("code"));

        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RDDLocationRequestActivity off = ask("{\"cmd\":\"location\",\"xid\":\"L3\"}", RDDLocationRequestActivity.class);
        off.findViewById(R.id.btn_right).performClick();
        assertEquals("LR003", reply().getString("code"));
    }

    @Test
    public void dataUsageIsSentOnlyWithConsent() throws Exception {
        RDDDataUsageActivity no = ask("{\"cmd\":\"datausage\",\"xid\":\"D1\"}", RDDDataUsageActivity.class);
        no.findViewById(R.id.btn_left).performClick();
        JSONObject refused = reply();
        assertEquals("D1", refused.getString("xid"));
        assertEquals("DU001", refused.getString("code"));

        RDDDataUsageActivity yes = ask("{\"cmd\":\"datausage\",\"xid\":\"D2\"}", RDDDataUsageActivity.class);
        yes.findViewById(R.id.btn_right).performClick();
        JSONObject usage = reply();
        assertEquals("DU000", usage.getString("code"));
        assertTrue(usage.has("totalRx"));
    }

    @Test
    public void guidedNavigationAnswersWithTheUsersChoice() throws Exception {
        GuidedNavActivity declined = ask("{\"cmd\":\"guidednav\",\"xid\":\"G1\",\"response\":{\"guide\":\"wifi\"}}", GuidedNavActivity.class);
        declined.findViewById(R.id.btn_left).performClick();
        JSONObject no = reply();
        assertEquals("G1", no.getString("xid"));
        assertEquals("GN003", no.getJSONObject("response").getString("code"));
        assertEquals("Declined", no.getJSONObject("response").getString("status"));

        // This device has no assistive service, so an accepted guide cannot start.
        GuidedNavActivity accepted = ask("{\"cmd\":\"guidednav\",\"xid\":\"G2\",\"response\":{\"guide\":\"wifi\"}}", GuidedNavActivity.class);
        accepted.findViewById(R.id.btn_right).performClick();
        JSONObject failed = reply().getJSONObject("response");
        assertEquals("GN001", failed.getString("code"));
        assertEquals("failure", failed.getString("result"));
    }

    @Test
    public void guidedNavigationAnswersOnceWhenTheTimeoutPassesAfterADecline() throws Exception {
        GuidedNavActivity declined = ask("{\"cmd\":\"guidednav\",\"xid\":\"G3\",\"response\":{\"guide\":\"wifi\"}}", GuidedNavActivity.class);
        declined.findViewById(R.id.btn_left).performClick();
        assertEquals("GN003", reply().getJSONObject("response").getString("code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(server.received.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void talkbackPromptOpensAccessibilitySettings() throws Exception {
        TalkbackActivity screen = ask("{\"cmd\":\"talkback\",\"xid\":\"A1\",\"talkback\":false}", TalkbackActivity.class);
        assertEquals(app.getString(R.string.tb_message_1_alt), ((TextView) screen.findViewById(R.id.tbTitle)).getText().toString());
        screen.findViewById(R.id.btn_right).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
