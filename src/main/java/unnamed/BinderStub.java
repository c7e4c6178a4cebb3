package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder base class that enforces the interface descriptor for application transaction codes
 * and hands the transaction to {@link #dispatchTransact}.
 */
public abstract class BinderStub extends Binder implements IInterface
{
  public BinderStub(String description) {
    // Registers this object under the descriptor, so same-process callers get it back from
    // queryLocalInterface().
    attachInterface(this, description);
  }

  public abstract boolean dispatchTransact(int code, Parcel data,
      Parcel reply, int flags);

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  throws RemoteException {
    // Codes above 0xFFFFFF are system transactions. Binder handles them first, and
    // dispatchTransact() gets them only if Binder does not.
    if (code > 0xFFFFFF) {
      return super.onTransact(code, data, reply, flags)||dispatchTransact(code, data, reply, flags);
    } else {
      // Throws if the caller wrote a different interface token, so dispatchTransact() only sees
      // matching calls.
      data.enforceInterface(getInterfaceDescriptor());
      return dispatchTransact(code, data, reply, flags);
    }
  }
}
