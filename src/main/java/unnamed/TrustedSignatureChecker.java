package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Signature allow-list of EPS callers: a package signed with the same certificate(s) as this app.
 */
public abstract class TrustedSignatureChecker {
    public static boolean isTrusted(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
