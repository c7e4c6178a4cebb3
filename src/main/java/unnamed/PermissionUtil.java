/*
 * Static pass-throughs to ContextCompat that return its permission result code and its resolved
 * color int unchanged.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** ContextCompat's permission and color lookups. */
public abstract class PermissionUtil {
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
