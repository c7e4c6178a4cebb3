/*
 * Looks up string resources by name in a chosen package. If the given package is null or empty, it
 * uses the package that owns a Google Play services common string. If that string is not found, it
 * falls back to the app's own package.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.common.R;

/**
 * Helper for accessing values in strings.xml.
 */
public final class StringResourceReader {
    public final String packageName;
    public final Resources resources;

    public StringResourceReader(Context context, String packageName) {
        Preconditions.checkNotNull(context);
        this.resources = context.getResources();
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName;
        } else {
            this.packageName = resolvePackageName(context);
        }
    }

    public static String resolvePackageName(Context context) {
        try {
            return context.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    public final String getStringByName(String name) {
        int identifier = this.resources.getIdentifier(name, "string", this.packageName);
        // getIdentifier returns 0 for an unknown name. That case returns null, just like a failed
        // getString.
        if (identifier == 0) {
            return null;
        }
        try {
            return this.resources.getString(identifier);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
