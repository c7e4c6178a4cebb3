/*
 * A binder interface with one call that can fail across processes with RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteActivityCallback extends IInterface {
    void invokeCallback() throws RemoteException;
}
