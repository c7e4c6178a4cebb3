package com.ixtanex.messaging.services.message;

import unnamed.AckHandler;
import unnamed.RequestStore;
import unnamed.RestServiceThread;

public class AckIntentService extends RestServiceThread {

    @Override
    public RequestStore getStore() {
        // Each call returns a new AckHandler, not a shared instance.
        return new AckHandler();
    }

}
