package com.ixtanex.messaging.services.message;

import unnamed.MessageAckHandler;
import unnamed.RequestStore;
import unnamed.RestServiceThread;

public class AckIntentService extends RestServiceThread {

    @Override
    public RequestStore getStore() {
        // Each call returns a new MessageAckHandler, not a shared instance.
        return new MessageAckHandler();
    }

}
