/*
 * A single Binder IPC call, launchScreen, with a client side and a service side that must agree on
 * the descriptor and the transaction code. A client turns an IBinder into this interface through
 * Stub.asInterface: it gets the in-process object when the binder lives in the same process, and
 * otherwise a Proxy that wraps the binder. Proxy writes the interface token and screen id into a
 * Parcel, and reads back the exception status and then the int result. Stub.onTransact reads the
 * request in that same order and calls the subclass's launchScreen.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the security app's RuntimeService (the client side of its AIDL, written
 * out as the AIDL compiler would): launchScreen opens one of that app's screens by id and returns
 * its result code.
 */
public interface IRuntimeService extends IInterface {
    int launchScreen(int screenId) throws RemoteException;

    abstract class Stub extends Binder implements IRuntimeService {
        /**
         * Serves as both the interface token that Proxy writes and onTransact checks, and the key
         * for queryLocalInterface; if the two sides differ, enforceInterface throws
         * SecurityException.
         */
        public static final String DESCRIPTOR = "com.asurion.android.verizon.vmsp.service.IRuntimeService";
        /**
         * The one call code; Proxy sends it and onTransact dispatches on it, so both must use this
         * value.
         */
        static final int TRANSACTION_launchScreen = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRuntimeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the service object is in this process, so calls skip
            // parceling altogether.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRuntimeService) {
                return (IRuntimeService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_launchScreen) {
                data.enforceInterface(DESCRIPTOR);
                int result = launchScreen(data.readInt());
                // The reply carries the no-exception marker before the result, which matches Proxy
                // calling readException before readInt.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // Answers the framework's descriptor query, which is how a remote caller learns this
            // interface's name.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IRuntimeService {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int launchScreen(int screenId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(screenId);
                    remote.transact(TRANSACTION_launchScreen, data, reply, 0);
                    // Rethrows on the client any exception the service side wrote into the reply,
                    // before the int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
