package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Client of the carrier services' device-capability provider: whether the device counts as a
 * 5G device for the 5G experience, by the server's list or the device's feature.
 */
public class MvsContentProvider {

    public static final Uri URI = Uri.parse("content://com.pelvatix.mips.services.provider/5gcapable");
    public static final String FEATURE_5G = "com.pelvatix.hardware.telephony.5g";

    public enum Result {
        FiveGDeviceFromServer("server: 5g device"),
        FourGDeviceFromServer("server: 4g device"),
        FiveGDeviceFromFeature("feature: 5g device"),
        Unknown("no answer");

        public final String label;

        Result(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    private static final MvsContentProvider instance = new MvsContentProvider();

    public static MvsContentProvider instance() {
        return instance;
    }

    /** The provider's answer (column "result": "5g" / "4g"); the device feature when it has none. */
    public Result query(Context context) {
        try (Cursor cursor = context.getContentResolver().query(URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String result = cursor.getString(cursor.getColumnIndexOrThrow("result"));
                if ("5g".equalsIgnoreCase(result)) {
                    return Result.FiveGDeviceFromServer;
                }
                if ("4g".equalsIgnoreCase(result)) {
                    return Result.FourGDeviceFromServer;
                }
            }
        } catch (RuntimeException e) {
            Log2.w("", "MvsContentProvider - query failed: " + e.getMessage());
        }
        if (context.getPackageManager().hasSystemFeature(FEATURE_5G)) {
            return Result.FiveGDeviceFromFeature;
        }
        return Result.Unknown;
    }
}
