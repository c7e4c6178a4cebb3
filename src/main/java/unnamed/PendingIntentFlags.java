/*
 * Yields FLAG_MUTABLE on SDK S and newer, else 0, which leaves other flags unchanged when OR-ed
 * in.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Build;

public abstract class PendingIntentFlags {
    public static final int PENDING_INTENT_MUTABILITY_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
}
