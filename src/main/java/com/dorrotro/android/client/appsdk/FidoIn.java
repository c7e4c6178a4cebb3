/*
 * Input for a FIDO operation: the request, origin, server URL, channel bindings, extensions,
 * option flags, user names and the calling Activity. Gson's @Expose marks the fields that a Gson
 * instance set to require the annotation would read or write. The caller proxy has a small
 * lifecycle. getCallerActivityProxy creates it from callerActivity on first use and marks it
 * unfinished. finishActivity finishes it once and clears it.
 */
package com.dorrotro.android.client.appsdk;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.List;
import java.util.Map;

public class FidoIn {
    @Expose public String fidoRequest;
    @Expose public String origin;
    public  List<String> credentialAvailability;
    @Expose public String  uafIntent;
    public IExtensionList  extensions;
    @Expose public Map<String,String>  channelBindings;
    @Expose public String serverURL;
    @Expose public String  requestParams;

    @Expose public  boolean checkPolicyOnly = false;
    @Expose public  boolean deferredCommit = false;
    public  boolean sharedPasskeyEnabled = false;
    public  boolean preferImmediatelyAvailableCredentials = false;
    public boolean fallbackToOlderFido2APIs = true;
    
    public boolean  remote;
    public String userName;
    public String userDisplayName;
    public Activity callerActivity;
    public ActivityProxy callerActivityProxy;
    /**
     * Starts true, so finishActivity does nothing until getCallerActivityProxy has created a
     * proxy.
     */
    public boolean callerProxyFinished = true;
	public  void finishActivity(){
		// This early return makes repeated calls harmless after the first finish.
		if(callerProxyFinished)
		    return;
		callerActivityProxy.finish();
		callerActivityProxy = null;
		callerProxyFinished = true;
	}
    // Creates the proxy from the caller activity on first use
    public ActivityProxy getCallerActivityProxy(){
		if(callerActivityProxy == null)
		{
		    callerProxyFinished = false;
		    // This uses whatever callerActivity holds, which is null if setCallerActivity was
		    // never called.
		    callerActivityProxy = ActivityProxy.createFromActivity(callerActivity);
		}
		return callerActivityProxy;
    }
    /**
     * This leaves callerProxyFinished untouched; with its default of true, finishActivity will not
     * finish a proxy supplied this way.
     */
    public FidoIn setCallerActivityProxy(ActivityProxy callerActivityProxy) {
    	this.callerActivityProxy = callerActivityProxy;
    	return this;
    }
    @Deprecated
    public FidoIn setCallerActivity(Activity activity) {
    	this.callerActivity = activity;
    	return this;
    }

    
}
