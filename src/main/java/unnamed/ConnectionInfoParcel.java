/*
 * Holds an immutable connection result, an optional binder that exposes account access, and two
 * flags, and writes them to a Parcel for another process. writeToParcel frames the fields inside a
 * header block with numbered ids, and CREATOR builds instances from that form. Equality looks only
 * at the connection result and the account accessor, so versionCode and the flags play no part in
 * it.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionInfoParcel extends ParcelableBase {
    public static final Parcelable.Creator<ConnectionInfoParcel> CREATOR = new ConnectionInfoParcelCreator();
    public final int versionCode;

    public final IBinder binder;

    public final ConnectionResult connectionResult;

    public final boolean saveDefaultAccount;

    public final boolean fromServiceBinding;

    public ConnectionInfoParcel(int versionCode,
                         IBinder binder,
                         ConnectionResult connectionResult,
                         boolean saveDefaultAccount,
                         boolean fromServiceBinding) {
        this.versionCode = versionCode;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromServiceBinding = fromServiceBinding;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof ConnectionInfoParcel)) {
            return false;
        }

        ConnectionInfoParcel p = ((ConnectionInfoParcel)o);

        // connectionResult must not be null here, or equals throws NullPointerException; the
        // binder is rewrapped as an accessor on each call.
        return this.connectionResult.equals(p.connectionResult) &&
                Objects2.equal(this.getAccountAccessor(), p.getAccountAccessor());
    }

    public final AccountAccessor getAccountAccessor() {
        return (this.binder == null) ? null : AccountAccessor.Stub.asInterface(this.binder);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // writeHeader returns a start position that endHeader needs to close the block, so every
        // field write must happen between these two calls.
        int methodStart = ParcelWriter.writeHeader(dest);
        // The ids 1 to 5 mark each value inside the block.
        ParcelWriter.writeInt(dest, 1, this.versionCode);
        ParcelWriter.writeStrongBinder(dest, 2, this.binder, false);
        ParcelWriter.writeParcelable(dest, 3, this.connectionResult, flags, false);
        ParcelWriter.writeBoolean(dest, 4, this.saveDefaultAccount);
        ParcelWriter.writeBoolean(dest, 5, this.fromServiceBinding);
        ParcelWriter.endHeader(dest, methodStart);
    }
}
