/*
 * Runs authentication through the StoreJobService base, which gets a fresh AuthenticationHandler
 * from each getStore call.
 */
package com.ixtanex.messaging.services.authentication;

import unnamed.AuthenticationHandler;
import unnamed.RequestStore;
import unnamed.StoreJobService;

public class AuthenticationJobService extends StoreJobService {

    @Override
    public RequestStore getStore() {
        return new AuthenticationHandler();
    }
}
