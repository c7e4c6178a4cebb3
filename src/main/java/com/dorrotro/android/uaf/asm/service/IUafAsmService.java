/*
 * Binder glue for the single call sendRequest. asInterface returns the Stub itself when the binder
 * lives in this process, otherwise a Proxy that packs the string into a transaction.
 * Stub.onTransact unpacks it, calls the implementation and writes the reply. Both ends must use
 * the same DESCRIPTOR and transaction code.
 */
package com.dorrotro.android.uaf.asm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL contract of an ASM in another app (bound with action org.braderix.aidl.FIDO_OPERATION,
 * type application/fido.uaf_asm+json): one two-way call, ASM request JSON in, ASM response JSON out.
 */
public interface IUafAsmService extends IInterface
{
    /**
     * Written as the interface token by the Proxy and checked by enforceInterface in the Stub, so
     * both ends must carry the same string.
     */
    String DESCRIPTOR = "com.dorrotro.android.uaf.asm.service.IUafAsmService";

    String sendRequest(String request) throws RemoteException;

    abstract class Stub extends Binder implements IUafAsmService
    {
        static final int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUafAsmService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process binder skips packing, and the call runs directly on the caller's
            // thread.
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUafAsmService) {
                return (IUafAsmService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Answers the standard interface-descriptor query with DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_sendRequest) {
                data.enforceInterface(DESCRIPTOR);
                String result = this.sendRequest(data.readString());
                // writeNoException comes before the result, matching the Proxy, which calls
                // readException before readString; the two writes must stay in this order.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUafAsmService
        {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String sendRequest(final String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    // Flags 0 make this a blocking two-way call, so the reply can be read as soon
                    // as it returns.
                    mRemote.transact(TRANSACTION_sendRequest, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
