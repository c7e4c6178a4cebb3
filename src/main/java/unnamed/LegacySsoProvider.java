/*
 * Checks whether a separate installed app exposes the login-client content provider, and if so
 * lets this app delete the token held there. The constructor decides once, and later calls depend
 * on that result.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

public class LegacySsoProvider {

    public final Uri tokenUri;
    public final String providerPackage;

    public LegacySsoProvider(Context context) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info;

        info = PackageManagerCompat.resolveContentProvider(pm, "com.pelvatix.loginclient", 0L);

        // A provider owned by this same app is ignored, so hasLegacyProvider is true only when
        // another package serves the authority.
        if (info != null && !context.getPackageName().equals(info.packageName)) {
            this.tokenUri = Uri.parse("content://com.pelvatix.loginclient/token");
            this.providerPackage = info.packageName;
        }
        else {
            // Both fields are null together, which makes invalidateToken a no-op and
            // hasLegacyProvider false.
            this.tokenUri = null;
            this.providerPackage = null;
        }
    }

    public void invalidateToken(Context context) {
        if (tokenUri == null) {
            return;
        }

        Log2.info("", "invalidateToken - performing delete() against legacy SSO provider");
        ContentResolver crp = context.getContentResolver();
        try {
            {
                crp.delete(tokenUri, null, null);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log2.warn("", "invalidateToken - Exception on SSO token invalidate: "+e.getMessage());
        }
    }

    public boolean hasLegacyProvider() {
        return this.providerPackage != null;
    }
}
