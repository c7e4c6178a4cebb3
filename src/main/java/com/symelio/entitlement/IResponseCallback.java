/*
 * Defines a one-method callback that carries a single string response across process boundaries
 * via Android Binder. A receiver subclasses Stub and implements onResponse; a sender obtains an
 * IResponseCallback through asInterface and calls onResponse. When the binder belongs to another
 * process, Proxy writes the interface token and the string into a Parcel. Stub.onTransact then
 * checks the token, reads the string and dispatches to the implementation.
 */
package com.symelio.entitlement;

public interface IResponseCallback extends android.os.IInterface
{
    java.lang.String DESCRIPTOR = "com.symelio.entitlement.IResponseCallback";
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.symelio.entitlement.IResponseCallback
    {
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // hand back the same object to callers in this process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.symelio.entitlement.IResponseCallback interface,
         * generating a proxy if needed.
         */
        public static com.symelio.entitlement.IResponseCallback asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object instead of through a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IResponseCallback))) {
                return ((IResponseCallback)iin);
            }
            return new Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Only application call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION are handled without it.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResponse:
                {
                    java.lang.String _arg0;
                    // The read order must mirror Proxy.onResponse: token first, then the one
                    // string.
                    _arg0 = data.readString();
                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IResponseCallback
        {
            public android.os.IBinder mRemote;
            public Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            @Override public void onResponse(java.lang.String response) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(response);
                    // Flag 0 makes this a two-way call that blocks until the remote side replies,
                    // and readException rethrows any exception the remote wrote back.
                    mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Stub and Proxy must agree on this value for the call to be dispatched to onResponse.
         */
        static final int TRANSACTION_onResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void onResponse(java.lang.String response) throws android.os.RemoteException;
}
