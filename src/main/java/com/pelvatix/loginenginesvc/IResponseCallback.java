/*
 * Declares the callback binder through which a result string is sent back to whoever called
 * ILoginEngineService.request. The caller implements Stub and passes it in; its onTransact reads
 * the string and invokes onResponse. The receiving side holds a Proxy and uses it to push the
 * string back over transact. asInterface returns the local Stub when the binder lives in the same
 * process and wraps it in a Proxy otherwise.
 */
package com.pelvatix.loginenginesvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResponseCallback extends android.os.IInterface {
    /**
     * There is one string argument, and its type and position must match both Proxy.onResponse and
     * the TRANSACTION_onResponse case.
     */
    void onResponse(String response) throws RemoteException;

    abstract class Stub extends Binder implements IResponseCallback {
        private static final java.lang.String DESCRIPTOR = "com.pelvatix.loginenginesvc.IResponseCallback";
        static final int TRANSACTION_onResponse = (FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering under DESCRIPTOR is what lets asInterface find this object through
            // queryLocalInterface instead of building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IResponseCallback asInterface(IBinder obj) {
            if((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(((iin != null) && (iin instanceof IResponseCallback))) {
                return ((IResponseCallback)iin);
            }
            return new Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Enforce the descriptor for codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION
            if(((code >= 0x00000001) && (code <= 0x00ffffff))) {
                data.enforceInterface(descriptor);
            }
            switch(code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onResponse: {
                    String _arg0;
                    // A null response written by Proxy arrives here as null, because Parcel's
                    // writeString and readString carry null through.
                    _arg0 = data.readString();
                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IResponseCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public void onResponse(String response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(response);
                    // With flags 0 the sender blocks until the receiver's onResponse returns, so a
                    // slow callback holds up the thread that delivers the result.
                    remote.transact(TRANSACTION_onResponse, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
