/*
 * Converts a ServiceRequest to and from a Parcel as a sequence of id-tagged fields inside one
 * object header. writeToParcel emits fields under ids 1 to 8 and 10 to 15. createFromParcel reads
 * fields in any order until the header's end position and dispatches each by id. Any field absent
 * from the parcel keeps the default set up before the loop, and the values are then passed to the
 * ServiceRequest constructor.
 */
package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

public final class GetServiceRequestCreator implements Parcelable.Creator {
  public static void writeToParcel(ServiceRequest request, Parcel parcel, int flags) {
    // The returned position is needed by finishObjectHeader, which closes this object once all
    // fields are written.
    int header = ParcelWriter.beginObjectHeader(parcel);
    ParcelWriter.writeInt(parcel, 1, request.version);
    ParcelWriter.writeInt(parcel, 2, request.serviceId);
    ParcelWriter.writeInt(parcel, 3, request.clientVersion);
    ParcelWriter.writeString(parcel, 4, request.callingPackage, false);
    ParcelWriter.writeIBinder(parcel, 5, request.accountAccessor, false);
    ParcelWriter.writeTypedArray(parcel, 6, request.scopes, flags, false);
    ParcelWriter.writeBundle(parcel, 7, request.extras, false);
    ParcelWriter.writeParcelable(parcel, 8, request.account, flags, false);
    // No field is written under id 9; each id here must match the case with the same number in
    // createFromParcel.
    ParcelWriter.writeTypedArray(parcel, 10, request.defaultFeatures, flags, false);
    ParcelWriter.writeTypedArray(parcel, 11, request.apiFeatures, flags, false);
    ParcelWriter.writeBoolean(parcel, 12, request.telemetryRequested);
    ParcelWriter.writeInt(parcel, 13, request.requestKind);
    ParcelWriter.writeBoolean(parcel, 14, request.secondaryFlag);
    // The attribution tag is taken through its getter, unlike the other fields, which are read
    // directly.
    ParcelWriter.writeString(parcel, 15, request.getAttributionTag(), false);
    ParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int k = ParcelUtil.validateObjectHeader(parcel);
    // Defaults used when a field is missing: default scopes, an empty Bundle, and default features
    // for both feature arrays.
    Scope[] scopeArr = ServiceRequest.DEFAULT_SCOPES;
    Bundle bundle = new Bundle();
    Feature[] featureArr = ServiceRequest.DEFAULT_FEATURES;
    Feature[] featureArr2 = featureArr;
    String text4 = null;
    IBinder binder = null;
    Account account = null;
    String text15 = null;
    int field1 = 0;
    int field2 = 0;
    int field3 = 0;
    boolean flag12 = false;
    int field13 = 0;
    boolean flag14 = false;
    // k is the end position returned by validateObjectHeader; each pass consumes one field header
    // and its value.
    while (parcel.dataPosition() < k) {
      int p = ParcelUtil.readHeader(parcel);
      switch (ParcelUtil.getFieldId(p)) {
        case 1:
          field1 = ParcelUtil.readInt(parcel, p);
          break;
        case 2:
          field2 = ParcelUtil.readInt(parcel, p);
          break;
        case 3:
          field3 = ParcelUtil.readInt(parcel, p);
          break;
        case 4:
          text4 = ParcelUtil.createString(parcel, p);
          break;
        case 5:
          binder = ParcelUtil.readIBinder(parcel, p);
          break;
        case 6:
          scopeArr = (Scope[]) ParcelUtil.createTypedArray(parcel, p, Scope.CREATOR);
          break;
        case 7:
          bundle = ParcelUtil.createBundle(parcel, p);
          break;
        case 8:
          account = (Account) ParcelUtil.createParcelable(parcel, p, Account.CREATOR);
          break;
        case 10:
          featureArr = (Feature[]) ParcelUtil.createTypedArray(parcel, p, Feature.CREATOR);
          break;
        case 11:
          featureArr2 = (Feature[]) ParcelUtil.createTypedArray(parcel, p, Feature.CREATOR);
          break;
        case 12:
          flag12 = ParcelUtil.readBoolean(parcel, p);
          break;
        case 13:
          field13 = ParcelUtil.readInt(parcel, p);
          break;
        case 14:
          flag14 = ParcelUtil.readBoolean(parcel, p);
          break;
        case 15:
          text15 = ParcelUtil.createString(parcel, p);
          break;
        default:
          // Ids without a case, including 9, are skipped so the loop can continue with the next
          // field.
          ParcelUtil.skipUnknownField(parcel, p);
          break;
      }
    }
    // Checks that reading stopped exactly at the object's end position k.
    ParcelUtil.ensureAtEnd(parcel, k);
    // Argument order follows the field ids 1 to 8, then 10 to 15.
    return new ServiceRequest(field1, field2, field3, text4, binder, scopeArr, bundle, account, featureArr, featureArr2, flag12, field13, flag14,
            text15);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ServiceRequest[size];
  }
}
