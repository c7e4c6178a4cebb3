/*
 * Resolves a connection result for an activity-hosted API client, and does nothing once the host
 * has stopped running. It reads the result from the provider and takes the first matching path: it
 * starts the result's own resolution, or, when the availability object offers an error resolution
 * intent, passes the error code to it, or handles error code 18 with a dialog and a dismiss
 * callback. Any other result goes back to the host together with the provider's request code.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;

public final class ResolutionTask implements Runnable {
    public final ConnectionResultProvider provider;
    public final ApiClientHost host;

    public ResolutionTask(ApiClientHost apiClientHost, ConnectionResultProvider connectionResultProvider) {
        host = apiClientHost;
        provider = connectionResultProvider;
    }

    @Override
    public final void run() {
        // Checked when the task runs, not when it was queued, so a host that stopped in the
        // meantime gets no resolution.
        if (!host.isRunning) {
            return;
        }
        ConnectionResult connectionResult = provider.getConnectionResult();
        if (connectionResult.hasResolution()) {
            ActivityCallback callback = host;
            // The activity is started with request code 1, while the provider's request code is
            // passed into the intent.
            callback.settings.startActivityForResult(GoogleApiActivity.a(callback.getActivity(), (PendingIntent) NullChecks.checkNotNull(connectionResult.getResolution()), provider.getRequestCode(), false), 1);
        } else if (host.availability.getErrorResolutionIntent(host.getActivity(), connectionResult.getErrorCode(), null) != null) {
            Activity activity = host.getActivity();
            ClientSettings clientSettings = host.settings;
            int errorCode = connectionResult.getErrorCode();
            ApiClientHost cancelListener = host;
            host.availability.zag(activity, clientSettings, errorCode, 2, cancelListener);
        } else if (connectionResult.getErrorCode() == 18) {
            Dialog dialog = host.availability.zab(host.getActivity(), host);
            Context context = host.getActivity().getApplicationContext();
            // The dismiss callback keeps both this task and the shown dialog.
            DialogCallback dismissCallback = new DialogCallback(this, dialog);
            host.availability.zac(context, dismissCallback);
        } else {
            ApiClientHost.handleResult(host, connectionResult, provider.getRequestCode());
        }
    }
}
