/*
 * Hands RestServiceThread a new RegisterDeviceHandler as its request store from each getStore
 * call.
 */
package com.ixtanex.messaging.services.registration;

import unnamed.RegisterDeviceHandler;
import unnamed.RequestStore;
import unnamed.RestServiceThread;

public class RegistrationIntentService extends RestServiceThread {

    @Override
    public RequestStore getStore() {
        return new RegisterDeviceHandler();
    }

}
