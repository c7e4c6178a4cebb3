/*
 * A binder stub base for InstallReferrerService, whose asInterface turns an IBinder into that
 * interface.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InstallReferrerStub extends RemoteStub implements InstallReferrerService {
    protected InstallReferrerStub() {
        super((String) null);
    }

    /**
     * A null binder gives null. An in-process binder already implementing the interface is
     * returned as is; anything else is wrapped in an InstallReferrerProxy.
     */
    public static InstallReferrerService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            return (InstallReferrerService) (localInterface instanceof InstallReferrerService ? (InstallReferrerService) localInterface : new InstallReferrerProxy(binder));
        }
    }
}
