/*
 * Binds to a UAF client's AIDL service and forwards request intents to it, handing parsed
 * responses to a callback. One shared instance holds at most one Connection. init() starts an
 * asynchronous bind, and the caller's Handler gets a message once the service connects. process()
 * rebuilds a missing or dead connection by calling init() with its own main-looper handler, then
 * blocks on a semaphore until that handler releases a permit. disconnect() unbinds and clears the
 * connection, so the next process() call rebinds.
 */
package com.dorrotro.android.uaf.framework.agent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.util.concurrent.Semaphore;

import org.braderix.aidl.IUAFOperation;
import org.braderix.aidl.IUAFResponseListener;

/**
 * Usage:<br>
 * First, init() should be called to open communication with UAF client<br>
 * For each operation, {@link #process(Intent, ICommunicationClientResponse)}
 * should be called. The response from UAF client will be returned through
 * {@link ICommunicationClientResponse#onResponse}
 */
public class UafAppSdkAidl
{
    /**
     * Starts with no permits and is fair. process() drains it before rebinding and then acquires
     * one, so it waits until the handler below releases a permit after the bind completes.
     */
    private final Semaphore semaphore = new Semaphore(0, true);

    private Connection connection = null;

    /**
     * Static and shared by all callers; init() replaces it only when given a different context,
     * and doing so drops the existing connection first.
     */
    private static Context context;
    private static UafAppSdkAidl instance = null;
    private String packageName = null;

    /**
     * A new listener is passed with each request; the UAF client calls onResult with its response
     * intent.
     */
    private static class IUAFResponseListenerImpl extends IUAFResponseListener.Stub
    {
	private final ICommunicationClientResponse response;

	public IUAFResponseListenerImpl(ICommunicationClientResponse response)
	{
	    this.response = response;
	}

	@Override
	public void onResult(Intent responseIntent)
	{
	    response.onResponse(null, UafIntentParser.parseUafResponseIntent(responseIntent));
	}
    }

    /**
     * Any message releases exactly one permit, and messages are handled on the main thread, so a
     * process() call that waits on the semaphore must run on another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
	@Override
        public void handleMessage(Message msg)
	{
	    semaphore.release();
	}
    };
	
    private static class Connection
    {	
	private final Context context;
	private final ServiceConnection serviceConnection;
	private IUAFOperation operation;

	/**
	 * Both arguments are required, because the handler is what signals that the service has bound.
	 */
	Connection(Context context, final Handler handler) throws ServiceException
	{
	    if (handler == null || context == null) {
		throw new ServiceException("Invalid parameter exception");
	    }
	    this.context = context;
	    this.operation = null;

	    serviceConnection = new ServiceConnection()
	    {
		@Override
		public void onServiceConnected(ComponentName name,
				IBinder operation)
		{
		    // The operation is stored before the handler is signalled, so a waiter woken by that
		    // message sees a non-null operation.
		    Connection.this.operation = IUAFOperation.Stub.asInterface(operation);
		    handler.sendEmptyMessage(0);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		    // A null operation makes the next outer process() call discard this connection and
		    // rebind.
		    Connection.this.operation = null;
		}
	    };
	}

	protected boolean bindService(String packageName)
	{
	    // Binds by action within the given package; the MIME type is added only when no
	    // customClient string is configured.
	    Intent i = new Intent("org.braderix.aidl.FIDO_OPERATION").setPackage(packageName);
	    if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient) == null || AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient).getAsString() == null) {
		i.setType("application/fido.uaf_client+json");
	    }
	    // True only means binding has started; onServiceConnected arrives later.
	    return context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	void process(Intent request, ICommunicationClientResponse response) throws ServiceException
	{
	    try {
		// Read once into a local, so a concurrent onServiceDisconnected cannot null it between the
		// check and the call.
		IUAFOperation currentOperation = operation;
		if (currentOperation == null) {
		    UafAppSdkAidl.instance.disconnect();
		    throw new ServiceException("Service disconnected");
		}
		currentOperation.process(request, new IUAFResponseListenerImpl(response));
	    } catch (RemoteException e) {
		UafAppSdkAidl.instance.disconnect();
		throw new ServiceException("Remote exception");
	    }
	}
    }

    /**
     * Creates the shared instance lazily under the class lock.
     */
    public static UafAppSdkAidl Instance()
    {
	synchronized(UafAppSdkAidl.class) {
            if (instance == null) {
                instance = new UafAppSdkAidl();
            }
        }
        return instance;
    }

    /**
     * Stores the package for later rebinds. On a new bind it returns SUCCESS, and the receiver is
     * signalled later from onServiceConnected. If bindService returns false, the receiver is
     * signalled at once and NOT_INSTALLED is returned.
     */
    public ResultType init(Context parentContext, Handler receiver, String packageName)
    {
	this.packageName = packageName;
	synchronized(UafAppSdkAidl.class) {
	    if (context != null) {
		if (!context.equals(parentContext)) {
		    disconnect();
		    context = parentContext;
		}
	    } else {
		context = parentContext;
	    }
	}
	if (connection == null) {
	    Connection t;
	    try {
		t = new Connection(context, receiver);
		if (t.bindService(packageName)) {
		    connection = t;
		    return ResultType.SUCCESS;
		} else {
		    // Signals even though nothing bound, so no caller is left waiting for a callback that
		    // will not come.
		    receiver.sendEmptyMessage(0);
		    return ResultType.NOT_INSTALLED;
		}
	    } catch (ServiceException e) {
		// A ServiceException here comes only from a null context or handler.
		instance.disconnect();
		return ResultType.NOT_INSTALLED;
	    }
	} else {
	    Logger.i(UafAppSdkAidl.class.getSimpleName(), "Connection already exist");
	    // The connection already exists and no new onServiceConnected will follow, so signal
	    // immediately.
	    receiver.sendEmptyMessage(0);
	    return ResultType.SUCCESS;
	}
    }

    /**
     * Synchronized, so only one caller at a time checks the connection, rebinds and waits.
     */
    public synchronized void process(Intent request, ICommunicationClientResponse response) throws ServiceException
    {
	IUAFOperation currentOperation = connection != null ? connection.operation : null;
	// A null operation, or a binder whose pingBinder fails, means the remote side is gone; the
	// connection is dropped so it gets rebuilt below.
	if ((connection != null && currentOperation == null) || (connection != null && !currentOperation.asBinder().pingBinder()))
	{
	    UafAppSdkAidl.instance.disconnect();
	}

	if (connection == null) {
	    try {
		// Clears stale permits, such as one left by an earlier failed init(), so that acquire()
		// waits for this bind.
		semaphore.drainPermits();
		ResultType result = UafAppSdkAidl.instance.init(context, handler, packageName);
		if (!result.equals(ResultType.SUCCESS)) {
		    // A failed init() goes through the InterruptedException handler, so it surfaces as the
		    // same ServiceException.
		    throw new InterruptedException();
		}
		semaphore.acquire();
	    } catch (InterruptedException e) {
		throw new ServiceException("Fido not connected");
	    }

	    // The connection may have been cleared by disconnect(), which is not synchronized, while
	    // this call was waiting.
	    if (connection == null) {
		throw new ServiceException("Fido not connected");
	    }
	}
	connection.process(request, response);
    }

    /**
     * Disconnects from the current connection
     */
    public void disconnect()
    {
	// unbindService throws IllegalArgumentException for a connection that is not registered; that
	// case is only logged, so the state is still cleared below.
	if (connection != null) {
	    try {
		connection.context.unbindService(connection.serviceConnection);
	    } catch (IllegalArgumentException e) {
		Logger.e("Connection", "failed unbinding service", e);
	    }
	    // Nulls the operation on the old object too, so any code still holding this Connection
	    // sees it as disconnected.
	    connection.operation = null;
	}
	connection = null;
    }

    public static class ServiceException extends Exception
    {
	public ServiceException(String msg)
	{
	    super(msg);
	}
    }
}
