/*
 * Binder interface with one call, getVersionInfo. Stub checks the interface descriptor on user
 * transaction codes and answers the standard interface query with the descriptor. It writes the
 * result as a presence marker followed by the parcel.
 */
package com.pelvatix.eps;

import android.os.Parcel;
import android.os.Parcelable;

public interface IEpsVersionInfoService extends android.os.IInterface {
    public static final String DESCRIPTOR = "com.pelvatix.eps.IEpsVersionInfoService";

    public EpsVersionInfo getVersionInfo();

    abstract class ParcelUtil {
        /**
         * Always writes the nullable form, so readers must read the int marker first.
         */
        public static void writeParcelable(Parcel parcel, Parcelable val, int flags) {
            writeNullableParcelable(parcel, val, flags);
        }

        public static void writeNullableParcelable(Parcel parcel, Parcelable val, int flags) {
            if (val != null) {
                parcel.writeInt(0x01);
                val.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0x00);
            }
        }
    }

    public static abstract class Stub extends android.os.Binder implements IEpsVersionInfoService {
        /**
         * First user transaction code; a client proxy must send this same code.
         */
        static final int TRANSACTION_getVersionInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                // Throws instead of reading when the parcel's interface token does not match
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getVersionInfo: {
                    final EpsVersionInfo result = this.getVersionInfo();
                    // The no-exception header goes first, and the client reads it before the
                    // result.
                    reply.writeNoException();
                    // Example: a null result gives marker 0 and nothing more; otherwise marker 1
                    // is followed by the EpsVersionInfo fields.
                    ParcelUtil.writeParcelable(reply, result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
