/*
 * Defines a Binder IPC contract with a single one-way call, process, which carries an Intent and a
 * callback listener. On the calling side, Proxy writes the interface token, then the Intent as a
 * presence flag followed by its contents, then the listener's binder. It sends transaction 1 as
 * one-way, so the call returns without waiting and gets no reply. On the serving side, Stub checks
 * the token, reads the values back in the same order and hands them to the process implemented by
 * its subclass. Any result is expected to come back through the IUAFResponseListener.
 */
package org.braderix.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUAFOperation extends IInterface
{
    public static final String DESCRIPTOR = "org.braderix.aidl.IUAFOperation";
    
    void process(final Intent intent, final IUAFResponseListener listener) throws RemoteException;
    
    /**
     * No-op implementation with no binder, useful wherever an IUAFOperation is required but no
     * remote side exists.
     */
    public static class Default implements IUAFOperation
    {
        @Override
        public IBinder asBinder() {
            return null;
        }
        
        @Override
        public void process(final Intent intent, final IUAFResponseListener uafResponseListener) {
        }
    }
    
    public abstract static class Stub extends Binder implements IUAFOperation
    {
        static final int TRANSACTION_process = 1;
        
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it when
            // callers share its process.
            this.attachInterface(this, "org.braderix.aidl.IUAFOperation");
        }
        
        /**
         * A same-process caller gets the Stub itself and skips marshalling; any other binder is
         * wrapped in a Proxy. A null binder yields null.
         */
        public static IUAFOperation asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("org.braderix.aidl.IUAFOperation");
            if (queryLocalInterface != null && queryLocalInterface instanceof IUAFOperation) {
                return (IUAFOperation)queryLocalInterface;
            }
            return new Proxy(binder);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only user call codes, 1 through 0x00FFFFFF, carry an interface token to verify;
            // system codes such as the descriptor query do not.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("org.braderix.aidl.IUAFOperation");
            }
            // INTERFACE_TRANSACTION: answer with the descriptor
            if (code == 1598968902) {
                reply.writeString("org.braderix.aidl.IUAFOperation");
                return true;
            }
            // Codes other than process fall through to Binder's default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads must mirror Proxy.process: first the flagged Intent, then the strong binder. A
            // null listener binder turns into a null listener through asInterface.
            this.process((Intent)_Parcel.readParcelable(data, Intent.CREATOR), IUAFResponseListener.Stub.asInterface(data.readStrongBinder()));
            return true;
        }
        
        public static class Proxy implements IUAFOperation
        {
            private IBinder mRemote;
            
            public Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return "org.braderix.aidl.IUAFOperation";
            }
            
            @Override
            public void process(final Intent intent, final IUAFResponseListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.braderix.aidl.IUAFOperation");
                    _Parcel.writeParcelable(data, intent, 0);
                    // The listener is sent as a binder so the service can call back into this
                    // process.
                    data.writeStrongInterface(listener);
                    // one-way call, no reply parcel
                    this.mRemote.transact(1, data, null, 1);
                }
                finally {
                    // The parcel goes back to the pool in finally, even when transact throws.
                    data.recycle();
                }
            }
        }
    }
    
    /**
     * Encodes an optional Parcelable as an int marker followed by its contents. For example, a
     * null Intent writes only 0; the reader sees 0 and returns null without calling the creator,
     * while 1 means contents follow.
     */
    public static class _Parcel
    {
        public static Object readParcelable(final Parcel parcel, final Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }
        
        public static void writeParcelable(final Parcel parcel, final Parcelable parcelable, final int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }
        
        private static <T> T readTypedObject(final Parcel parcel, final Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
        
        private static <T extends Parcelable> void writeTypedObject(final Parcel parcel, final T t, final int n) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, n);
            }
            else {
                parcel.writeInt(0);
            }
        }
    }
}
