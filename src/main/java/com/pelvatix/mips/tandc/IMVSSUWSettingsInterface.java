/*
 * Defines a Binder interface with one call, triggerSettingsStatusUpdate, whose string argument
 * crosses process boundaries. Callers get an implementation through Stub.asInterface. A Proxy
 * writes the interface token and the string into a Parcel and transacts. The receiving
 * Stub.onTransact checks the token, reads the string and calls the subclass's implementation.
 * Default does nothing and has no binder.
 */
package com.pelvatix.mips.tandc;

public interface IMVSSUWSettingsInterface extends android.os.IInterface {

  public static final String DESCRIPTOR = "com.pelvatix.mips.tandc.IMVSSUWSettingsInterface";

  void triggerSettingsStatusUpdate(String str) throws android.os.RemoteException;

  abstract class Stub extends android.os.Binder implements com.pelvatix.mips.tandc.IMVSSUWSettingsInterface {
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the object itself when the binder lives in this process and was registered under
     * DESCRIPTOR by the Stub constructor, so calls skip parceling. Otherwise it wraps the remote
     * binder in a Proxy. A null binder gives null.
     */
    public static com.pelvatix.mips.tandc.IMVSSUWSettingsInterface asInterface(android.os.IBinder obj) {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof com.pelvatix.mips.tandc.IMVSSUWSettingsInterface) {
        return (com.pelvatix.mips.tandc.IMVSSUWSettingsInterface) iin;
      }
      return new com.pelvatix.mips.tandc.IMVSSUWSettingsInterface.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      // Only user call codes carry the interface token. System codes such as INTERFACE_TRANSACTION
      // are dispatched without the check, and enforceInterface throws SecurityException when the
      // token is not DESCRIPTOR.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_triggerSettingsStatusUpdate: {
          java.lang.String settingsJsonStatus;
          // Reads must mirror the Proxy's writes: the token was consumed above, so the next value
          // is the string.
          settingsJsonStatus = data.readString();
          this.triggerSettingsStatusUpdate(settingsJsonStatus);
          // Marks success so the Proxy's readException returns normally.
          reply.writeNoException();
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Both sides must agree on this code, so renumbering it breaks callers built against the old
     * value.
     */
    static final int TRANSACTION_triggerSettingsStatusUpdate = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;

    public static class Proxy implements com.pelvatix.mips.tandc.IMVSSUWSettingsInterface {
      public android.os.IBinder remote;

      public Proxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return remote;
      }

      @Override
      public void triggerSettingsStatusUpdate(java.lang.String settingsJsonStatus) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(settingsJsonStatus);
          // Flags 0 makes the call synchronous: it blocks until the Stub has written its reply.
          remote.transact(Stub.TRANSACTION_triggerSettingsStatusUpdate, _data, _reply, 0);
          // Rethrows on this side any exception the remote side wrote into the reply.
          _reply.readException();
        } finally {
          // Parcels come from a shared pool, so both are returned even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  /**
   * Implementation whose call does nothing and whose asBinder returns null.
   */
  class Default implements com.pelvatix.mips.tandc.IMVSSUWSettingsInterface {
    @Override
    public void triggerSettingsStatusUpdate(java.lang.String str) throws android.os.RemoteException {

    }

    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
