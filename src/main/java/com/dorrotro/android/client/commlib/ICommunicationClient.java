package com.dorrotro.android.client.commlib;

/**
 * A channel to a FIDO client or ASM: an in-app call, intents or an AIDL service.
 */
public interface ICommunicationClient {
    String[] getServiceModuleList(String rpAppId);

    void postRequest(String packageName, String operation, Object request);

    long sendRequest(String packageName, String serviceName, Object request, ICommunicationClientResponse responseObject);

    void removeRequest(long requestId);

    void waitForResponse(long requestId);
}
