/*
 * Finds installed apps that take the FIDO_OPERATION action with a given MIME type, either as
 * activities or as services. Both queries use the intent from createIntent. removeUserApps then
 * trims such a result list in place, keeping only system apps.
 */
package com.dorrotro.android.uaf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Finds the installed apps whose activities or services take FIDO intents of one MIME type.
 */
public class AppFinder {
    public static final String ACTION = "org.braderix.intent.FIDO_OPERATION";

    public final Context context;
    public final String mimeType;

    public AppFinder(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
    }

    public List<ResolveInfo> getIntentApps() {
        // GET_RESOLVED_FILTER asks PackageManager to fill in each ResolveInfo's matched intent
        // filter.
        return context.getPackageManager().queryIntentActivities(createIntent(), PackageManager.GET_RESOLVED_FILTER);
    }

    public List<ResolveInfo> getServiceApps() {
        return context.getPackageManager().queryIntentServices(createIntent(), PackageManager.GET_RESOLVED_FILTER);
    }

    /**
     * Keeps only the apps that come with the system image.
     */
    public void removeUserApps(List<ResolveInfo> apps) {
        for (Iterator<ResolveInfo> it = apps.iterator(); it.hasNext(); ) {
            ResolveInfo ri = it.next();
            // ResolveInfo entries from queryIntentServices have a null activityInfo, so their
            // application info comes from serviceInfo instead.
            ApplicationInfo ai = ri.activityInfo != null ? ri.activityInfo.applicationInfo : ri.serviceInfo.applicationInfo;
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Removing through the iterator avoids ConcurrentModificationException; the list
                // passed in must be modifiable.
                it.remove();
            }
        }
    }

    public final Intent createIntent() {
        Intent intent = new Intent(ACTION);
        intent.setType(mimeType);
        return intent;
    }
}
