/*
 * Provides a mutability flag that works on every SDK level and a broadcast PendingIntent helper.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// Framework APIs changed in Android S
public abstract class PendingIntentUtil {

    /**
     * Equals PendingIntent.FLAG_MUTABLE on S and later and 0 before that, so OR-ing it into flags
     * changes nothing on older devices.
     */
    public static final int FLAG_MUTABLE;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            FLAG_MUTABLE = PendingIntent.FLAG_MUTABLE;
        } else {
            FLAG_MUTABLE = 0;
        }
    }

    // The request code is ignored; 0 is always passed.
    public static PendingIntent getBroadcast2(Context context, int requestCode, Intent intent, int flags) {
        // Because the request code is always 0, intents that differ only in the code the caller
        // passed resolve to the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                flags);
        return pendingIntent;
    }
}
