package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;

/**
 * Sends one request of the FIDO server's REST API and returns the server's JSON answer.
 */
public interface IRestClient {
    JsonObject sendRequest(JsonObject request, RestParams restParams);
}
