package unnamed;

/** The phone permission was refused: the requests waiting for it are answered with the error. */
public class PermissionDenyHandler {
    public void onPermissionsDenied() {
        for (Object item : PermissionWorkQueue.getInstance().drainPending()) {
            ((ProvisioningOperation.WorkItem) item).rejectPermissions();
        }
    }
}
