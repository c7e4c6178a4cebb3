/*
 * Defines the Binder callback contract through which a result Intent is delivered with onResult.
 * Proxy marshals the Intent as a presence flag plus contents and sends transaction 1 synchronously
 * with a reply parcel. The caller therefore blocks until the remote onResult returns. Stub checks
 * the interface token, unmarshals the Intent and calls the subclass's onResult, then writes a
 * no-exception header. Proxy reads that header back, so an exception reported by the remote side
 * is rethrown to the caller.
 */
package org.braderix.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUAFResponseListener extends IInterface
{
    public static final String DESCRIPTOR = "org.braderix.aidl.IUAFResponseListener";
    
    void onResult(final Intent intent) throws RemoteException;
    
    /**
     * No-op listener without a binder, discarding any result it is given.
     */
    public static class Default implements IUAFResponseListener
    {
        @Override
        public IBinder asBinder() {
            return null;
        }
        
        @Override
        public void onResult(final Intent intent) {
        }
    }
    
    public abstract static class Stub extends Binder implements IUAFResponseListener
    {
        static final int TRANSACTION_onResult = 1;
        
        public Stub() {
            // Registering under the descriptor lets asInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, "org.braderix.aidl.IUAFResponseListener");
        }
        
        /**
         * Returns the local listener when one exists in this process, a Proxy around any other
         * binder, and null for a null binder.
         */
        public static IUAFResponseListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("org.braderix.aidl.IUAFResponseListener");
            if (queryLocalInterface != null && queryLocalInterface instanceof IUAFResponseListener) {
                return (IUAFResponseListener)queryLocalInterface;
            }
            return new Proxy(binder);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // The token check covers only user call codes, 1 through 0x00FFFFFF.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("org.braderix.aidl.IUAFResponseListener");
            }
            // INTERFACE_TRANSACTION: answer with the descriptor
            if (code == 1598968902) {
                reply.writeString("org.braderix.aidl.IUAFResponseListener");
                return true;
            }
            // Unknown codes are left to Binder's default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            this.onResult((Intent)_Parcel.readParcelable(data, Intent.CREATOR));
            // This reply header is what Proxy.onResult checks with readException. Without it, the
            // caller would misread the reply.
            reply.writeNoException();
            return true;
        }
        
        public static class Proxy implements IUAFResponseListener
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
                return "org.braderix.aidl.IUAFResponseListener";
            }
            
            @Override
            public void onResult(final Intent intent) throws RemoteException {
                // Two parcels are needed because, unlike IUAFOperation.process, this call waits
                // for a reply.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.braderix.aidl.IUAFResponseListener");
                    _Parcel.writeParcelable(data, intent, 0);
                    // Flags 0 makes the transaction synchronous, so it returns only after the
                    // remote onResult has finished.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    // Both parcels are recycled in finally, so they return to the pool even if
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
    
    /**
     * Same optional-Parcelable encoding as in IUAFOperation: marker 1 followed by the contents, or
     * a bare 0 for null, read back into null without using the creator.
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
