/*
 * Binder interface to a remote service. Each method can throw RemoteException when the remote call
 * fails.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

public interface RemoteServiceInterface
        extends IInterface {

    public zzq getService(zzo request)
            throws RemoteException;

    public boolean isReady()
            throws RemoteException;

    public boolean isConnected()
            throws RemoteException;

    boolean register(zzs request, RemoteObjectHandle registration) throws RemoteException;

    /**
     * Takes and returns the same types as getService.
     */
    public zzq resolveService(zzo request)
            throws RemoteException;
}
