/*
 * Finds ASM services in other apps that accept the UAF ASM MIME type, binds to those not yet
 * connected, and lists the ones connected after up to 30 seconds. Connected services are kept in
 * connectedServices under the module id "package,class". onServiceConnected adds an entry and
 * releases one semaphore permit. onServiceDisconnected removes the entry and unbinds. sendRequest
 * looks up a module's binder and forwards the request string synchronously, so a module can only
 * be reached after a listing has connected it.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.garletra.android.framework.service.Mfac;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;
import com.dorrotro.android.uaf.asm.service.IUafAsmService;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

//
// This client is used to communicate with ASM services residing in other applications.
//
public class UAFServiceASMCommunicationClient implements ICommunicationClient, ServiceConnection
{
    /**
     * Maps module id to IUafAsmService. Every access holds this object's lock: getService is
     * synchronized, and the others use synchronized blocks.
     */
    public final HashMap connectedServices = new HashMap();
    /**
     * A new semaphore is made for each listing call, and each connection callback releases one
     * permit on it.
     */
    public Semaphore serviceSemaphore = null;

    public final synchronized IUafAsmService getService(final String sModuleId)
    {
        IUafAsmService uafAsmService = (IUafAsmService) connectedServices.get(sModuleId);

        // A binder whose process has died fails the ping and is dropped, so callers get null and
        // the next listing binds to it again.
        if (uafAsmService != null && !uafAsmService.asBinder().pingBinder())
        {
            uafAsmService = null;
            connectedServices.remove(sModuleId);
        }

        return uafAsmService;
    }

    @Override
    public void postRequest(String sModuleId, String sProducerId, Object request)
    {

    }

    @Override
    public void removeRequest(long lRequestId)
    {

    }

    @Override
    public long sendRequest(String sModuleId, String sProducerId, Object request, ICommunicationClientResponse response)
    {
        // Stays null when the module is not connected or the remote call fails.
        String sOutResponse = null;

        Logger.i("UAFServiceASMCommunicationClient", "Sending request to remote ASM service " + sModuleId);

        ASMCommunicationClientRequest reqClient = (ASMCommunicationClientRequest) request;

        try
        {
            IUafAsmService uafAsmService = getService(sModuleId);

            if (uafAsmService != null)
            {
                sOutResponse = uafAsmService.sendRequest(reqClient.sRequest);
            }
        }
        catch (RemoteException e)
        {
            Logger.e("UAFServiceASMCommunicationClient", "Failed to connect to remote service.", e);
        }

        // The callback always runs on the calling thread before this method returns, with a null
        // response on any failure.
        response.onResponse(null, sOutResponse);

        return 0;
    }

    @Override
    public String[] getServiceModuleList(String sProducerId)
    {
        serviceSemaphore = new Semaphore(0, false);

        Context context = Mfac.Instance().getContext().getApplicationContext();
        AppFinder finder = new AppFinder(context, "application/fido.uaf_asm+json");
        List<ResolveInfo> searchResult = finder.getServiceApps();

        // When usePreloadedOnly is set, the finder removes user-installed apps from the result
        // list.
        if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean())
        {
            finder.removeUserApps(searchResult);
        }

        // Counts the bind calls that returned without throwing; the wait below expects one
        // connection per count. For example, with three apps found, one already connected and one
        // throwing SecurityException, number is 1.
        int number = 0;
        Intent intent = new Intent();
        intent.setAction("org.braderix.aidl.FIDO_OPERATION");
        intent.setType("application/fido.uaf_asm+json");

        for (ResolveInfo info : searchResult)
        {
            // Built the same way as the key in onServiceConnected, so the already-connected check
            // finds existing entries.
            final String sModuleId = info.serviceInfo.packageName + "," + info.serviceInfo.name;

            if (getService(sModuleId) != null)
            {
                continue;
            }
            // The intent names only the package, so the bind goes to that app's service matching
            // the action and type.
            intent.setPackage(info.serviceInfo.applicationInfo.packageName);
            try
            {
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                number++;
            }
            catch (SecurityException e)
            {
                Logger.e("UAFServiceASMCommunicationClient", "Unable to bind service:" + sModuleId, e);
            }
        }

        try
        {
            // Waits for number permits; with number 0 it returns at once. After 30 seconds it logs
            // the shortfall and lists only the services connected so far.
            if (!serviceSemaphore.tryAcquire(number, 30, TimeUnit.SECONDS))
            {
                Logger.w("UAFServiceASMCommunicationClient", "Not all ASM services were connected");
            }
        }
        catch (InterruptedException e)
        {
            Logger.e("UAFServiceASMCommunicationClient", "Error while acquiring service lock ", e);
            // Restores the interrupt flag that InterruptedException cleared.
            Thread.currentThread().interrupt();
        }

        synchronized (this)
        {
            Logger.i("UAFServiceASMCommunicationClient", "UAF AIDL ASM list: " + connectedServices.keySet());

            // The key set is copied to an array under the lock, so later connections do not change
            // the returned list.
            return (String[]) connectedServices.keySet().toArray(new String[0]);
        }
    }

    @Override
    public void waitForResponse(long requestId)
    {

    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        final String sModuleId = className.getPackageName() + "," + className.getClassName();

        Logger.i("UAFServiceASMCommunicationClient", "Connected to remote ASM service " + sModuleId);

        synchronized (this)
        {
            connectedServices.put(sModuleId, IUafAsmService.Stub.asInterface(service));
        }

        // Released outside the lock, one permit per connection, which lets the wait in
        // getServiceModuleList count it.
        serviceSemaphore.release();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        final String sModuleId = arg0.getPackageName() + "," + arg0.getClassName();

        synchronized (this)
        {
            // Removing the entry means the next listing binds to this module again.
            connectedServices.remove(sModuleId);
        }

        Context context = Mfac.Instance().getContext();
        context.unbindService(this);
    }
}
