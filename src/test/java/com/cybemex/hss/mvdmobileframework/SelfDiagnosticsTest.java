package com.cybemex.hss.mvdmobileframework;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.provider.Settings;

import com.cybemex.hss.myverizon.rdd.RddDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import unnamed.ConnectionIntentHandler;
import unnamed.IDiagnosticsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app binds the self-diagnostics service and reads the device's diagnostics as JSON. */
@RunWith(RobolectricTestRunner.class)
public class SelfDiagnosticsTest {
    Application app;
    IDiagnosticsService diagnostics;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RddDevice.carrierPhone(app);
        IBinder binder = Robolectric.buildService(SelfDiagnosticsMvdDataService.class).create().get()
                .onBind(new Intent(app, SelfDiagnosticsMvdDataService.class));
        diagnostics = IDiagnosticsService.Stub.asInterface(binder);
    }

    @Test
    public void boundServiceReportsWhatTheDeviceSays() throws Exception {
        assertTrue(diagnostics.isSupported());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 70)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
        JSONObject battery = new JSONObject(diagnostics.getBatteryInfo());
        assertEquals(70, battery.getInt("level"));
        assertEquals(310, battery.getInt("temperature"));

        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(
                new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setBssid("02:00:00:00:00:09").setRssi(-61).build());
        assertEquals("02:00:00:00:00:09", new JSONObject(diagnostics.getWifiInfo()).getString("bssid"));
        assertEquals("311480", new JSONObject(diagnostics.getNetworkInfo()).getString("operator"));

        new ConnectionIntentHandler(app).handle(new Intent().putExtra("networkType", "MOBILE")
                .putExtra("networkSubType", "LTE").putExtra("networkState", "CONNECTED"));
        JSONArray handovers = new JSONObject(diagnostics.getHandoverInfo()).getJSONArray("handovers");
        assertEquals("LTE", handovers.getJSONObject(0).getString("networkSubType"));
        assertEquals(0, new JSONArray(diagnostics.getDownloadBoosterInfo()).length());
    }

    @Test
    public void savedCurrentDataFeedsDisplayAndAppBatteryUsage() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.versionName = "2.1";
        maps.requestedPermissions = new String[]{Manifest.permission.WAKE_LOCK};
        shadowOf(app.getPackageManager()).installPackage(maps);
        diagnostics.saveCurrentData();   // first save: display settings only

        long saved = System.currentTimeMillis();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.maps")
                .setFirstTimeStamp(saved).setLastTimeStamp(saved + 60000).setTotalTimeInForeground(59000).build());
        diagnostics.saveCurrentData();   // then the current period's app usage
        JSONObject brightness = new JSONObject(diagnostics.getBrightnessInfo());
        assertEquals(120, brightness.getJSONArray("value").getInt(0));
        JSONObject apps = new JSONObject(diagnostics.getAppBatteryUsageInfo());
        JSONObject current = apps.getJSONArray("usage").getJSONObject(0);
        JSONArray packages = current.getJSONArray("packgename");
        for (int i = 0; i < packages.length(); i++) {
            // maps had all the foreground time of the period
            assertEquals("com.example.maps".equals(packages.getString(i)) ? 100 : 0, current.getJSONArray("percent").getInt(i));
        }
        assertTrue(packages.toString().contains("com.example.maps"));
    }
}
