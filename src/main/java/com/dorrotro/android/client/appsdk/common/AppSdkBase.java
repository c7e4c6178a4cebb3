/*
 * Base for SDK implementations whose requests run on a background thread and block until an answer
 * arrives. init must succeed before assertState passes; waitForResponse then blocks until
 * CommunicationResponse.onResponse or cancel stores a FidoOut in result and releases
 * responseSemaphore. The Activity overloads wrap the Activity in an ActivityProxy, delegate to the
 * proxy overloads, and finish the proxy in finally. Those proxy overloads throw
 * UnsupportedOperationException unless a subclass overrides them.
 */
package com.dorrotro.android.client.appsdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Logger;

import java.security.InvalidParameterException;
import java.util.concurrent.Semaphore;

public abstract class AppSdkBase implements IAppSDK
{
    protected ClientLocation mClientLocation;
    protected Context mContext = null;
    public FidoOut result;
    public final String logTag = "AppSdkBase";
    protected boolean isInitialized;
    /**
     * Starts with no permits, so acquire blocks until a release. A release with no thread waiting
     * leaves a permit behind, and the next wait then returns at once.
     */
    public final Semaphore responseSemaphore = new Semaphore(0, true);

    public AppSdkBase()
    {
    	isInitialized = false;
    }

    /**
     * Rejects the main thread and a null context; the context is set only by init given a non-null
     * context.
     */
    public void assertState()
    {
    	if(Looper.myLooper() == Looper.getMainLooper())
    	{
    		throw new InvalidParameterException("Process should be called from background thread.");
    	}

    	if(this.mContext == null)
    	{
    		throw new InitNotCalledException();
    	}
    }

    /**
     * Only onResponse acts, and its aData must be a FidoOut or the cast throws ClassCastException.
     */
    public class CommunicationResponse implements ICommunicationClientResponse
    {
    	@Override
    	public void onRemoveRequest()
    	{
    	}

    	@Override
    	public void onError(
    		String arg0)
    	{

    	}

    	@Override
    	public void onResponse(
    		String aRequestID,
    		Object aData)
    	{
    		// Written before the release, so the thread leaving acquire in waitForResponse reads
    		// this value.
    		result = (FidoOut)aData;
    		responseSemaphore.release();
    	}
    }

    public void cancel()
    {
        Logger.i(logTag, "cancel");
        // A CANCELED result wakes the waiting thread as if a response had arrived.
        result = new FidoOut();
        result.fidoStatus = ResultType.CANCELED;
        responseSemaphore.release();
        Logger.i(logTag, "Ongoing process has been cancelled");
    }

    @Override
	public ResultType init(Context aContext)
	{
    	// Checked before the initialized flag, so even a repeat call from the main thread throws.
    	if(Looper.myLooper() == Looper.getMainLooper())
    	{
    		throw new InvalidParameterException("Init should call from background thread.");
    	}

    	// Returned only when isInitialized is already true.
    	ResultType ret = ResultType.ALREADY_INITIALIZED;

    	if(isInitialized == false)
    	{
    		Logger.i("ConfigReporter", "APPSDK Version : 9.2.0.644");
    		ret = ResultType.SUCCESS;
    		if(aContext == null)
    		{
    			throw new IllegalArgumentException("The aContext cannot be null!");
    		}
    		// Keeps the application context, so an Activity passed in is not retained.
    		mContext = aContext.getApplicationContext();
    	}

    	return ret;

	};

	public abstract FidoOut process(FidoIn data);

	@Override
	public void autoSetSignature(Activity activity, String sigurl) {
		ActivityProxy ap = ActivityProxy.createFromActivity(activity);
		try {
			// The single-string form maps to the four-argument overload with null user and domain
			// names.
			autoSetSignature(ap, sigurl, null, null);
		} finally {
			ap.finish();
		}
	}

	@Override
	public ResultType checkAuthPossible(Activity activity, String issuerHash) {
		ActivityProxy ap = ActivityProxy.createFromActivity(activity);
		try {
			// issuerHash goes to the three-argument overload with a null user.
			return checkAuthPossible(ap, issuerHash, null);
		} finally {
			ap.finish();
		}
	}

	@Override
	public boolean hasPlatformAuthenticator(Activity activity) {
		ActivityProxy ap = ActivityProxy.createFromActivity(activity);
		try {
			return hasPlatformAuthenticator(ap);
		} finally {
			ap.finish();
		}
	}

	public FidoOut waitForResponse()
	{
		try
		{
			responseSemaphore.acquire();
		}
		catch(InterruptedException ex)
		{
			// An interrupted wait becomes a FAILURE result instead of an exception.
			Logger.e(logTag, "Error processing the request", ex);
			result = new FidoOut();
			result.fidoStatus = ResultType.FAILURE;
		}

		return result;
	}

	@Override
	public void autoSetSignature(Activity activity, String userName, String user) {
		ActivityProxy ap = ActivityProxy.createFromActivity(activity);
		try {
			autoSetSignature(ap, userName, user, null);
		} finally {
			ap.finish();
		}
	}

	@Override
	public ResultType checkAuthPossible(Activity activity, String userName, String user) {
		ActivityProxy ap = ActivityProxy.createFromActivity(activity);
		try {
			return checkAuthPossible(ap, userName, user);
		} finally {
			ap.finish();
		}
	}

	@Override
	public void autoSetSignature(Activity activity, String userName, String user, String[] domainNames) {
		ActivityProxy ap = ActivityProxy.createFromActivity(activity);
		try {
			autoSetSignature(ap, userName, user, domainNames);
		} finally {
			ap.finish();
		}
	}


	@Override
	public ResultType checkAuthPossible(ActivityProxy activity, String userName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasPlatformAuthenticator(ActivityProxy activity) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void autoSetSignature(ActivityProxy activity, String user) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ResultType checkAuthPossible(ActivityProxy activity, String userName, String user) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void autoSetSignature(ActivityProxy activity, String userName, String user) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void autoSetSignature(ActivityProxy activity, String userName, String user, String[] domainNames) {
		throw new UnsupportedOperationException();
	}
}
