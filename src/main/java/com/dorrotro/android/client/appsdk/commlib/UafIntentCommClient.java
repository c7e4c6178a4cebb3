/*
 * Communication client that reaches other apps' UAF clients by starting activities.
 * getServiceModuleList lists the packages of activities that handle the UAF client MIME type,
 * except this app's own package. When the usePreloadedOnly setting is on, user-installed apps are
 * removed first. sendRequest needs a real caller activity behind the proxy. It sends the request
 * intent through IntentHelperActivity and passes what startActivityForResult returns straight to
 * the response callback. The other interface methods do nothing.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Communication client class for intent based communication for UAF promptUi
 */
public class UafIntentCommClient implements ICommunicationClient {

    public final Context context;
    public final ActivityProxy activityProxy;

    public UafIntentCommClient(Context context, ActivityProxy activityProxy) {
        this.context = context;
        this.activityProxy = activityProxy;
    }

    @Override
    public String[] getServiceModuleList(String serviceName) {
        // The serviceName argument is ignored.
        Logger.i("UafIntentCommClient", "getServiceModuleList() called.");
        List<String> msgAppPackages;
        AppFinder appFinder = new AppFinder(context, "application/fido.uaf_client+json");
        List<ResolveInfo> resolveInfos = appFinder.getIntentApps();

        boolean usePreloadedOnly = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean();
        if (usePreloadedOnly) {
            appFinder.removeUserApps(resolveInfos);
        }

        msgAppPackages = new ArrayList<>();
        for (ResolveInfo ri : resolveInfos) {
            // Skips this app's own package, so the caller is never listed as a remote client.
            if (!ri.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                msgAppPackages.add(ri.activityInfo.applicationInfo.packageName);
            }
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
    public long sendRequest(String servicePackage, String operation, Object request, ICommunicationClientResponse clientResponse) {
        // Without a real activity behind the proxy, sendRequest throws IllegalArgumentException
        // before anything is started.
        if (!activityProxy.hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for calling remote client with intent");
        }
        Intent requestIntent = (Intent) request;
        // The request intent is redirected to IntentHelperActivity, which starts the UAF client
        // and reports its result.
        activityProxy.setIntentClass(requestIntent, IntentHelperActivity.class);

        // Whatever startActivityForResult returns is handed to clientResponse as the response
        // before this method returns 0.
        clientResponse.onResponse(null, activityProxy.startActivityForResult(requestIntent,  null));
        return 0;
    }

    @Override
    public void removeRequest(long requestId) {
    }

    @Override
    public void waitForResponse(long requestId) {
    }

}
