/*
 * Captures one sync call's arguments as a Runnable so that the call can be deferred.
 */
package unnamed;

import android.net.Uri;

public final class ProviderSyncTask implements Runnable {

    public final boolean syncOnly;

    public final Uri uri;

    public final String accountName;

    public final String authority;

    public final ProviderSyncHandler owner;

    public ProviderSyncTask(ProviderSyncHandler owner, boolean syncOnly, Uri uri, String accountName, String authority) {
        this.syncOnly = syncOnly;
        this.uri = uri;
        this.accountName = accountName;
        this.authority = authority;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Passes the captured values unchanged to ProviderSyncHandler.performSync, together with
        // the owning handler.
        ProviderSyncHandler.performSync(owner,syncOnly, uri, accountName, authority);
    }
}
