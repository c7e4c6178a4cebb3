/*
 * Registers the device with one of two registration servers and caches its identity details once
 * registration succeeds. Creating the service first blocks while it gathers a service state, a
 * signal strength and an ambient temperature reading into RDDConnectionService; the listeners
 * deliver these on a private HandlerThread. Each work item then picks which server to try first
 * and makes up to two attempts under a shared lock. Each attempt POSTs identifiers as headers and
 * a JSON diagnostics body, either over an app APN network or the default route. The static
 * registered flag ends the loop early and is shared by every instance in the process.
 */
package com.cybemex.hss.myverizon.rdd.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

import unnamed.ApnChecker;
import unnamed.ApnConnector;
import unnamed.AppUsageDiagnostics;
import unnamed.BaseJobIntentService;
import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoUtils;
import unnamed.FeatureFlags;
import unnamed.Log2;
import unnamed.MiscTaskHelper;
import unnamed.NetworkProvider;
import unnamed.PhoneConstants;
import unnamed.RddPreferences;
import unnamed.SslFactoryProvider;
import unnamed.StandardDiagnostics;

public class RDDRegistrationJobIntentService extends BaseJobIntentService {
   /**
    * Static, so every instance and run in the process shares it; onHandleWork rewrites it at the
    * start of each run and replaces it with fallbackUrl before the second attempt, and
    * sendRegistrationRequest reads it directly.
    */
   public static String registrationUrl;
   public static String fallbackUrl;
   public TelephonyManager telephonyManager;
   public SensorManager sensorManager;
   public Sensor ambientSensor;
   public PhoneStateListener phoneStateListener;
   public SensorEventListener sensorListener;
   /**
    * Static and volatile so the attempt loop can check it outside the lock; once any run sets it
    * true, later runs in the same process skip both attempts until something calls
    * setRegistered(false).
    */
   public static volatile boolean registered = false;
   /**
    * Shared monitor that serializes registration attempts, so two concurrent runs cannot both POST
    * a registration.
    */
   public static Object lock = new Object();
   /**
    * Overwritten on each sendRegistrationRequest call; a null factory makes that call return null
    * before any connection is opened.
    */
   public SSLSocketFactory sslSocketFactory = null;
   /**
    * Started lazily by callbackHandler and quit in onDestroy; sensor and phone-state callbacks run
    * on it, so they can still fire while onCreate blocks in a latch wait.
    */
   private HandlerThread callbackThread;

   /**
    * Every call returns a new Handler, but all of them share the one looper, so runnables posted
    * through different calls still run in the order they were posted.
    */
   private Handler callbackHandler() {
      if (this.callbackThread == null) {
         this.callbackThread = new HandlerThread("RDDRegistrationCallbacks");
         this.callbackThread.start();
      }
      return new Handler(this.callbackThread.getLooper());
   }

   public static String getFallbackUrl() {
      return fallbackUrl;
   }

   public static String getRegistrationUrl() {
      return registrationUrl;
   }

   public static boolean isRegistered() {
      return registered;
   }

   public static Object getLock() {
      return lock;
   }

   public static void setFallbackUrl(String url) {
      fallbackUrl = url;
   }

   public static void setRegistrationUrl(String url) {
      registrationUrl = url;
   }

   public static void setRegistered(boolean value) {
      registered = value;
   }

   /**
    * Queues an intent for onHandleWork; the intent may carry an int "trigger" extra and a string
    * "reason" extra, which end up in the TRIGGER header.
    */
   public static void enqueue(Context context, Intent intent) {
      enqueueWork(context, RDDRegistrationJobIntentService.class, 13013, intent);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      Log2.debug("RDDRegistrationJobIntentService onCreate");

      try {
         this.readTelephonyData();
         this.readSensorData();
      } catch (Throwable e) {
         Log2.logException(e);
      }

   }

   @Override
   public void onDestroy() {
      // Passing 0 to listen drops every phone-state event, and the sensor listener is removed only
      // when a sensor was found, which mirrors the condition under which readSensorData registered
      // it.
      super.onDestroy();
      if (this.telephonyManager != null) {
         Log2.debug("cancelling phonestate listener.");
         this.telephonyManager.listen(this.phoneStateListener, 0);
      }

      if (this.sensorManager != null && this.ambientSensor != null) {
         Log2.debug("cancelling sensor listener.");
         this.sensorManager.unregisterListener(this.sensorListener);
      }

      if (this.callbackThread != null) {
         this.callbackThread.quit();
      }

      Log2.debug("RDDRegistrationJobIntentService onDestroy()");
   }

   @Override
   public void onHandleWork(Intent intent) {
      Log2.tagged("RDD_Registration", "RDDRegistrationJobIntentService onStartCommand() enter!" + intent.getAction());
      final Context context = this.getApplicationContext();
      if (ConnectivityUtils.isRoaming(context) && !ConnectivityUtils.isWifiConnected(context)) {
         Log2.debug("Device is roaming and no WIFI connected");
      } else {
         if (DeviceInfoUtils.isMiscTaskEnabled(context)) {
            MiscTaskHelper.run(context);
         }

         final int trigger = intent.getIntExtra("trigger", -1);
         final String reason = intent.getStringExtra("reason");
         (new Runnable() {
            @Override
            public void run() {
               Log2.tagged("RDD_Registration", "RDDRegistrationJobIntentService Thread enter!");
               // Randomly choose which of the two servers is tried first
               if (System.currentTimeMillis() % 10L < 5L) {
                  // Worked case: a time ending in 3 ms sends primary first and secondary as
                  // fallback, while one ending in 7 ms reverses the order.
                  RDDRegistrationJobIntentService.setRegistrationUrl(PhoneConstants.primaryRegistrationUrl);
                  RDDRegistrationJobIntentService.setFallbackUrl(PhoneConstants.secondaryRegistrationUrl);
               } else {
                  RDDRegistrationJobIntentService.setFallbackUrl(PhoneConstants.primaryRegistrationUrl);
                  RDDRegistrationJobIntentService.setRegistrationUrl(PhoneConstants.secondaryRegistrationUrl);
               }

               // Two passes at most: pass 0 uses the chosen first server, and pass 1 switches
               // registrationUrl to the fallback; a success on pass 0 makes pass 1 stop at the
               // isRegistered check.
               int attempt = 0;
               while (attempt < 2) {
                  if (isRegistered()) {
                     Log2.tagged("RDD_Registration", "First attempt succeeded. Cancelling 2nd attempt");
                     break;
                  }

                  try {
                     if (attempt > 0) {
                        RDDRegistrationJobIntentService.setRegistrationUrl(getFallbackUrl());
                     }

                     // A malformed URL is only logged here; the attempt below still runs, and
                     // sendRegistrationRequest then fails on the same URL and returns null.
                     String host = new URL(getRegistrationUrl()).getHost();
                     ApnConnector.setRouteType(5);
                     ApnConnector.setRoutingHost(host);
                     Log2.debug("Set APN routing hostname: " + host);
                  } catch (Exception e) {
                     Log2.debug("Exception: " + e.getMessage());
                  }

                  Object registrationLock = getLock();
                  synchronized(registrationLock) {
                     // Checked again inside the lock because another run may have registered while
                     // this one was waiting for the monitor.
                     if (!isRegistered()) {
                        int attemptNumber = attempt + 1;
                        Log2.tagged("RDD_Registration", "Executing registration attempt " + attemptNumber + " on server " + getRegistrationUrl());
                        // Stored before the outcome is known, so it records the last attempt
                        // rather than the last success.
                        RddPreferences.saveLastRegistrationTime(context, System.currentTimeMillis());
                        // Three paths: a requested app APN network, when supported and not
                        // bypassed; no attempt when that network or the old-style APN cannot be
                        // started; otherwise the default route with a null network. A null network
                        // on the first path leaves registered unchanged, so the next pass still
                        // runs.
                        if (!PhoneConstants.isApnBypassed() && ApnChecker.supportsAppApn(context)) {
                           Log2.debug("Using new APP APN. ");
                           Network network = NetworkProvider.requestAppApnNetwork(context);
                           if (network != null) {
                              Log2.debug("network.hashCode() = " + network.hashCode());
                              Log2.debug("New APP APN started. Open url connection ");
                              setRegistered(RDDRegistrationJobIntentService.registerOnService(RDDRegistrationJobIntentService.this, context, trigger, reason, network));
                           } else {
                              Log2.debug("Can't start New APN to register");
                           }
                        } else if (!PhoneConstants.isApnBypassed() && !ApnConnector.startApn(context)) {
                           Log2.debug("Can't start APN to register");
                        } else {
                           Log2.debug("Using old APP APN. ");
                           setRegistered(RDDRegistrationJobIntentService.registerOnService(RDDRegistrationJobIntentService.this, context, trigger, reason, (Network)null));
                        }

                        // Device identifiers are persisted only after a success.
                        if (isRegistered()) {
                           Log2.tagged("RDD_Registration", "registration attempt " + attemptNumber + " succeeded");
                           RddPreferences.saveRegistered(context, true);
                           RDDRegistrationJobIntentService.saveDeviceInfoFor(RDDRegistrationJobIntentService.this, context);
                        } else {
                           Log2.tagged("RDD_Registration", "registration attempt " + attemptNumber + " failed");
                        }

                        Log2.debug("Raw analytics from registration disabled...");
                     } else {
                        Log2.debug("RDD is already registered.");
                     }
                  }

                  ++attempt;
               }

               Log2.debug("Stop RDDRegistration Service");
               Log2.debug("RDDRegistrationJobIntentService Thread exit!");
            }
         }).run();
      }

      Log2.debug("RDDRegistrationJobIntentService onStartCommand() exit!");
   }

   /**
    * Builds a JSON object with a "Standard" section and, unless the app-usage flag equals
    * "disabled" in any case or the device is a feature phone, an "Application" section; a missing
    * flag counts as enabled. A section that fails is logged and left out, so with both failing the
    * result is "{}".
    */
   public final String buildDiagnostics(Context context) {
      JSONObject diagnostics = new JSONObject();

      String data;
      try {
         data = StandardDiagnostics.collect(context, "0", true);
         JSONObject standard = new JSONObject(data);
         diagnostics.put("Standard", standard);
      } catch (Exception e) {
         Log2.error("Exception in standard diag: " + e.getMessage());
      }

      try {
         if (!"disabled".equalsIgnoreCase(FeatureFlags.getAppUsageFlag(context)) && !ConnectivityUtils.isFeaturePhone(context)) {
            Log2.debug("RDDRegistrationJobIntentService: AppUsage flag is enabled or undefined");
            String appUsage = AppUsageDiagnostics.collect(context, "0", true);
            JSONObject application = new JSONObject(appUsage);
            diagnostics.put("Application", application);
         } else {
            Log2.debug("RDDRegistrationJobIntentService: AppUsage flag is disabled or device is featurephone");
         }
      } catch (Exception e) {
         Log2.error("Exception in Application diag: " + e.getMessage());
      }

      data = null;

      try {
         data = diagnostics.toString();
         Log2.debug("diagnosticsData: " + data);
      } catch (Exception e) {
         Log2.debug("Exception: " + e.getMessage());
      }

      return data;
   }

   /**
    * Static bridges that the anonymous Runnable in onHandleWork uses to reach instance methods
    * through an explicit service reference.
    */
   public static boolean registerOnService(RDDRegistrationJobIntentService service, Context context, int trigger, String reason, Network network) {
      return service.attemptRegistration(context, trigger, reason, network);
   }

   public static void saveDeviceInfoFor(RDDRegistrationJobIntentService service, Context context) {
      service.saveDeviceInfo(context);
   }

   /**
    * Waits up to five seconds for the first ambient temperature reading; a timeout is not an error
    * and registration goes ahead without it.
    */
   public final void readSensorData() {
      Log2.debug("getSensorData");
      final CountDownLatch latch = new CountDownLatch(1);
      Log2.debug("Latch count : " + latch.getCount());
      this.sensorManager = (SensorManager)this.getSystemService("sensor");
      // 13 is the ambient temperature sensor type
      this.ambientSensor = this.sensorManager.getDefaultSensor(13);
      if (this.sensorManager != null && this.ambientSensor != null) {
         this.sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
               Log2.debug("onSensorChanged");
               // Truncated toward zero, so a reading of 23.7 is stored as 23; the listener stays
               // registered until onDestroy, so later events keep overwriting the value.
               RDDConnectionService.setAmbientTemperature((int)event.values[0]);
               latch.countDown();
               Log2.debug("Latch count : " + latch.getCount());
            }
         };
         // Delivered on the callback thread rather than the calling thread, which is blocked in
         // await just below and so could not receive the event itself.
         this.sensorManager.registerListener(this.sensorListener, this.ambientSensor, 3, this.callbackHandler());

         try {
            latch.await(5000L, TimeUnit.MILLISECONDS);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      } else if (this.sensorManager == null) {
         Log2.debug("Cant get instance of Sensor Manager!");
      } else if (this.ambientSensor == null) {
         Log2.debug("Ambient sensor not available!");
      }

   }

   /**
    * Waits up to five seconds until two counts arrive from the phone-state listener, typically one
    * service-state change and one signal-strength change. The returned timeout flag is ignored. On
    * multi-SIM devices a failure to find the selected manager leaves telephonyManager null, so no
    * listening and no wait take place.
    */
   public final void readTelephonyData() {
      Log2.debug("getTelephonyData");
      final CountDownLatch latch = new CountDownLatch(2);
      Log2.debug("Latch count : " + latch.getCount());
      if (DeviceInfoUtils.isMultiSim(this.getApplicationContext())) {
         try {
            this.telephonyManager = DeviceInfoUtils.getVerizonTelephonyManager(this.getApplicationContext());
         } catch (Exception e) {
            Log2.debug("No verizon sim found");
         }
      } else {
         this.telephonyManager = (TelephonyManager)this.getSystemService("phone");
      }

      // The listener is built on the callback thread so that its callbacks are delivered there; it
      // is posted before the listen call, and the single looper runs the two posts in that order,
      // so the listener exists when listen runs.
      this.callbackHandler().post(new Runnable() {
         @Override
         public void run() {
            RDDRegistrationJobIntentService.this.phoneStateListener = new PhoneStateListener() {
               @Override
               public void onServiceStateChanged(ServiceState state) {
                  super.onServiceStateChanged(state);
                  Log2.debug("onServiceStateChanged");
                  // Counts down on every service-state change, so two such changes alone release
                  // the wait even without a signal-strength event.
                  RDDConnectionService.setServiceState(state.getState());
                  latch.countDown();
                  Log2.debug("Latch count : " + latch.getCount());
               }

               @Override
               public void onSignalStrengthsChanged(SignalStrength strength) {
                  super.onSignalStrengthsChanged(strength);
                  Log2.debug("onSignalStrengthsChanged");
                  RDDConnectionService.setSignalStrength(strength);
                  // Guarded so that repeated signal updates do not log a count that is already at
                  // zero.
                  if (latch.getCount() != 0L) {
                     latch.countDown();
                     Log2.debug("Latch count : " + latch.getCount());
                  }

               }
            };
         }
      });
      if (this.telephonyManager != null) {
         // 257 listens for service state and signal strength changes
         this.callbackHandler().post(new Runnable() {
            @Override
            public void run() {
               RDDRegistrationJobIntentService.this.telephonyManager.listen(RDDRegistrationJobIntentService.this.phoneStateListener, 257);
            }
         });

         try {
            // Example: one service-state callback and one signal-strength callback bring the count
            // from 2 to 0 and the wait returns at once; with only one of them it waits the full
            // five seconds.
            latch.await(5000L, TimeUnit.MILLISECONDS);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Returns true only when an MDN can be read and the response body contains "RS:" anywhere; a
    * null or empty MDN sends no request.
    */
   public final boolean attemptRegistration(Context context, int trigger, String reason, Network network) {
      String mdn;
      // On multi-SIM devices a failure to pick the manager passes a null manager to getMdnForSim.
      if (DeviceInfoUtils.isMultiSim(context)) {
         TelephonyManager manager;
         try {
            manager = DeviceInfoUtils.getVerizonTelephonyManager(context);
         } catch (Exception e) {
            Log2.debug("No verizon sim found");
            manager = null;
         }

         mdn = ConnectivityUtils.getMdnForSim(context, manager);
      } else {
         mdn = ConnectivityUtils.getMdn(context);
      }

      boolean success = false;
      if (mdn != null && !mdn.isEmpty()) {
         String response = this.sendRegistrationRequest(context, network, mdn, trigger, reason);
         Log2.debug("Registration response: " + response);
         if (response != null && response.contains("RS:")) {
            success = true;
         }
      }

      return success;
   }

   /**
    * Stores OS, app and identity details in RddPreferences. The OS value joins the release and the
    * build fingerprint with a colon.
    */
   public final void saveDeviceInfo(Context context) {
      String osVersion = ConnectivityUtils.getOsRelease() + ":" + Build.FINGERPRINT;
      String appVersionName = DeviceInfoUtils.getAppVersionName(context);
      String appVersionCode = DeviceInfoUtils.getAppVersionCode(context);
      boolean ignoringBatteryOptimizations = DeviceInfoUtils.isIgnoringBatteryOptimizations(context);
      int mvmVersionCode = DeviceInfoUtils.getMvmVersionCode(context);
      Log2.debug("Save Device Info");
      Log2.debug("OS Version: " + osVersion);
      Log2.debug("App Version Name: " + appVersionName);
      Log2.debug("App Version Code: " + appVersionCode);
      Log2.debug("isIgnoringBatteryOptimizations: " + ignoringBatteryOptimizations);
      String mdn;
      String imsi;
      String iccid;
      if (DeviceInfoUtils.isMultiSim(context)) {
         TelephonyManager manager;
         // The second manager in the list is saved under the "second" keys, then the manager
         // chosen by DeviceInfoUtils is saved as the main entry.
         if (DeviceInfoUtils.hasSecondSim(context)) {
            manager = (TelephonyManager)DeviceInfoUtils.getTelephonyManagers(context).get(1);
            mdn = ConnectivityUtils.getMdnForSim(context, manager);
            imsi = ConnectivityUtils.getImsiForSim(context, manager);
            iccid = ConnectivityUtils.getIccidForSim(context, manager);
            RddPreferences.saveSecondMdn(context, mdn);
            RddPreferences.saveSecondImsi(context, imsi);
            RddPreferences.saveSecondIccid(context, iccid);
            Log2.debug("Saved MDN 2: " + mdn);
            Log2.debug("Saved IMSI 2 : " + imsi);
            Log2.debug("Saved ICCID 2 : " + iccid);
         }

         manager = DeviceInfoUtils.getVerizonTelephonyManager(context);
         mdn = ConnectivityUtils.getMdnForSim(context, manager);
         imsi = ConnectivityUtils.getImsiForSim(context, manager);
         iccid = ConnectivityUtils.getIccidForSim(context, manager);
         RddPreferences.saveMdn(context, mdn);
         RddPreferences.saveImsi(context, imsi);
         RddPreferences.saveIccid(context, iccid);
         Log2.debug("Saved MDN 1: " + mdn);
         Log2.debug("Saved IMSI 1 : " + imsi);
         Log2.debug("Saved ICCID 1 : " + iccid);
      } else {
         mdn = ConnectivityUtils.getMdn(context);
         imsi = ConnectivityUtils.getImsi(context);
         iccid = ConnectivityUtils.getIccid(context);
         RddPreferences.saveMdn(context, mdn);
         RddPreferences.saveImsi(context, imsi);
         RddPreferences.saveIccid(context, iccid);
         Log2.debug("Saved MDN: " + mdn);
         Log2.debug("Saved IMSI: " + imsi);
         Log2.debug("Saved ICCID: " + iccid);
      }

      Log2.debug("MVM Version Code: " + mvmVersionCode);
      RddPreferences.saveOsVersion(context, osVersion);
      RddPreferences.saveAppVersionName(context, appVersionName);
      RddPreferences.saveAppVersionCode(context, appVersionCode);
      RddPreferences.saveIgnoringBatteryOptimizations(context, ignoringBatteryOptimizations);
      RddPreferences.saveMvmVersionCode(context, mvmVersionCode);
   }

   /**
    * Returns the whole response body with a newline after each line, or null when no SSL factory
    * is available, the connection is null, or anything throws, including an HTTP error status
    * raised by getInputStream. The finally block disconnects even after the return inside the read
    * loop.
    */
   public final String sendRegistrationRequest(Context context, Network network, String mdn, int trigger, String reason) {
      HttpsURLConnection connection = null;
      try {
         this.sslSocketFactory = SslFactoryProvider.getSslSocketFactory(context);
         if (this.sslSocketFactory == null) {
            Log2.tagged("RDD_Registration", "Exception in getting SSL factory");
            return null;
         }

         URL url = new URL(registrationUrl);
         Log2.tagged("RDD_Registration", "upload registration_server: " + registrationUrl);

         // A given network sends traffic over that network; with null the connection uses the
         // default route.
         if (network != null) {
            connection = (HttpsURLConnection) network.openConnection(url);
         } else {
            connection = (HttpsURLConnection) url.openConnection();
         }

         if (connection != null) {
            Log2.debug("Register RDD: " + registrationUrl);
            connection.setSSLSocketFactory(this.sslSocketFactory);
            connection.setRequestMethod("POST");
            // PUSHID carries the MDN the caller already read.
            connection.addRequestProperty("PUSHID", mdn);
            Log2.debug("MDN: " + mdn);
            boolean gsmDevice = DeviceInfoUtils.isGsmDevice(context);
            if (DeviceInfoUtils.isMultiSim(context)) {
               // On multi-SIM devices the identifiers come from the first manager in the list;
               // ALTMDNINFO comes from the second when there are at least two, otherwise from the
               // secondary manager with a false flag.
               ArrayList managers = DeviceInfoUtils.getTelephonyManagers(context);
               TelephonyManager manager = (TelephonyManager)managers.get(0);
               if (gsmDevice) {
                  String imsi = ConnectivityUtils.getImsiForSim(context, manager);
                  connection.addRequestProperty("IMSI", imsi);
                  String iccid = ConnectivityUtils.getIccidForSim(context, manager);
                  connection.addRequestProperty("ICCID", iccid);
                  String imei = ConnectivityUtils.getImeiForSim(context, manager);
                  if (imei != null && !imei.isEmpty()) {
                     connection.addRequestProperty("IMEI", imei);
                  }

                  Log2.debug("IMSI: " + imsi);
                  Log2.debug("ICCID: " + iccid);
                  Log2.debug("IMEI: " + imei);
               } else {
                  String meid = ConnectivityUtils.getMeidForSim(context, manager);
                  if (meid != null && !meid.isEmpty()) {
                     connection.addRequestProperty("MEID", meid);
                  }

                  Log2.debug("MEID: " + meid);
               }

               if (managers.size() >= 2) {
                  connection.addRequestProperty("ALTMDNINFO", DeviceInfoUtils.getAltMdnInfo(context, (TelephonyManager)managers.get(1), true).toString());
               } else {
                  connection.addRequestProperty("ALTMDNINFO", DeviceInfoUtils.getAltMdnInfo(context, DeviceInfoUtils.getSecondaryTelephonyManager(context), false).toString());
               }
            } else {
               // On single-SIM devices an empty or missing live IMEI or MEID falls back to the
               // value stored in RddPreferences, and the header is omitted if that is empty too.
               if (gsmDevice) {
                  String imsi = ConnectivityUtils.getImsi(context);
                  connection.addRequestProperty("IMSI", imsi);
                  String iccid = ConnectivityUtils.getIccid(context);
                  connection.addRequestProperty("ICCID", iccid);
                  String imei = ConnectivityUtils.getImei(context);
                  if (imei != null && !imei.isEmpty()) {
                     connection.addRequestProperty("IMEI", imei);
                  } else {
                     // Fall back to the stored IMEI
                     imei = RddPreferences.getImei(context);
                     if (imei != null && !imei.isEmpty()) {
                        connection.addRequestProperty("IMEI", imei);
                     }
                  }

                  Log2.debug("IMSI: " + imsi);
                  Log2.debug("ICCID: " + iccid);
                  Log2.debug("IMEI: " + imei);
               } else {
                  String meid = ConnectivityUtils.getMeid(context);
                  if (meid != null && !meid.isEmpty()) {
                     connection.addRequestProperty("MEID", meid);
                  } else {
                     // Fall back to the stored MEID
                     meid = RddPreferences.getMeid(context);
                     if (meid != null && !meid.isEmpty()) {
                        connection.addRequestProperty("MEID", meid);
                     }
                  }

                  Log2.debug("MEID: " + meid);
               }

               Log2.debug("PUSHID: " + mdn);
            }

            connection.addRequestProperty("APPVERSION", DeviceInfoUtils.getAppVersion(context));
            connection.addRequestProperty("MVSVERSION", DeviceInfoUtils.getMvsVersion(context));
            connection.addRequestProperty("OS", ConnectivityUtils.getOsName());
            connection.addRequestProperty("OSVERSION", DeviceInfoUtils.getOsVersion());
            int sdkInt = Build.VERSION.SDK_INT;
            connection.addRequestProperty("SDKINT", "" + sdkInt);
            connection.addRequestProperty("MODEL", ConnectivityUtils.getModel());
            connection.addRequestProperty("SOFTWAREVERSION", DeviceInfoUtils.getSoftwareVersion());
            String triggerType;
            // Worked case: trigger 0 with reason "boot" gives "OT boot"; a missing trigger extra
            // defaults to -1 and gives "BC", and a missing reason appends the text "null".
            if (trigger == 0) {
               triggerType = "OT";
            } else {
               triggerType = "BC";
            }

            connection.addRequestProperty("TRIGGER", (new StringBuilder()).append(triggerType).append(" ").append(reason).toString());
            connection.addRequestProperty("FEATURES", DeviceInfoUtils.getFeatures(context));
            String make = Build.MANUFACTURER;
            connection.addRequestProperty("MAKE", make);
            Log2.debug("APPVERSION: " + DeviceInfoUtils.getAppVersion(context));
            Log2.debug("MVSVERSION: " + DeviceInfoUtils.getMvsVersion(context));
            Log2.debug("OS: " + ConnectivityUtils.getOsName());
            Log2.debug("OSVERSION: " + DeviceInfoUtils.getOsVersion());
            Log2.debug("SDKINT: " + sdkInt);
            Log2.debug("SOFTWAREVERSION :" + DeviceInfoUtils.getSoftwareVersion());
            Log2.debug("MODEL: " + ConnectivityUtils.getModel());
            Log2.debug((new StringBuilder()).append("TRIGGER: ").append(triggerType).append(" ").append(reason).toString());
            Log2.debug("FEATURES: " + DeviceInfoUtils.getFeatures(context));
            Log2.debug("MAKE: " + make);
            // The body is written only when diagnostics are available; otherwise the POST is sent
            // with headers only when the response is requested.
            String diagnosticsData = this.buildDiagnostics(context);
            if (diagnosticsData != null) {
               // Asking for the output stream starts the POST body. Without diagnostics, no body
               // is written before the response is read.
               // Android's connection sends a POST body without it; other HTTP stacks need it.
               connection.setDoOutput(true);
               OutputStream outputStream = connection.getOutputStream();
               // Encoded with the platform default charset, while the response below is decoded
               // explicitly as UTF-8.
               byte[] bytes = diagnosticsData.getBytes();
               // Example: 2500 bytes gives 2 full chunks and a 452-byte remainder, written at
               // offsets 0, 1024 and 2048. When the length is an exact multiple of 1024, the last
               // pass writes zero bytes.
               int fullChunks = bytes.length / 1024;
               int remainder = bytes.length % 1024;
               int offset = 0;

               // Write the body in 1024-byte chunks, the remainder last
               do {
                  if (fullChunks == 0) {
                     outputStream.write(bytes, offset, remainder);
                     outputStream.flush();
                  } else {
                     outputStream.write(bytes, offset, 1024);
                     outputStream.flush();
                  }

                  offset += 1024;
                  --fullChunks;
               } while(fullChunks >= 0);
               outputStream.close();

               Log2.debug("setEntity for diagnosticsData");
            } else {
               Log2.debug("dianosticsData in registration is NULL");
            }

            // Reading the response triggers the request if nothing has been written yet.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            StringBuilder builder = new StringBuilder();
            Log2.debug("Response-- > :");

            while(true) {
               String line = reader.readLine();
               if (line == null) {
                  reader.close();
                  return builder.toString();
               }

               builder.append(line + "\n");
               Log2.debug(line);
            }
         }
      } catch (Throwable e) {
         Log2.debug("Excpetion in registerRDD: " + e.getMessage());
         Log2.logException(e);
      } finally {
         if (connection != null) {
            connection.disconnect();
         }
      }

      return null;
   }
}
