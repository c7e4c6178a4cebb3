/*
 * Protocol choice with a short name for each constant. getByName maps text onto a constant by
 * substring match, and getList expands a constant into the single protocols it covers.
 */
package com.dorrotro.android.client.appsdk;

import java.util.ArrayList;
import java.util.List;

public enum ProtocolType {

	// UAF protocol
	UAF ("uaf"),
	
	// FIDO2, WebAuthn like protocol
	FIDO2 ("web"),

	// Both UAF and FIDO2
	BOTH ("both"),
	
	// Neither UAF nor FIDO2
	NEITHER ("");

	private final String mProtocolName;

	private ProtocolType (String protocolName){
		this.mProtocolName = protocolName;
	}

	static public class Exception extends java.lang.Exception {};

	// A null name maps to UAF
	static public ProtocolType getByName (String str) {
		ProtocolType ret = null;
		
		// The checks run in order, so "uaf" anywhere wins: "webuaf" gives UAF, and "both" gives
		// BOTH. NEITHER's name is empty and every string contains it, so a non-null string never
		// yields null.
		if (	str == null || 
			( str.contains(UAF.protocolName()) ) 
		   ){
			ret = UAF;
			
		} else if (str.contains(FIDO2.protocolName())){
			ret = FIDO2;
			
		} else if (str.contains(BOTH.protocolName())){
			ret = BOTH;
			
		} else if (str.contains(NEITHER.protocolName())){
			ret = NEITHER;
		}
		
		return ret;
	}

	public List<ProtocolType> getList () {
		List<ProtocolType> ret = new ArrayList<ProtocolType>();
		
		switch (this) {
		
		case UAF:
			ret.add(UAF);
			break;
			
		// This case falls through into FIDO2, so BOTH yields [UAF, FIDO2].
		case BOTH:
			ret.add(UAF);
			
		case FIDO2:
			ret.add(FIDO2);
			break;

		case NEITHER:
			ret.add(NEITHER);
			break;
			
		}
		
		return ret;
	}

	public String protocolName() {
		return mProtocolName;
	}	
}
