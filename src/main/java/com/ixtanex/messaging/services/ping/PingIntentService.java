/*
 * Hands RestServiceThread a new PingHandler as its request store from each getStore call.
 */
package com.ixtanex.messaging.services.ping;

import unnamed.PingHandler;
import unnamed.RequestStore;
import unnamed.RestServiceThread;

public class PingIntentService extends RestServiceThread {

    @Override
    public RequestStore getStore() {
        return new PingHandler();
    }

}
