package com.dorrotro.android.client.fidoagentapi.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UAFMessage provides Parcelable representation of a UAF protocol message
 * <p>It has additional field to keep a representation of additional client data
 */
public class UAFMessage implements android.os.Parcelable {

	/** String representation of UAF protocol message */
    public String uafProtocolMessage = null;
	/** Additional client data */
	public Object additionalData = null;
	
    ///////////////////////////////////////////////////////////////////////////
    //  Parcelable methods
    ///////////////////////////////////////////////////////////////////////////
	
	/** Parcelable constructor */
	@SuppressWarnings("unchecked")
	public UAFMessage(Parcel in) {
		// Fields are read in the same order writeToParcel writes them; changing one order without
		// the other breaks unparceling.
		uafProtocolMessage = in.readString();
		// additionalData always comes back as a String, whatever type was sent.
		additionalData = in.readString();
	}

    public static final Creator<UAFMessage>  CREATOR = new Creator<UAFMessage>() {
        @Override
        public UAFMessage createFromParcel(Parcel parcel) {
            return new UAFMessage(parcel);
        }

        @Override
        public UAFMessage[] newArray(int i) {
            return new UAFMessage[i];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}
	
	/** Gets additional data in form of string */
	public String getAdditionalData()
	{
		// Returns null for a missing value so writeString keeps null distinct from an empty
		// string.
		if (additionalData == null) {
			return null;
		} else {
			return additionalData.toString();
		}
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(uafProtocolMessage);
		parcel.writeString(this.getAdditionalData());
	}

	/** UAF Message constructor */
	public UAFMessage() {};
}
