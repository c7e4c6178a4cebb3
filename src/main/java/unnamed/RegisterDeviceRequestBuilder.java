/*
 * Assembles the device-registration request from the stored FCM token, the Android id, the OS
 * release, manufacturer and model, and the IMEIs readable from each phone slot. build returns null
 * before any token is stored. imeis copes with a missing telephony service or a denied permission
 * by returning whatever it gathered.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixtanex.messaging.web.dto.DeviceInfo;
import com.ixtanex.messaging.web.dto.RegisterDeviceRequestDto;
import com.ixtanex.messaging.web.dto.RequestDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the register-device request: the device's IMEIs, Android id, FCM token and device info.
 */
public class RegisterDeviceRequestBuilder {
    private final Context context;

    public RegisterDeviceRequestBuilder(Context context) {
        this.context = context;
    }

    /** Null when no FCM token is known yet, so there is nothing to register. */
    public RequestDto build(long timestamp) {
        String token = RegistrationManager.getToken(context);
        // Without a token there is nothing to register, so returning null tells the caller to skip
        // the request.
        if (token == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceInfo deviceInfo = new DeviceInfo(Build.VERSION.RELEASE, "phone", Build.MANUFACTURER, Build.MODEL);
        return new RegisterDeviceRequestDto(imeis(), androidId, token, null, deviceInfo);
    }

    private List<String> imeis() {
        List<String> list = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The tm null check sits in the loop condition, so a device without telephony yields
            // an empty list. Slots run from 0 to getPhoneCount()-1, two on a dual-SIM phone, and a
            // slot with no IMEI is skipped.
            for (int slot = 0; tm != null && slot < tm.getPhoneCount(); slot++) {
                String imei = tm.getImei(slot);
                if (imei != null) {
                    list.add(imei);
                }
            }
        } catch (SecurityException e) {
            FcmLogger.warn("RegisterDeviceRequestBuilder", "no IMEI: " + e.getMessage());
        }
        return list;
    }
}
