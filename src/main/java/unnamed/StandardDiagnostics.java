package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SignalStrength;

import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The standard diagnostics section sent with registration: device, battery and radio state, with
 * the service state, signal level and ambient temperature last seen by the diagnostics service.
 */
public abstract class StandardDiagnostics {
    /**
     * @param since  the time ("0" for all) from which time-bound values count; kept in the result
     * @param full   include the radio state as well as the device facts
     */
    public static String collect(Context context, String since, boolean full) throws JSONException {
        JSONObject standard = new JSONObject();
        standard.put("Since", since);
        standard.put("Make", Build.MANUFACTURER);
        standard.put("Model", Build.MODEL);
        standard.put("OS", ConnectivityUtils.getOsName());
        standard.put("OSVersion", Build.VERSION.RELEASE);
        standard.put("SoftwareVersion", Build.DISPLAY);
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            standard.put("BatteryLevel", battery.getIntExtra("level", -1));
            standard.put("BatteryTemperature", battery.getIntExtra("temperature", -1));
            standard.put("Plugged", battery.getIntExtra("plugged", 0));
        }
        if (full) {
            standard.put("ServiceState", RDDConnectionService.getServiceState());
            SignalStrength strength = RDDConnectionService.getSignalStrength();
            standard.put("SignalLevel", strength != null ? strength.getLevel() : -1);
            int temperature = RDDConnectionService.getAmbientTemperature();
            if (temperature != Integer.MIN_VALUE) {
                standard.put("AmbientTemperature", temperature);
            }
            standard.put("Roaming", ConnectivityUtils.isRoaming(context));
            standard.put("Wifi", ConnectivityUtils.isWifiConnected(context));
            standard.put("AirplaneMode", DeviceInfoUtils.isAirplaneModeOn(context));
        }
        return standard.toString();
    }
}
