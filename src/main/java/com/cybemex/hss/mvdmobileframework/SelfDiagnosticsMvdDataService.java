/*
 * A bound Android service that hands device diagnostics to clients through one IDiagnosticsService
 * binder. Most getters call a single collector, log the result and return its JSON text, or null
 * when the collector gives nothing. The history getters query a window from
 * TimeUtils.startOfDay(TimeUtils.daysAgo(6)) to the current time. saveCurrentData records a
 * snapshot in static fields: a start time, an end time and a battery usage list. The idle, Wi-Fi,
 * Bluetooth, phone, cellular and app battery getters then append that snapshot to the stored
 * history, under a lock on the class object. Until saveCurrentData has stored a list, those
 * getters return only what the collectors give.
 */
package com.cybemex.hss.mvdmobileframework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUsageDiagnostics;
import unnamed.BatteryUsageEntry;
import unnamed.BatteryInfoCollector;
import unnamed.BluetoothInfoCollector;
import unnamed.BatteryUsageCollector;
import unnamed.DeviceInfoCollector;
import unnamed.DeviceInfoUtils;
import unnamed.DisplaySettingsStore;
import unnamed.DownloadBoosterCollector;
import unnamed.GpsInfoCollector;
import unnamed.HandoverInfoCollector;
import unnamed.IDiagnosticsService;
import unnamed.IpAddressCollector;
import unnamed.LastSaveTimeStore;
import unnamed.Log2;
import unnamed.MemoryUsageCollector;
import unnamed.NetworkInfoCollector;
import unnamed.AppUsageStore;
import unnamed.PlatformInfoCollector;
import unnamed.RamUsageCollector;
import unnamed.ReportDataCollector;
import unnamed.ScreenUsageCollector;
import unnamed.TimeUtils;
import unnamed.VspDataCollector;
import unnamed.WifiInfoCollector;
import unnamed.WifiUsageCollector;
import unnamed.WakelockScanner;
import unnamed.DisplayUsageCollector;

public class SelfDiagnosticsMvdDataService extends Service {
    /**
     * The single stub returned by every bind. Its methods may run concurrently on binder threads,
     * so each read or write of the shared snapshot takes the SelfDiagnosticsMvdDataService.class
     * lock.
     */
    public final IDiagnosticsService.Stub binder = new IDiagnosticsService.Stub() {
        @Override
        public String getMemoryUsageInfo() {

            JSONObject jObj = MemoryUsageCollector.collect();
            Log2.debug("SelfDiagnosticsMvdDataService getMemoryUsageInfo jObj " + jObj);
            // A null collector result reaches the caller as null, not as an empty JSON string;
            // most getters below follow the same pattern.
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getNetworkInfo() {
            TelephonyManager telephonyManager;
            // On a multi-SIM device the telephony manager comes from DeviceInfoUtils. Otherwise
            // the default TELEPHONY_SERVICE manager is used, and either one is handed to
            // NetworkInfoCollector.
            if (DeviceInfoUtils.isMultiSim(SelfDiagnosticsMvdDataService.this.getApplicationContext())) {
                telephonyManager = DeviceInfoUtils.getSimTelephonyManager(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            } else {
                telephonyManager = (TelephonyManager) SelfDiagnosticsMvdDataService.this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            }

            JSONObject jObj = NetworkInfoCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext(), telephonyManager);
            Log2.debug("SelfDiagnosticsMvdDataService getNetworkInfo jObj " + jObj);
            if( jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getWifiInfo() {

            JSONObject jObj = WifiInfoCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getWifiInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getIdleBatteryUsageInfo() {
            JSONObject jObj = BatteryUsageCollector.collectIdleUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            // Appends the saved snapshot's period and percent to the "from", "to" and "percent"
            // arrays, but only when the first snapshot entry is named IDLE_SIPPER; otherwise the
            // result is returned as collected.
            jObj = addCurrentDataToJson(jObj, "IDLE_SIPPER");
            Log2.debug("SelfDiagnosticsMvdDataService getIdleBatteryUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getWifiBatteryUsageInfo() {
            // The bounds are computed once, so collectWifiUsage and the fallback
            // collectWifiBatteryUsage query the same window.
            long startOfDay = TimeUtils.startOfDay(TimeUtils.daysAgo(6));
            long endDay = System.currentTimeMillis();
            JSONObject jObj = WifiUsageCollector.collectWifiUsage(startOfDay, endDay, SelfDiagnosticsMvdDataService.this.getApplicationContext());
            // The snapshot is merged only after saveCurrentData has stored a non-empty list; with
            // no list, or an empty one, the collector result is returned unchanged.
            if (getBatteryUsageList() != null && getBatteryUsageList().size() > 0) {
                try {
                    if (jObj != null) {
                        // The Wi-Fi result nests the battery series under "WifiBatteryUsage". The
                        // inner object gets the snapshot point and is stored back under the same
                        // key. If the key is missing, the JSONException is swallowed and the
                        // result goes out without the snapshot.
                        JSONObject wifiBatteryObject = jObj.getJSONObject("WifiBatteryUsage");
                        wifiBatteryObject =  addCurrentDataToJson(wifiBatteryObject, "WIFI_SIPPER");
                        jObj.put("WifiBatteryUsage", wifiBatteryObject);
                    } else {
                        // When collectWifiUsage returns null, a new object is built from the
                        // current Wi-Fi enabled state and collectWifiBatteryUsage. No snapshot
                        // point is added in this branch.
                        jObj = new JSONObject();
                        jObj.put("currentlyenabled", TimeUtils.isWifiEnabled(SelfDiagnosticsMvdDataService.this.getApplicationContext()));
                        JSONObject wifiBatteryObject =  WifiUsageCollector.collectWifiBatteryUsage(startOfDay, endDay, SelfDiagnosticsMvdDataService.this.getApplicationContext());
                        jObj.put("WifiBatteryUsage", wifiBatteryObject);
                    }
                } catch (Exception e) {
                }
            }
            Log2.debug("SelfDiagnosticsMvdDataService getWifiBatteryUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }

        }

        @Override
        public String getBluetoothBatteryUsageInfo() {
            JSONObject jObj = BatteryUsageCollector.collectBluetoothUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            jObj = addCurrentDataToJson(jObj, "BLUETOOTH_SIPPER");
            Log2.debug("SelfDiagnosticsMvdDataService getBluetoothBatteryUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getPhoneBatteryUsageInfo() {
            JSONObject jObj = BatteryUsageCollector.collectPhoneUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            jObj = addCurrentDataToJson(jObj, "PHONE_SIPPER");
            Log2.debug("SelfDiagnosticsMvdDataService getPhoneBatteryUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getCellularBatteryUsageInfo() {
            JSONObject jObj = BatteryUsageCollector.collectCellularUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            jObj = addCurrentDataToJson(jObj, "CELLULAR_SIPPER");
            Log2.debug("SelfDiagnosticsMvdDataService getCellularBatteryUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getLiveWallpaperInfo() {

            JSONObject jObj = DisplayUsageCollector.collectLiveWallpaper(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getLiveWallpaperInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getBrightnessInfo() {
            Log2.debug("SELF getBrightnessInfo start ");
            long startDay = TimeUtils.startOfDay(TimeUtils.daysAgo(6));
            long endDay = System.currentTimeMillis();

            JSONObject jObj = DisplayUsageCollector.collectBrightness(startDay, endDay, SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SELF startDay = " + startDay);
            Log2.debug("SELF endDay = " + endDay);
            Log2.debug("SELF jObj = " + jObj);
            Log2.debug("SELF getBrightnessInfo end ");
            Log2.debug("SelfDiagnosticsMvdDataService getBrightnessInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getScreenUsageInfo() {
            JSONObject jObj = ScreenUsageCollector.collect(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getScreenUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getBluetoothInfo() {

            JSONObject jObj = BluetoothInfoCollector.collect();
            Log2.debug("SelfDiagnosticsMvdDataService getBluetoothInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getRamUsageInfo() {
            JSONObject jObj = RamUsageCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getRAMUsageInfobj jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getApplicationInfo() {
            JSONArray jObj = null;
            try {
                // Any exception from the collector is printed and leaves jObj null, so the caller
                // receives null.
                jObj = AppUsageDiagnostics.collectApplicationInfo(SelfDiagnosticsMvdDataService.this.getApplicationContext(), true);
                Log2.debug("SelfDiagnosticsMvdDataService getApplicationInfo jObj " + jObj);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getBatteryInfo() {
            JSONObject jObj = BatteryInfoCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getBatteryInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getPartialWakelockUsageInfo() {
            JSONObject jObj = BatteryUsageCollector.collectPartialWakelockUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getPartialWakelockUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getFullWakelockUsageInfo() {
            JSONObject jObj = BatteryUsageCollector.collectFullWakelockUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getFullWakelockUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getAppBatteryUsageInfo() {
            JSONObject jObj = BatteryUsageCollector.collectAppUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            // The arrays start empty, so when stored history is null the snapshot becomes the
            // first point of new series.
            JSONObject appBatteryObject = new JSONObject();
            JSONArray fromArray =  new JSONArray();
            JSONArray toArray =  new JSONArray();
            JSONArray usageArray =  new JSONArray();

            // Holding the class lock keeps saveCurrentData from replacing the start time, end time
            // or list between the reads below.
            synchronized (SelfDiagnosticsMvdDataService.class) {
            if (getBatteryUsageList() != null && getBatteryUsageList().size() > 0) {
                if (jObj != null) {
                    try {
                        // If a key is missing, the arrays read before it keep their stored values
                        // and the rest stay empty.
                        fromArray = jObj.getJSONArray("from");
                        toArray = jObj.getJSONArray("to");
                        usageArray = jObj.getJSONArray("usage");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Each call adds one period. Its bounds go to "from" and "to", and its usage
                // object goes to "usage", so the new period lands at the same index in all three
                // arrays as long as the stored arrays were of equal length.
                fromArray.put(getStartTime());
                toArray.put(getEndTime());
                JSONObject usageObj = new JSONObject();
                // These five arrays run in parallel: the k-th element of each describes the same
                // battery entry.
                JSONArray appsNameArray = new JSONArray();
                JSONArray packageNameArray = new JSONArray();
                JSONArray versionArray = new JSONArray();
                JSONArray sourceArray = new JSONArray();
                JSONArray percentArray = new JSONArray();

                // Only app entries of the current period, system sippers excluded
                for (BatteryUsageEntry be: (List<BatteryUsageEntry>) getBatteryUsageList()) {
                    if ( (be.getUid() == getStartTime()) &&
                            !("BLUETOOTH_SIPPER".equals(be.getName()) ||
                                    "SCREEN_SIPPER".equals(be.getName()) ||
                                    "WIFI_SIPPER".equals(be.getName()) ||
                                    "CELLULAR_SIPPER".equals(be.getName()) ||
                                    "PHONE_SIPPER".equals(be.getName()) ||
                                    "IDLE_SIPPER".equals(be.getName()))) {
                        appsNameArray.put(be.getName());
                        packageNameArray.put(be.getPackageName());
                        versionArray.put(be.getVersion());
                        sourceArray.put(be.getSource());
                        percentArray.put(be.getPercent());
                    }
                }

                try {
                    usageObj.put("name", appsNameArray);
                    usageObj.put("packgename", packageNameArray);
                    usageObj.put("version", versionArray);
                    usageObj.put("source", sourceArray);
                    usageObj.put("percent", percentArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                usageArray.put(usageObj);
                try {
                    appBatteryObject.put("from", fromArray);
                    appBatteryObject.put("to", toArray);
                    appBatteryObject.put("usage", usageArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The rebuilt object replaces the collector result entirely, so any keys other
                // than from, to and usage are not returned.
                jObj = appBatteryObject;
            }
            }
            Log2.debug("SelfDiagnosticsMvdDataService getAppBatteryUsageInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getVspDataInfo() {
            JSONObject jObj = VspDataCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getVspDataInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getIpAddressInfo() {
            JSONObject jObj = IpAddressCollector.collect();
            Log2.debug("SelfDiagnosticsMvdDataService getIpaddressInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getTimeoutInfo() {
            JSONObject jObj = DisplayUsageCollector.collectTimeout(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getTimeoutInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getGpsInfo() {
            JSONObject jObj = GpsInfoCollector.collect(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getGpsInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getHandoverInfo() {
            JSONObject jObj = HandoverInfoCollector.collect(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getHandoverInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getDeviceInfo() {
            JSONObject jObj = DeviceInfoCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext(), false);
            Log2.debug("SelfDiagnosticsMvdDataService getDeviceInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getPlatformInfo() {

            JSONObject jObj = PlatformInfoCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getPlatformInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getReportDataInfo() {
            JSONObject jObj =  ReportDataCollector.collect(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());

            Log2.debug("SelfDiagnosticsMvdDataService getReportDataInfo jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getDownloadBoosterInfo() {
            JSONArray jArrayyObj = null;
            try {
                // The collector returns a string, which is parsed and reduced to its
                // "DownloadBoosterEvents" array. A parse failure or a missing key is printed and
                // gives a null result.
                String jobjStr = DownloadBoosterCollector.collect(SelfDiagnosticsMvdDataService.this.getApplicationContext(), null);
                JSONObject jObj = new JSONObject(jobjStr);

                jArrayyObj = jObj.getJSONArray("DownloadBoosterEvents");
                Log2.debug("SelfDiagnosticsMvdDataService getDownloadBoosterInfo jObj " + jArrayyObj);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(jArrayyObj != null) {
                return jArrayyObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public String getAppsGpsUsageJson() {

            JSONObject jObj = BatteryUsageCollector.collectGpsUsage(TimeUtils.startOfDay(TimeUtils.daysAgo(6)),
                    System.currentTimeMillis(), SelfDiagnosticsMvdDataService.this.getApplicationContext());
            Log2.debug("SelfDiagnosticsMvdDataService getAPPSGPSUsageJson jObj " + jObj);
            if(jObj != null) {
                return jObj.toString();
            } else {
                return null;
            }
        }

        @Override
        public boolean isSupported() {
            // Always reports support. Callers get no capability check beyond this.
            return true;
        }

        @Override
        public void saveCurrentData() {
            // Display settings and GPS wakelock usage are saved first. Each catches its own
            // errors, so a failure there does not stop the snapshot below.
            saveDisplaySettings(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            saveAppsUsingGpsWakelocksUsage(SelfDiagnosticsMvdDataService.this.getApplicationContext());
            try {
                long lastSaveTime = LastSaveTimeStore.getLastSaveTime(SelfDiagnosticsMvdDataService.this.getApplicationContext());
                // A stored last save time of -1 skips the snapshot and leaves the earlier static
                // values in place.
                if (lastSaveTime != -1) {
                    // The wakelock scan runs before the lock is taken, so readers are not blocked
                    // while it works.
                    List wakelockLists = new WakelockScanner(SelfDiagnosticsMvdDataService.this.getApplicationContext()).scanWakelockApps(false);
                    // Boot time is wall-clock now minus the time since boot. For example, now =
                    // 1,000,000,000 ms with 3,600,000 ms since boot gives a boot time of
                    // 996,400,000 ms.
                    long deviceBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                    // The current period starts at the last save, but never before boot
                    synchronized (SelfDiagnosticsMvdDataService.class) {
                    // With the boot time of 996,400,000, a last save at 990,000,000 is earlier, so
                    // the period starts at boot; a last save at 998,000,000 is used as it stands.
                    if (lastSaveTime >= deviceBootTime) {
                        setStartTime(lastSaveTime);
                    } else {
                        setStartTime(deviceBootTime);
                    }
                    setEndTime(System.currentTimeMillis());
                    // The list is built while the lock is held, so a reader never pairs the new
                    // start and end times with the old list.
                    setBatteryUsageList(new AppUsageStore(SelfDiagnosticsMvdDataService.this.getApplicationContext()).buildUsageList(getStartTime(), getEndTime(), wakelockLists));
                    }
                }
            } catch (Exception e) {
                Log2.error("Exception in saveCurrentData : " + e.getMessage());
            }
            Log2.debug("SelfDiagnosticsMvdDataService saveCurrentData jObj");
        }

        // Scans the apps holding wakelocks, keeps those that AppUsageStore.filterGpsApps selects,
        // and saves them tagged with the start of the current day. A null or empty selection saves
        // nothing, and any exception is only logged.
        public final void saveAppsUsingGpsWakelocksUsage(Context context)
        {
            try{
                List wakelockLists = new WakelockScanner(context).scanWakelockApps(false);
                AppUsageStore appUsageStore = new AppUsageStore(context);
                List currentList = AppUsageStore.filterGpsApps(context, wakelockLists);
                if(currentList != null && currentList.size() > 0) {
                    Log2.debug("GPS Wakelock application count currentList :" + currentList.size());
                    appUsageStore.saveGpsUsage(currentList, TimeUtils.startOfDay(System.currentTimeMillis()));
                }
            }
            catch (Exception e) {
                Log2.error("Exception in saveAppsUsingGPSWakelocksUsage: "+e.getMessage());
            }
        }

        // Reads the stored "from", "to" and "percent" arrays from jObj and returns the same object
        // with new elements added. For example, if the first list entry is named seriesType with
        // percent 4.2, and the start and end times are 100 and 200, the arrays gain 100, 200 and
        // 4.2. With no snapshot list, jObj is returned untouched.
        public final JSONObject addCurrentDataToJson(JSONObject jObj, String seriesType) {
            JSONArray fromArray =  new JSONArray();
            JSONArray toArray =  new JSONArray();
            JSONArray usageArray =  new JSONArray();
            synchronized (SelfDiagnosticsMvdDataService.class) {
            try {
                if (getBatteryUsageList() != null) {
                    if (jObj != null) {
                        fromArray = jObj.getJSONArray("from");
                        toArray = jObj.getJSONArray("to");
                        // This series keeps its values under "percent", while the app series in
                        // getAppBatteryUsageInfo uses "usage".
                        usageArray = jObj.getJSONArray("percent");
                    }

                    // Only the first entry of the current usage list is checked
                    Iterator iterator = getBatteryUsageList().iterator();
                    if (iterator.hasNext()) {
                        BatteryUsageEntry be = (BatteryUsageEntry) iterator.next();
                        // When the first entry has another name, the arrays are written back
                        // without new elements.
                        if (seriesType.equals(be.getName())) {
                            fromArray.put(getStartTime());
                            toArray.put(getEndTime());
                            usageArray.put(be.getPercent());
                        }
                    }

                    jObj.put("from", fromArray);
                    jObj.put("to", toArray);
                    jObj.put("percent", usageArray);
                }
            } catch (Exception e) {
                // A missing key or a failed put stops the merge part-way; the error is logged and
                // jObj is returned as it stands.
                Log2.error("Exception in addCurrentDataToJson : " + e.getMessage());

            }
            }
            return jObj;
        }

        // Stores the current time as the last save and TimeUtils.daysAgo(7) as the retention
        // value, then commits. Any exception is only logged.
        public final void saveDisplaySettings(Context context)
        {
            try {
                DisplaySettingsStore displaySettingsStore = new DisplaySettingsStore(context);
                displaySettingsStore.setLastSaved(System.currentTimeMillis());
                displaySettingsStore.setRetentionDays(TimeUtils.daysAgo(7));
                displaySettingsStore.commit();
            }
            catch (Exception e) {
                Log2.error("Exception in saveDisplaySettings : " + e.getMessage());
            }
        }
    };

    /**
     * This snapshot state is static, so it is shared by every binder call and service instance in
     * the process. A value of -1 for the start and end times means no snapshot has been taken yet.
     * These accessors do not lock: callers in this class take the class lock themselves when a
     * read spans several fields.
     */
    public static List batteryUsageList = null;
    public static long startTime = -1;
    public static long endTime = -1;

    public static List getBatteryUsageList() {
        return batteryUsageList;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static long getEndTime() {
        return endTime;
    }

    public static void setBatteryUsageList(List list) {
        batteryUsageList = list;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    public static void setEndTime(long time) {
        endTime = time;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log2.debug("SelfDiagnosticsMvdDataService onBind");
        // Every bind receives the same stub instance.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log2.debug("SelfDiagnosticsMvdDataService onUnbind");
        // Returns the result of Service.onUnbind, which is false by default, so onRebind is not
        // requested.
        return super.onUnbind(intent);
    }
}
