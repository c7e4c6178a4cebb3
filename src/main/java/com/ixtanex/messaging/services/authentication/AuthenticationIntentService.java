/*
 * Runs authentication through the RestServiceThread base, which gets a fresh AuthenticationHandler
 * from each getStore call.
 */
package com.ixtanex.messaging.services.authentication;

import unnamed.AuthenticationHandler;
import unnamed.RequestStore;
import unnamed.RestServiceThread;

public class AuthenticationIntentService extends RestServiceThread {

    @Override
    public RequestStore getStore() {
        return new AuthenticationHandler();
    }

}
