/*
 * Communication client that handles UAF requests inside the same process. sendRequest loads
 * UafIntentProcessor by name, creates an instance and calls its processIntent method through
 * reflection. It then parses the returned intent into a FidoOut and passes it to the response
 * callback. There is no service discovery here, and the remaining interface methods do nothing.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.content.Context;
import android.content.Intent;

import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Local communication client class for IPC based communication for UAF promptUi
 */
public class UafLocalCommClient implements ICommunicationClient {

    public final Context context;
    public final ActivityProxy activityProxy;

    public UafLocalCommClient(Context context, ActivityProxy activityProxy) {
        this.context = context;
        this.activityProxy = activityProxy;
    }

    @Override
    public String[] getServiceModuleList(String rpAppId) {
        return null;
    }

    @Override
    public void postRequest(String packageName, String operation, Object request) {
    }

    @Override
    public long sendRequest(String packageName, String serviceName, Object request, ICommunicationClientResponse responseObject) {
        Intent intent = (Intent) request;
        Intent o = null;
        try {
            Class processor = Class.forName("com.dorrotro.android.uaf.framework.service.UafIntentProcessor");
            Object preInstance = processor.newInstance();
            Method processIntent = processor.getMethod("processIntent", Intent.class, Context.class, ActivityProxy.class, boolean.class);
            // The request counts as local unless its extras contain the remote key. An intent with
            // no extras at all is also local.
            boolean local = intent.getExtras() == null || !intent.getExtras().containsKey("remote");
            // The processor receives the intent, the context, the activity proxy and the local
            // flag, in that order, matching the parameter types looked up above.
            o = (Intent) processIntent.invoke(preInstance, intent, context, activityProxy, local);
        } catch (InvocationTargetException | ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException ex) {
            // On any reflection failure the error is logged and the response intent stays null.
            Logger.e("UafLocalCommClient", "Failed to receive Uaf response from service", ex);
        }

        // The response callback is called exactly once per request, even after a failure, with
        // whatever the parser makes of the null intent.
        responseObject.onResponse(null, UafIntentParser.parseUafResponseIntent(o));
        return 0;
    }

    @Override
    public void removeRequest(long requestId) {
    }

    @Override
    public void waitForResponse(long requestId) {
    }
}
