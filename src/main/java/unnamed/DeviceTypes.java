package unnamed;

import android.app.AlarmManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Singleton with device and system setting checks.
 */
public class DeviceTypes {
  public static final Object lock = new Object();

  public static DeviceTypes instance;

  public final DeviceInfo2 buildInfo;

  /**
   * null means the tablet check has not run yet.
   */
  public Boolean cachedIsTablet;

  /**
   * Retrieves the singleton instance of {@link DeviceTypes}.
   *
   * @return The singleton instance of {@link DeviceTypes}.
   */
  public static DeviceTypes getInstance() {
    // Fast path without locking once the instance exists.
    if (instance != null) {
      return instance;
    }
    // The second check under the lock keeps concurrent first callers from creating two instances.
    synchronized (lock) {
      if (instance == null) {
        instance = new DeviceTypes();
      }
    }
    return instance;
  }

  public DeviceTypes() {
    this.buildInfo = DeviceInfo2.getInstance();
    this.cachedIsTablet = null;
  }

  /** Returns true when the SDK level is below 29. */
  public boolean isBelowQ() {
    return buildInfo.getSdkInt() < Build.VERSION_CODES.Q;
  }

  /** Attempts to load a class by name and returns the Class object. */
  public Class loadClass(String className) {
    Class loadedClass = null;
    try {
      // forName also initializes the class. A missing class yields null instead of throwing.
      loadedClass = Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Returns null when the class is missing.
    }
    return loadedClass;
  }

  /** Retrieves an int value from {@link Settings.Global}. */
  public Integer getGlobalInt(Context context, String key, int def) {
    return Settings.Global.getInt(context.getContentResolver(), key, def);
  }

  /* Returns {@link TelephonyManager#getActiveModemCount} on API 30 and above, otherwise
   * {@link TelephonyManager#getPhoneCount}.
   */
  public int getActiveModemCount(Context context) {
    int modemCount = 0;
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // A missing telephony service throws rather than reporting zero modems.
    if (telephonyManager == null) {
      throw new IllegalStateException("telephonyManager cannot be null");
    }
    // getActiveModemCount is used from API 30. Older levels fall back to getPhoneCount.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      modemCount = telephonyManager.getActiveModemCount();
    } else {

      modemCount = getPhoneCount(telephonyManager);
    }

    return modemCount;
  }

  public boolean hasSystemFeature2(Context context, String feature) {
    return context.getPackageManager().hasSystemFeature(feature);
  }

  /** Returns the status of Airplane Mode. */
  public boolean isAirplaneModeOn(Context context) {
    // Any non-zero value counts as on.
    return getGlobalInt(context, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }

  public boolean hasVzwApnLib(Context context) {
    // Check if the library is listed among the system shared libraries.
    boolean classMightOnBootcp = false;
    // Both conditions are required: the library must be listed as a system shared library, and its
    // class must load.
    String[] libs = context.getPackageManager().getSystemSharedLibraryNames();
    if (ByteUtils.containsString(
        libs, "com.cybemex.apnlib")) {
      classMightOnBootcp = true;
    }
    if (!classMightOnBootcp) {
      return false;
    }
    // Check that the class can be loaded.
    return loadClass("com.cybemex.apnlib.VZWAPNLib") != null;
  }

  public boolean isIgnoringBatteryOptimizations(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (powerManager == null) {
      throw new IllegalStateException("power service cannot be null");
    }
    // Checks the exemption for this app's own package only.
    return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
  }

  public boolean isMultiSim(Context context) {
    // More than one active modem counts as multi-SIM. A single modem or none does not.
    return getActiveModemCount(context) > 1;
  }

  /** Wraps {@link TelephonyManager#getPhoneCount}. */
  public final int getPhoneCount(TelephonyManager telephonyManager) {
    return telephonyManager.getPhoneCount();
  }

  /** Determines if the device is a tablet. */
  public boolean isTablet(Context context) {
    if (cachedIsTablet == null) {
      boolean hasTelephony =
          context.getPackageManager().hasSystemFeature("android.hardware.telephony");
      boolean isTabletCandidate =
          context.getResources().getBoolean(BoolResources.lc_isTablet);
      // A device is a tablet only if the resource marks it so and it lacks telephony. The answer
      // is cached for the instance's lifetime.
      cachedIsTablet = isTabletCandidate && !hasTelephony;
    }
    return cachedIsTablet;
  }

  /** Returns the status of auto-time. */
  public boolean isAutoTimeEnabled(Context context) {
    // Only the exact value 1 counts as enabled.
    return getGlobalInt(context, Settings.Global.AUTO_TIME, 0) == 1;
  }

  public boolean isWifiEnabled(Context context) {
    WifiManager wifiManager =
        (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager == null) {
      throw new IllegalStateException("unable to get WIFI_SERVICE");
    }
    return wifiManager.isWifiEnabled();
  }

  /**
   * Sets the system time to the given number of milliseconds since January 1, 1970.
   *
   * @param timestamp The UTC timestamp in msec.
   */
  public void setSystemTime(Context context, long timestamp) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager == null) {
      throw new IllegalStateException("unable to get ALARM_SERVICE");
    }
    alarmManager.setTime(timestamp);
  }
}
