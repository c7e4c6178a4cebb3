package com.pelvatix.mips.venuemgmt;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.venuemgmt.ewd.EwdActiveEventReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import unnamed.EwdEventProcessor;
import unnamed.EwdSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EWD follows Wi-Fi and connectivity while the data SIM is a carrier SIM. */
@RunWith(RobolectricTestRunner.class)
public class EwdTest {
    Application app;
    TelephonyManager tm;
    SharedPreferences state;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator("311480");
        state = app.getSharedPreferences(EwdEventProcessor.PREFS, Context.MODE_PRIVATE);
        onWifi(false);
    }

    @After
    public void tearDown() {
        EwdSession.setActiveReceiver(null);
        Start.stopWork();
    }

    void onWifi(boolean wifi) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The receivers' work runs off the main thread; wait for its result. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    boolean activeRegistered() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof EwdActiveEventReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootStartsEwdWhichFollowsWifiAndConnectivity() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> "cellular".equals(state.getString(EwdEventProcessor.KEY_TRANSPORT, null)));
        assertTrue(activeRegistered());
        assertEquals("BootComplete", state.getString(EwdEventProcessor.KEY_ENTRY_POINT, null));

        // the system's Wi-Fi broadcast reaches the receiver that the session registered
        onWifi(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        await(() -> "wifi".equals(state.getString(EwdEventProcessor.KEY_TRANSPORT, null)));
        assertEquals("Enabled", state.getString(EwdEventProcessor.KEY_WIFI_STATE, null));
        assertEquals("WifiStateChange", state.getString(EwdEventProcessor.KEY_ENTRY_POINT, null));
        assertEquals(1, state.getInt(EwdEventProcessor.KEY_TRANSITIONS, 0));

        onWifi(false);
        app.sendBroadcast(new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"));
        await(() -> state.getInt(EwdEventProcessor.KEY_TRANSITIONS, 0) == 2);
        assertEquals("VzwConnectivityChange", state.getString(EwdEventProcessor.KEY_ENTRY_POINT, null));
    }

    @Test
    public void ewdStopsWhenTheDataSimIsNoCarrierSim() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        await(this::activeRegistered);

        shadowOf(tm).setSimOperator("26201");
        Start.deliver(app, new Intent("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED"));
        await(() -> !activeRegistered());
        assertFalse(state.getBoolean(EwdEventProcessor.KEY_IN_PROGRESS, true));

        // not in progress: connectivity is not followed
        BroadcastReceiver receiver = new EwdActiveEventReceiver();
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(200);
        assertFalse(state.contains(EwdEventProcessor.KEY_TRANSPORT));
    }
}
