/*
 * Wraps an IBinder as an IInterface and gives subclasses three ways to call it. newParcel starts a
 * request parcel with the interface token; sendOneWay, transactVoid and transactForResult each
 * transact that parcel and always recycle it, so a parcel must not be used again after being
 * passed in. Only transactForResult hands a reply back.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteInterfaceBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final void sendOneWay(int code, Parcel data) {
        try {
            // The flag 1 makes this a one-way call, so there is no reply parcel.
            this.binder.transact(code, data, (Parcel) null, 1);
        } catch (RemoteException e) {
            // The RemoteException is rethrown unchecked through sneakyThrow, so callers see it
            // without a throws clause.
            throw sneakyThrow(e);
        } finally {
            data.recycle();
        }

    }

    public final Parcel newParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    public final Parcel transactForResult(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            // The caller owns the returned reply and must recycle it; it is recycled here only
            // on an exception.
            this.binder.transact(code, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }

        return reply;
    }

    /**
     * Same as transactForResult for calls with no result, so the reply is recycled on every path.
     */
    public final void transactVoid(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
