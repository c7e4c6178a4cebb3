/*
 * Hands StoreJobService a new RegisterDeviceHandler as its request store from each getStore call.
 */
package com.ixtanex.messaging.services.registration;

import unnamed.RegisterDeviceHandler;
import unnamed.RequestStore;
import unnamed.StoreJobService;

public class RegistrationJobService extends StoreJobService {

    @Override
    public RequestStore getStore() {
        return new RegisterDeviceHandler();
    }
}
