package com.dorrotro.android.client.commlib;

/**
 * Receives the answer of a request sent through an ICommunicationClient.
 */
public interface ICommunicationClientResponse {
    void onRemoveRequest();

    void onError(String error);

    void onResponse(String requestId, Object data);
}
