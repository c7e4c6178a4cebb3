package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.zaltavo.verizon.loginclient.TokenProvider;
import com.zaltavo.verizon.loginclient.ui.activities.PermissionsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the login client's callers how their requests go: the state of each entry point is kept
 * and its token content is notified; a request that needs the user's permission opens
 * PermissionsActivity with the request.
 */
public abstract class ClientNotifier {
    public static final Map<Config.EntryPoint, String> states = new HashMap<>();

    public static void notifyStarted(Context context, Config.EntryPoint entryPoint) {
        synchronized (states) {
            states.put(entryPoint, "started");
        }
    }

    public static void notifyError(Context context, Config.EntryPoint entryPoint, String operation, int code) {
        synchronized (states) {
            states.put(entryPoint, "error:" + code);
        }
        Log2.warn("", operation + " failed (entryPoint:" + entryPoint + ", code:" + code + ")");
        TokenProvider.notifyContentChanged(context, entryPoint);
    }

    public static void notifyState(Context context) {
        context.getContentResolver().notifyChange(TokenProvider.CONTENT_URI, null);
    }

    public static void notifyPermissionRequired(Context context, PersistableBundle request, int simTarget) {
        Intent intent = new Intent(context, PermissionsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(new android.os.Bundle(request))
                .putExtra("simTarget", simTarget)
                .putExtra("UIOPERATION", 1);
        TrackingSignatures.getInstance().attachTrackingSignature(context, intent);
        context.startActivity(intent);
    }
}
