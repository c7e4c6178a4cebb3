package unnamed;

import android.content.Context;

/**
 * AVS rights of a calling package (VZWFIDO, VZWFIDOSILENT, VZWFIDOPASS, VZWFIDOXDATA ...): the
 * allow-list sync's record of the package (AVSContentProvider's "apis" store, a JSON array of
 * rights).
 */
public class PermissionChecker {
    private static final PermissionChecker instance = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context, String packageName, String right) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        String apis = context.getSharedPreferences("apis", Context.MODE_PRIVATE).getString(packageName, "");
        return apis.contains("\"" + right + "\"");
    }
}
