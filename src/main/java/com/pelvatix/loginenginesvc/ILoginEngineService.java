/*
 * Declares a Binder interface with one call, request, which carries a JSON string and an
 * IResponseCallback binder across processes. Stub is the receiving side: a service subclasses it,
 * its constructor registers it under DESCRIPTOR, and onTransact unpacks each incoming parcel and
 * calls request. Proxy is the calling side: it writes the token, the string and the callback
 * binder in the same order and sends them through transact. asInterface chooses between the two,
 * so a caller in the same process gets the local Stub directly, without parcels.
 */
package com.pelvatix.loginenginesvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginEngineService extends IInterface {
    /**
     * Arguments travel as the string first and then the callback binder; Proxy.request and the
     * TRANSACTION_request case must keep this order in step.
     */
    void request(String requestJson, IResponseCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILoginEngineService {
        /**
         * Proxy writes this token and onTransact checks it with enforceInterface, so changing it
         * on only one side makes every call fail that check.
         */
        private static final String DESCRIPTOR = "com.pelvatix.loginenginesvc.ILoginEngineService";
        static final int TRANSACTION_request = (FIRST_CALL_TRANSACTION + 0);

        /** Cast an IBinder object into an ILoginEngineService interface,
         generating a proxy if needed. */
        public static ILoginEngineService asInterface(IBinder obj) {
            if((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only when obj
            // lives in this process; a binder from another process gets wrapped in a Proxy
            // instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(((iin != null) && (iin instanceof ILoginEngineService))) {
                return ((ILoginEngineService)iin);
            }
            return new Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_request: {
                    String _arg0;
                    _arg0 = data.readString();
                    IResponseCallback _arg1;
                    // A null binder read here makes asInterface return null, so request can
                    // receive a null callback.
                    _arg1 = IResponseCallback.Stub.asInterface(data.readStrongBinder());
                    this.request(_arg0, _arg1);
                    // The reply begins with a status that Proxy.request reads back with
                    // readException, so these two calls must stay paired.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements ILoginEngineService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public void request(String reqJson, IResponseCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(reqJson);
                    data.writeStrongInterface(callback);
                    // Flags 0 make this a blocking call that returns only after the remote
                    // onTransact has run request and written its reply.
                    remote.transact(TRANSACTION_request, data, reply, 0);
                    reply.readException();
                }
                finally {
                    // Both parcels were taken from a shared pool with obtain, so they are handed
                    // back here even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
