package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

/**
 * Rebuilds a Status from a Parcel. GL.w yields an end position, and the loop runs while the
 * parcel's position is below it. Each value k from GL.p is classified by GL.k: numbers 1 to 4 fill
 * the code, message, PendingIntent and ConnectionResult, and any other number goes to GL.v. GL.j
 * then receives the same end position before the Status is constructed.
 */
public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = GL.w(parcel);
        String str = null;
        ConnectionResult connectionResult = null;
        PendingIntent pendingIntent = null;
        // Fields not found in the parcel keep these defaults: code 0 and null for the rest.
        int j = 0;
        while (parcel.dataPosition() < i) {
            int k = GL.p(parcel);
            switch (GL.k(k)) {
                default:
                    GL.v(parcel, k);
                    break;
                case 4:
                    connectionResult = (ConnectionResult) GL.e(parcel, k, ConnectionResult.CREATOR);
                    break;
                case 3:
                    pendingIntent = (PendingIntent) GL.e(parcel, k, PendingIntent.CREATOR);
                    break;
                case 2:
                    str = GL.f(parcel, k);
                    break;
                case 1:
                    j = GL.r(parcel, k);
                    break;
            }
        }
        GL.j(parcel, i);
        // Argument order differs from field numbers: field 3, the PendingIntent, comes before
        // field 4, the ConnectionResult.
        return new Status(j, str, pendingIntent, connectionResult);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed as Status so arrays match what createFromParcel returns.
        return new Status[size];
    }
}
