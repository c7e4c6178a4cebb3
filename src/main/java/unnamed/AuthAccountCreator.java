/*
 * Rebuilds an AuthAccountInfo from a Parcel of tagged fields: it reads each field header,
 * dispatches on the field id and stores the value. It then checks that reading stopped exactly at
 * the object's end before building the result.
 */
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class AuthAccountCreator implements android.os.Parcelable.Creator {

    @Override
    public final Object createFromParcel(android.os.Parcel parcel) {
        int end = ParcelUtil.validateObjectHeader(parcel);
        int i = 0;
        android.accounts.Account account = null;
        int i2 = 0;
        GoogleSignInAccount googleSignInAccount = null;
        // Id 1 becomes the constructor's first int, 2 an Account, 3 the second int and 4 a
        // GoogleSignInAccount; unknown ids are skipped, and absent fields stay 0 or null.
        while (parcel.dataPosition() < end) {
            int p = ParcelUtil.readHeader(parcel);
            int k = ParcelUtil.getFieldId(p);
            if (k != 1) {
                if (k == 2) {
                    account = (android.accounts.Account) ParcelUtil.createParcelable(parcel, p, android.accounts.Account.CREATOR);
                } else if (k == 3) {
                    i = ParcelUtil.readInt(parcel, p);
                } else if (k != 4) {
                    ParcelUtil.skipUnknownField(parcel, p);
                } else {
                    googleSignInAccount = (GoogleSignInAccount) ParcelUtil.createParcelable(parcel, p, GoogleSignInAccount.CREATOR);
                }
            } else {
                i2 = ParcelUtil.readInt(parcel, p);
            }
        }
        ParcelUtil.ensureAtEnd(parcel, end);
        return new AuthAccountInfo(i2, account, i, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AuthAccountInfo[i];
    }
}
