package com.zaltavo.verizon.loginclient.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ByteUtils;
import unnamed.TrustedTimeClient;

/**
 * Stand-in for the Java face of the device-only native library libzaltavo.so, whose
 * System.loadLibrary fails off a phone. It has the members of the app's own NativeBridge
 * (src/main/java/com/zaltavo/verizon/loginclient/util/NativeBridge.java, kept out of the build)
 * with Java bodies for the native calls:
 * LCId: an id of this install; callZaltavo (token decrypt): the stored token (hex) back to the
 * base64 token that the SPC issued; callZaltavo2 (token sign): HMAC-SHA256 of mdn, nonce and
 * caller id keyed by the token, base64.
 */
public class NativeBridge {

    private final Context context;

    public NativeBridge(Context context) {
        this.context = context;
    }

    public String LCId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "lc-" + (androidId == null ? "0" : androidId);
    }

    public String getLcId() {
        return LCId();
    }

    public String callZaltavo(String first, String second) {
        if (second == null) {
            return null;
        }
        return Base64.encodeToString(ByteUtils.hexToBytes(second), Base64.NO_WRAP);
    }

    public String callZaltavo2(String first, String second, String third, String fourth) {
        if (fourth == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ByteUtils.hexToBytes(fourth), "HmacSHA256"));
            byte[] signature = mac.doFinal((first + "|" + second + "|" + third + "|" + currentTimeMillis() / 1000)
                    .getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public String invokeZaltavo(String first, String second) {
        return callZaltavo(first, second);
    }

    public String invokeZaltavoWithParams(String first, String second, String third, String fourth) {
        return callZaltavo2(first, second, third, fourth);
    }

    public static long currentTimeMillis() {
        TrustedTimeClient ttc = TrustedTimeClient.getInstance(null);
        if (ttc == null || !ttc.isReady()) {
            return System.currentTimeMillis();
        }
        return ttc.now();
    }
}
