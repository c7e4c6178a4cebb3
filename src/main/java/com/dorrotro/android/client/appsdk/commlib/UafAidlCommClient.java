/*
 * Communication client that reaches UAF client services over AIDL. getServiceModuleList lists the
 * packages of services that handle the UAF client MIME type. When the usePreloadedOnly setting is
 * on, user-installed apps are removed from that list. sendRequest passes the intent and the
 * response callback to UafAppSdkAidl. The remaining interface methods do nothing.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * Communication client class for AIDL based communication for UAF promptUi
 */
public class UafAidlCommClient implements ICommunicationClient {

    public final Context context;

    public UafAidlCommClient(Context context) {
        this.context = context;
    }

    @Override
    public String[] getServiceModuleList(String serviceName) {
        Logger.i("UafAidlCommClient", "getServiceModuleList() called.");
        AppFinder appFinder = new AppFinder(context, "application/fido.uaf_client+json");
        List<ResolveInfo> resolveInfos = appFinder.getServiceApps();
        List<String> msgAppPackages;

        // When this setting is true, the list is filtered through removeUserApps before the
        // package names are collected.
        boolean usePreloadedOnly = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean();
        if (usePreloadedOnly) {
            appFinder.removeUserApps(resolveInfos);
        }

        msgAppPackages = new ArrayList<>();
        for (ResolveInfo ri : resolveInfos) {
            msgAppPackages.add(ri.serviceInfo.packageName);
        }
        return msgAppPackages.toArray(new String[0]);
    }

    /**
     * This operation is not supported and returns without doing anything.
     */
    @Override
    public void postRequest(String packageName, String operation, Object request) {
    }

    @Override
    public long sendRequest(String packageName, String operation, Object request, ICommunicationClientResponse responseObject) {
        Intent intent = (Intent) request;
        try {
            UafAppSdkAidl.Instance().process(intent, responseObject);
        } catch (UafAppSdkAidl.ServiceException ex) {
            Logger.e("UafAidlCommClient", "Failed process AIDL request", ex);
            FidoOut fidoOut = new FidoOut();
            fidoOut.fidoStatus = ResultType.NOT_INSTALLED;
            responseObject.onResponse(null, fidoOut);
        }
        // The returned request id is always 0, which matches removeRequest and waitForResponse
        // doing nothing.
        return 0;
    }

    @Override
    public void removeRequest(long requestId) {
    }

    @Override
    public void waitForResponse(long requestId) {
    }
}
