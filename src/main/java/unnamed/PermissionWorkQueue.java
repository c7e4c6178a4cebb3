package unnamed;

/**
 * Provisioning requests waiting for the user's answer to the phone-permission prompt
 * (EpsPermissionsActivity); a request still waiting at its timeout is answered with a timeout.
 */
public class PermissionWorkQueue extends WorkQueue {
    public static PermissionWorkQueue instance;

    public PermissionWorkQueue() {
        super(100, 0, ProvisioningOperation.WorkItem.class);
    }

    public static synchronized PermissionWorkQueue getInstance() {
        if (instance == null) {
            instance = new PermissionWorkQueue();
        }
        return instance;
    }

    @Override
    public String getLogTag() {
        return "";
    }
}
