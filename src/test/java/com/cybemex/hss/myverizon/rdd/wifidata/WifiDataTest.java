package com.cybemex.hss.myverizon.rdd.wifidata;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cybemex.hss.myverizon.rdd.RddDevice;
import com.cybemex.hss.myverizon.rdd.wifidata.receiver.RDDWifiDataPluginReceiver;
import com.cybemex.hss.myverizon.rdd.wifidata.receiver.RDDWifiStateReceiver;
import com.cybemex.hss.myverizon.rdd.wifidata.service.RDDWifiDataUploadService;
import com.cybemex.hss.myverizon.rdd.wifidata.service.wifistate.WifiDataStateService;
import com.pelvatix.mips.services.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.UploadServer;
import unnamed.PhoneConstants;
import unnamed.WifiDataPrefs;
import unnamed.WifiRecordStore;

import static com.cybemex.hss.myverizon.rdd.RddDevice.nextService;
import static com.cybemex.hss.myverizon.rdd.RddDevice.runIntentService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi connection events kept once the server switches collection on, uploaded on power. */
@RunWith(RobolectricTestRunner.class)
public class WifiDataTest {
    static final String ON = "{\"c\":{\"s\":0,\"d\":0},\"e\":{\"i\":\"server-7\",\"k\":\"key-7\"},\"t\":\"1700000000000\"}";
    Application app;
    UploadServer server;
    JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RddDevice.carrierPhone(app);
        server = new UploadServer();
        PhoneConstants.primaryUrl = server.url("wifi");
        PhoneConstants.fallbackUrl = server.url("wifi-fallback");
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    void upload() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, RDDWifiDataPluginReceiver.class));
        assertEquals(RDDWifiDataUploadService.class.getName(), jobs.getPendingJob(13012).getService().getClassName());
        jobs.cancel(13012);
        Robolectric.buildService(RDDWifiDataUploadService.class).create().get().onHandleWork(new Intent(Intent.ACTION_POWER_CONNECTED));
    }

    JSONObject records() throws Exception {
        WifiRecordStore store = new WifiRecordStore(app);
        try {
            return store.readAll();
        } finally {
            store.close();
        }
    }

    @Test
    public void connectionIsKeptAndUploadedOnceCollectionIsOn() throws Exception {
        server.reply = ON;
        upload();
        assertEquals("{\"Wifi Data\":\"COLLECTION DISABLED\"}", server.requests.get(0).body);
        assertEquals(0, WifiDataPrefs.getCollectionStatus(app));
        assertEquals("key-7", WifiDataPrefs.getServerKey(app));

        WifiInfo wifi = new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setBssid("02:00:00:00:00:07").setRssi(-55).build();
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE").setClass(app, RDDWifiStateReceiver.class));
        runIntentService(WifiDataStateService.class, nextService(app, WifiDataStateService.class));
        assertEquals("02:00:00:00:00:07", WifiDataPrefs.getLastBssid(app));

        upload();
        JSONObject sent = new JSONObject(server.requests.get(1).body);
        assertEquals(4, sent.getInt("dataversion"));
        assertEquals("CONNECTED", sent.getJSONObject("wifidata").getJSONArray("trigger").getString(0));
        assertEquals(-55, sent.getJSONObject("wifidata").getJSONArray("rssi").getInt(0));
        assertNull(records());
    }

    @Test
    public void offServerStopsCollectionAndTooLargeUploadsAreDropped() throws Exception {
        new unnamed.WifiDataStateHandler(app).handleIntent(new Intent().putExtra("trigger", "DISCONNECTED"));
        WifiDataPrefs.setCollectionStatus(app, 0);
        server.status = 413;
        upload();
        assertNull(records());

        WifiDataPrefs.setCollectionStatus(app, 1);
        Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE").setClass(app, RDDWifiStateReceiver.class));
        assertNull(shadowOf(app).getNextStartedService());
        Start.deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, RDDWifiDataPluginReceiver.class));
        assertNull(jobs.getPendingJob(13012));
    }
}
