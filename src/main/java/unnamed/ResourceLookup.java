/*
 * Looks up string resources by name inside the package that owns the
 * common_google_play_services_unknown_issue string, returning null when no string of that name
 * exists there.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;

public class ResourceLookup {
	public final Resources resources;
    public final String packageName;

    public ResourceLookup(Context context) {
		Preconditions.checkNotNull(context);
		resources = context.getResources();
        packageName = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    public String getStringByName(String name) {
		String packageName = this.packageName;
        int resId = resources.getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 when no string of that name exists, and this returns null then
        // instead of asking getString for id 0.
        if (resId == 0) {
            return null;
        }
        return resources.getString(resId);
    }
}
