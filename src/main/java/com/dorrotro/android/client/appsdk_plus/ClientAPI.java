/*
 * Wraps one AppSDK2 instance and turns its status results into exceptions: each call either
 * returns normally or throws AppSDKException carrying the failing ResultType. A request flow calls
 * createRequest to obtain the message for the server, then processResponse to hand the server's
 * reply back to the same AppSDK2. discover, checkAuthPossible and hasPlatformAuthenticator act as
 * probes that throw when the answer is negative.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.utils.ActivityProxy;

import org.json.JSONObject;

class ClientAPI {

    public final AppSDK2 appSdk;

    /**
     * The protocol type is fixed for the lifetime of this wrapper.
     */
    public ClientAPI(Context context, ProtocolType protocolType) {
        appSdk = new AppSDK2(context, protocolType);
    }

    public void checkAuthPossible(ActivityProxy activityProxy, String userName) {
        // Passes a null policy to the three-argument form.
        checkAuthPossible(activityProxy, userName, null);
    }

    public void checkAuthPossible(ActivityProxy activityProxy, String userName, String policy) {
        ResultType result = appSdk.checkAuthPossible(activityProxy, userName, policy);
        if (result != ResultType.SUCCESS) {
            throw new AppSDKException(result);
        }
    }

    public void clearLocalRegistrations(ActivityProxy activityProxy, String authServerUrl, String aaid) {
        appSdk.clearLocalRegistrations(activityProxy, authServerUrl, aaid);
    }

    public final JSONObject discover(ActivityProxy activityProxy) {
        JSONObject result = appSdk.discover(activityProxy);
        if (result == null) {
            throw new AppSDKException(ResultType.FAILURE);
        }
        return result;
    }

    public final String createRequest(AppSDK2.Operation operation, AppSDK2.RPData rpData) {
        // For AUTH with non-empty quick data, null is returned instead of a message, so callers
        // must treat null as nothing to send.
        if (operation.equals(AppSDK2.Operation.AUTH)) {
            QuickData quickData = rpData.quickData;
            // no server round trip is started when quick data is already present
            if (quickData != null && quickData.isNotEmpty()) {
                return null;
            }
        }

        AppSDK2.ResponseData rdt = appSdk.initOperation(operation, rpData);

        if (rdt.status != ResultType.SUCCESS) {
            AppSDKException e = new AppSDKException(rdt.status);
            // Tags the exception with the operation's name, e.g. "AUTH", before rethrowing.
            ErrorInfoHelper.setOperationType(e, operation.name());
            throw e;
        }

        return rdt.message;
    }

    public final AppSDK2.ResponseData processResponse(AppSDK2.RPData rpData, String responseString) {
        AppSDK2.ResponseData rdt = appSdk.process(rpData, responseString);

        if (rdt.status == ResultType.SUCCESS) {
            return rdt;
        }
        // The failing subsystem and any additional JSON from the response travel with the
        // exception for the caller to inspect.
        AppSDKException e = new AppSDKException(rdt.status).setSubSystem(rdt.subSystem);
        JsonObject additionalData = rdt.additionalData;
        if (additionalData != null) {
            e.setAdditionalData(additionalData);
        }
        throw e;
    }

    public final void hasPlatformAuthenticator(ActivityProxy activityProxy) {
        if (!appSdk.hasPlatformAuthenticator(activityProxy)) {
            // A false answer is reported as NO_MATCH instead of being returned.
            throw new AppSDKException(ResultType.NO_MATCH);
        }
    }

}
