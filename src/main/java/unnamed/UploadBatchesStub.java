/*
 * Client-side binder proxy for an upload-batches callback interface; invokeCallback sends
 * transaction code 2 with a freshly obtained parcel through the base proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

public final class UploadBatchesStub extends BinderProxy implements IRemoteActivityCallback {
   public UploadBatchesStub(IBinder binder) {
      super(binder, "com.google.android.gms.measurement.api.internal.IDynamiteUploadBatchesCallback");
   }

   @Override
   public final void invokeCallback() throws RemoteException {
      this.sendTransaction(2, this.obtainParcel());
   }
}
