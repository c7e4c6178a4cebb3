package com.dorrotro.android.client.fidoagentapi.internal;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.fidoagentapi.AppSDKException;

import java.util.List;

/**
 * UAF or UAF_FOR_SERVER response object
 * <p>
 * Keeps in mind that Android Intent/Bundle cannot accept large payloads.<br> 
 * Therefore AppSDK doesn't use startActivityForResult(Intent intent, int requestCode) method to get large response.<br>
 * Instead it has a {@link com.dorrotro.android.client.fidoagentapi.internal.IntentHelperActivity Intent Helper Activity} which communicates with FIDO service via separate Intent and has ability to start a normal (blocking) UI for FIDO operation. 
 */
public class FidoOut
{
	/** UAFMessage or response of FIDO operation in FIDO_FOR_SERVER case */
	@Expose public String fidoResponse;
	/** Additional data Example: FacetID for DISCOVER, Response server URL for UAF_OPERATION  */
	@Expose public String responseParams; //needs for UAF_OPERATION to obtain response server URL from SessionData instead of intent

	//needs to start FIDO operation of getting list of auths registered to the server
	@Expose public String discoveryData;
	
	//when AppSDKException was thrown, it may contain SessionData information 
	//It is convenient to keep it directly in AppSDKException, rather than extracting it to FidoOut
	@Expose public AppSDKException fidoException;
	
	//synced registration tokens (for UAF AppSDK Server SDK only)
	@Expose public java.util.List<String> syncedRegTokens;

	/**
	 * Filled only when the operation returns a registration ID; stays null otherwise.
	 */
	@Expose public String registrationID;
}
