package com.pelvatix.mips.services.testdevices;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.RecordServer;
import unnamed.ServerConfig;
import unnamed.TestDeviceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A data SMS with "//VZWMVS;" makes the app ask the test-device server and keep its answer. */
@RunWith(RobolectricTestRunner.class)
public class TestDeviceTest {
    Application app;
    RecordServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new RecordServer();
        ServerConfig.baseUrl = server.url("testdevice");
        // the system, which sends data SMS broadcasts, holds BROADCAST_SMS
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BROADCAST_SMS);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId("311480000000001");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The system delivers a data SMS whose PDUs carry the text. */
    void dataSms(String... parts) throws Exception {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = parts[i].getBytes();
        }
        Start.deliver(app, new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:16001"))
                .putExtra("pdus", pdus));
    }

    /** The system runs the started service's work. */
    void runService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MVSTestDeviceService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MVSTestDeviceService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void dataSmsMarksTheTestDevice() throws Exception {
        server.store("testdevice/311480000000001/GSM", "{\"testdevice\":true}");
        dataSms("xx//VZW", "MVS;test");
        runService();
        assertEquals("GET", server.last().method);
        assertTrue(TestDeviceStore.isTestDevice(app));

        server.store("testdevice/311480000000001/GSM", "{\"testdevice\":false}");
        dataSms("//VZWMVS;");
        runService();
        assertFalse(TestDeviceStore.isTestDevice(app));
    }

    @Test
    public void otherSmsAndServerErrorsChangeNothing() throws Exception {
        dataSms("hello");
        assertNull(shadowOf(app).getNextStartedService());

        TestDeviceStore.setTestDevice(app, true);
        dataSms("//VZWMVS;x");
        runService();   // no record on the server: 404
        assertEquals(1, server.requests.size());
        assertTrue(TestDeviceStore.isTestDevice(app));
    }
}
