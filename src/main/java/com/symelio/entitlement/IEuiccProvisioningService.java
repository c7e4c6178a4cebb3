/*
 * Declares a one-method binder interface and a server-side stub that turns incoming transactions
 * into calls on request. A service subclasses Stub and implements request. The stub reads the
 * request string, then the caller's binder, wraps that binder as an IResponseCallback and passes
 * both on.
 */
package com.symelio.entitlement;

public interface IEuiccProvisioningService extends android.os.IInterface
{
    java.lang.String DESCRIPTOR = "com.symelio.entitlement.IEuiccProvisioningService";
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.symelio.entitlement.IEuiccProvisioningService
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering under DESCRIPTOR lets a same-process queryLocalInterface lookup return
            // this object directly.
            this.attachInterface(this, DESCRIPTOR);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                // Only user call codes carry an interface token; system codes such as
                // INTERFACE_TRANSACTION arrive without one.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_request:
                {
                    // Reads must follow the writer's order: the string first, then the strong
                    // binder.
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.symelio.entitlement.IResponseCallback _arg1;
                    _arg1 = com.symelio.entitlement.IResponseCallback.Stub.asInterface(data.readStrongBinder());
                    this.request(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        static final int TRANSACTION_request = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void request(java.lang.String request, com.symelio.entitlement.IResponseCallback callback);
}
