package unnamed;

import android.content.Context;

/** The phone permission was granted: the requests waiting for it go on with their checks. */
public class PermissionGrantHandler {
    public final Context context;

    public PermissionGrantHandler(Context context) {
        this.context = context;
    }

    public void onPermissionsGranted() {
        for (Object item : PermissionWorkQueue.getInstance().drainPending()) {
            ((ProvisioningOperation.WorkItem) item).startThread();
        }
    }
}
